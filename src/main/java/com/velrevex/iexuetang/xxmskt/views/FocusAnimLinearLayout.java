/*
 * Animates the whole layout, children included, to 1.1 times its size when playAnimation gets true
 * and back to its own size when it gets false, over 200 ms.
 */
package com.velrevex.iexuetang.xxmskt.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that grows while it has focus.
 */
public class FocusAnimLinearLayout extends LinearLayout {

    public FocusAnimLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playAnimation(boolean hasFocus) {
        float scale = hasFocus ? 1.1f : 1f;
        animate().scaleX(scale).scaleY(scale).setDuration(200).start();
    }
}
