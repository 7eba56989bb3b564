/*
 * Stand-in for the TV widget library's MainUpView, which no registry serves: a View that draws a
 * frame drawable over its own bounds, moves itself over the focused view and scales that view up.
 * An effect bridge may be installed to size the frame for items of a list.
 */
package com.open.androidtvwidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.open.androidtvwidget.bridge.RecyclerViewBridge;

public class MainUpView extends View {

    private Drawable upRect;
    private RecyclerViewBridge effectBridge;

    public MainUpView(Context context) {
        super(context);
    }

    public MainUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpRectDrawable(Drawable drawable) {
        upRect = drawable;
        invalidate();
    }

    public void setEffectBridge(RecyclerViewBridge bridge) {
        effectBridge = bridge;
        bridge.attach(this);
    }

    public RecyclerViewBridge getEffectBridge() {
        return effectBridge;
    }

    /**
     * Scales the view and centres this frame on it; the frame keeps the size its layout gives.
     */
    public void setFocusView(View view, float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
        int[] target = new int[2];
        int[] parent = new int[2];
        view.getLocationInWindow(target);
        ((View) getParent()).getLocationInWindow(parent);
        int width = getLayoutParams().width > 0 ? getLayoutParams().width : getWidth();
        int height = getLayoutParams().height > 0 ? getLayoutParams().height : getHeight();
        setX(target[0] - parent[0] + (view.getWidth() - width) / 2f);
        setY(target[1] - parent[1] + (view.getHeight() - height) / 2f);
        invalidate();
    }

    public void setUnFocusView(View view) {
        view.setScaleX(1f);
        view.setScaleY(1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (upRect != null) {
            upRect.setBounds(0, 0, getWidth(), getHeight());
            upRect.draw(canvas);
        }
    }
}
