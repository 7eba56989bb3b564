/*
 * Stand-in for the TV widget library's RecyclerViewBridge, which no registry serves: sizes the
 * MainUpView frame for a focused list item (item size times scale plus padding) and hides it while
 * focus is outside the list.
 */
package com.open.androidtvwidget.bridge;

import android.view.View;
import android.view.ViewGroup;

import com.open.androidtvwidget.view.MainUpView;

public class RecyclerViewBridge {

    private MainUpView upView;
    private int padding;

    public void attach(MainUpView view) {
        upView = view;
    }

    public void setUpRectResource(int resId) {
        upView.setUpRectDrawable(upView.getResources().getDrawable(resId));
    }

    public void setDrawUpRectPadding(int padding) {
        this.padding = padding;
    }

    public int getDrawUpRectPadding() {
        return padding;
    }

    /**
     * true hides the frame, as when a tab or button outside the list takes focus.
     */
    public void setVisibleWidget(boolean hide) {
        upView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }

    public void setFocusView(View view, float scale) {
        ViewGroup.LayoutParams params = upView.getLayoutParams();
        params.width = (int) (view.getWidth() * scale) + 2 * padding;
        params.height = (int) (view.getHeight() * scale) + 2 * padding;
        upView.setLayoutParams(params);
        upView.setFocusView(view, scale);
    }

    public void setUnFocusView(View view) {
        upView.setUnFocusView(view);
    }
}
