/*
 * Stand-in for the TV widget library's MainUpView, which no registry serves: a View that draws a
 * frame drawable over its own bounds (less a bridge's padding), moves itself over the focused view
 * and scales that view up. An effect bridge may be installed to size the frame for items of a list.
 */
package com.open.androidtvwidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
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
    public void setFocusView(final View view, final float scale) {
        if (!ViewCompat.isLaidOut(view)) {
            // The first focus may come before the first layout: place the frame once the view has
            // its place, if it still has focus then.
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (view.hasFocus()) setFocusView(view, scale);
                }
            });
            return;
        }
        int[] target = new int[2];
        int[] parent = new int[2];
        // The location is read unscaled: a scaled view's location already holds the scale.
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.getLocationInWindow(target);
        view.setScaleX(scale);
        view.setScaleY(scale);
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
            // A bridge keeps room around the item for art that reaches past it; this plain frame
            // art does not, so it is drawn on the item's own bounds.
            int inset = effectBridge == null ? 0 : effectBridge.getDrawUpRectPadding();
            upRect.setBounds(inset, inset, getWidth() - inset, getHeight() - inset);
            upRect.draw(canvas);
        }
    }
}
