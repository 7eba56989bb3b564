package com.velrevex.iexuetang.xxmskt;

import android.os.Environment;

import java.io.File;

/**
 * 存储路径配置: the folders on the device's storage where the splash keeps its downloaded images.
 * Each path ends in a separator, since callers append name + ".jpg".
 */
public final class CONFIG {

    private static String rootFolder;

    /**
     * Called by the Application before any screen: picks the storage root and makes the folders.
     */
    public static void init() {
        rootFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "xxmskt" + File.separator;
        new File(getBootAdvertisingFolder()).mkdirs();
        new File(getVideoAdvertisingFolder()).mkdirs();
    }

    public static String getBootAdvertisingFolder() {
        return rootFolder + "boot" + File.separator;
    }

    public static String getVideoAdvertisingFolder() {
        return rootFolder + "ad" + File.separator;
    }
}
