/*
 * Stand-in for the TV widget library's GridLayoutManagerTV, which no registry serves: the support
 * library's GridLayoutManager under the name the app uses.
 */
package com.open.androidtvwidget.leanback.recycle;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class GridLayoutManagerTV extends GridLayoutManager {

    public GridLayoutManagerTV(Context context, int spanCount) {
        super(context, spanCount);
    }
}
