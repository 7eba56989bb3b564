/*
 * Stand-in for the TV widget library's RecyclerViewTV, which no registry serves: a RecyclerView
 * that reports which item gains focus (and which one loses it) and can scroll the focused item to
 * its centre.
 */
package com.open.androidtvwidget.leanback.recycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerViewTV extends RecyclerView {

    public interface OnItemListener {
        void onItemPreSelected(RecyclerViewTV parent, View itemView, int position);

        void onItemSelected(RecyclerViewTV parent, View itemView, int position);
    }

    private OnItemListener onItemListener;
    private boolean selectedItemCentered;
    private View selectedItem;

    public RecyclerViewTV(Context context) {
        super(context);
    }

    public RecyclerViewTV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedItemAtCentered(boolean centered) {
        selectedItemCentered = centered;
    }

    public void setOnItemListener(OnItemListener listener) {
        onItemListener = listener;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Focus that comes back from outside the list is reported, even to the same item.
        boolean fromInside = getFocusedChild() != null;
        super.requestChildFocus(child, focused);
        if (child == selectedItem && fromInside) {
            return;
        }
        // The list scrolls at once, before the item is reported, so the frame lands on the item
        // where it ends up.
        if (selectedItemCentered) {
            stopScroll();
            scrollBy((child.getLeft() + child.getRight() - getWidth()) / 2,
                    (child.getTop() + child.getBottom() - getHeight()) / 2);
        }
        if (onItemListener != null) {
            if (selectedItem != null) {
                onItemListener.onItemPreSelected(this, selectedItem, getChildAdapterPosition(selectedItem));
            }
            onItemListener.onItemSelected(this, child, getChildAdapterPosition(child));
        }
        selectedItem = child;
    }
}
