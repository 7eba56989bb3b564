package com.velrevex.iexuetang.xxmskt.base;

import android.app.Application;

import com.velrevex.iexuetang.xxmskt.CONFIG;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

/**
 * Readies the stored preferences and the storage folders before any screen runs.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SPHelper.init(this);
        CONFIG.init();
    }
}
