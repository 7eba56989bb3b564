/*
 * Process-wide singleton list of open activities: BaseActivity adds each one in onCreate and
 * removes it in onDestroy, and release finishes every listed activity and then empties the list.
 */
package com.velrevex.iexuetang.xxmskt.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every open screen (BaseActivity registers each one), so that release() can close the app.
 */
public final class ActivityManager {

    private static final ActivityManager INSTANCE = new ActivityManager();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    public void release() {
        // Loops over a copy, so a remove made during the loop cannot break the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
