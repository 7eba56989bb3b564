package com.velrevex.iexuetang.xxmskt.utils;

import android.view.View;

import com.open.androidtvwidget.bridge.RecyclerViewBridge;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;

/**
 * Moves the bridge's frame to the lesson that gains focus and lets the one that loses it shrink back.
 */
public class RecycleViewFocusHandler implements RecyclerViewTV.OnItemListener {

    private final RecyclerViewBridge bridge;

    public RecycleViewFocusHandler(RecyclerViewBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onItemPreSelected(RecyclerViewTV parent, View itemView, int position) {
        bridge.setUnFocusView(itemView);
    }

    @Override
    public void onItemSelected(RecyclerViewTV parent, View itemView, int position) {
        bridge.setVisibleWidget(false);
        bridge.setFocusView(itemView, 1.1f);
    }
}
