package com.velrevex.iexuetang.xxmskt.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.velrevex.iexuetang.xxmskt.pojo.AdObject;

/**
 * 本地数据存储. The first-boot mark is kept apart, so clear() on login does not make the next
 * launch count as a first boot again.
 */
public final class SPHelper {

    private static SPHelper instance;

    private final SharedPreferences preferences;
    private final SharedPreferences bootPreferences;

    private SPHelper(Context context) {
        preferences = context.getSharedPreferences("xxmskt_data", Context.MODE_PRIVATE);
        bootPreferences = context.getSharedPreferences("xxmskt_boot", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new SPHelper(context.getApplicationContext());
    }

    public static SPHelper getInstance() {
        return instance;
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }

    /**
     * "0" when nobody is signed in.
     */
    public String getUserID() {
        return preferences.getString("uid", "0");
    }

    /**
     * true only the first time it is asked after installation.
     */
    public boolean isFirstBoot() {
        boolean firstBoot = bootPreferences.getBoolean("first_boot", true);
        if (firstBoot) {
            bootPreferences.edit().putBoolean("first_boot", false).apply();
        }
        return firstBoot;
    }

    public void saveAD(AdObject adObject) {
        save("AD", new Gson().toJson(adObject));
    }

    public void resetAD() {
        remove("AD");
    }
}
