/*
 * RecyclerView adapter that builds each lesson tile in code as a fixed-size, focusable TextView
 * and binds it to the lesson at that position. The lessons are held in the adapter's own list;
 * updateSource replaces or extends that list and then redraws every row. A click passes the bound
 * lesson and the holder's current adapter position to the listener given at construction.
 */
package com.velrevex.iexuetang.xxmskt.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrevex.iexuetang.xxmskt.bean.LessonBean;
import com.velrevex.iexuetang.xxmskt.callback.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程列表: one focusable tile per lesson, showing its name; a click reports the lesson.
 */
public class MainLessonsListAdapter extends RecyclerView.Adapter<MainLessonsListAdapter.LessonHolder> {

    private final String name;
    private final OnItemClickListener<LessonBean> onItemClickListener;
    /**
     * addAll copies the elements in, so later changes to the caller's list do not reach the
     * adapter until updateSource is called again.
     */
    private final List<LessonBean> source = new ArrayList<>();

    public MainLessonsListAdapter(String name, OnItemClickListener<LessonBean> onItemClickListener) {
        this.name = name;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * @param clearOld true replaces the shown lessons, false appends to them
     */
    public void updateSource(List<LessonBean> lessons, boolean clearOld) {
        if (clearOld) {
            source.clear();
        }
        source.addAll(lessons);
        // Redraws all rows, even when lessons were only appended.
        notifyDataSetChanged();
    }

    @Override
    public LessonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        // Width and height are in pixels, 320 by 180, so tiles do not scale with screen density.
        textView.setLayoutParams(new RecyclerView.LayoutParams(320, 180));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.rgb(30, 90, 140));
        // Focusable so a remote control or D-pad can move between tiles.
        textView.setFocusable(true);
        return new LessonHolder(textView);
    }

    @Override
    public void onBindViewHolder(final LessonHolder holder, int position) {
        // The lesson is captured at bind time, so a click reports the lesson shown on the tile.
        final LessonBean lesson = source.get(position);
        holder.textView.setText(lesson.getName());
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time and can differ from the bound one if the list
                // changed; it is -1 (NO_POSITION) while the holder is detached from the data.
                onItemClickListener.onItemClick(lesson, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return source.size();
    }

    static class LessonHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        LessonHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
