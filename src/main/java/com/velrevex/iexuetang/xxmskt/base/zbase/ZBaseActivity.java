package com.velrevex.iexuetang.xxmskt.base.zbase;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrevex.iexuetang.xxmskt.ValueConfig;
import com.velrevex.iexuetang.xxmskt.base.BaseActivity;
import com.velrevex.iexuetang.xxmskt.network.NetworkRequest;

import java.util.Map;
import java.util.TreeMap;

/**
 * Base of the two main screens.
 */
public class ZBaseActivity extends BaseActivity {

    /** The run of the app whose update check was made: MainActivity and SecondMainActivity both ask at start. */
    private static Application updateCheckedIn;

    public void showLoadingDialog() {
        showWaitingDialog("正在加载中 , 请稍候...", false);
    }

    public void showWaitingDialog(String message, boolean cancelable) {
        showWaitingDialog(message, cancelable, null);
    }

    public boolean getBoolean(int resId) {
        return getResources().getBoolean(resId);
    }

    /**
     * Asks the server for the newest version of this product and tells the user when it is newer
     * than the installed one, once per run of the app. A failed check says nothing.
     */
    public void checkUpdate() {
        if (updateCheckedIn == getApplication()) return;
        updateCheckedIn = getApplication();
        Map<String, String> args = new TreeMap<>();
        args.put("product_id", ValueConfig.getProductID());
        args.put("terminal_id", "4");
        new NetworkRequest(new NetworkRequest.RequestDataHandler() {
            @Override
            public Object onResponse(@NonNull String url, @NonNull String response) throws Exception {
                JsonObject data = new JsonParser().parse(response).getAsJsonObject().get("data").getAsJsonObject();
                int installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                return data.get("version_code").getAsInt() > installed ? data.get("version_name").getAsString() : null;
            }

            @Override
            public void onRequestCompleted(@NonNull String url, @Nullable Object newVersion) {
                if (newVersion != null) {
                    showToast("发现新版本 " + newVersion + " , 请及时更新");
                }
            }

            @Override
            public void onNetworkTimeout(@NonNull String url) {
            }

            @Override
            public void onDataError(@NonNull String url, @NonNull Exception exception) {
            }
        }).newAsyncRequest("http://www.app.example/api/product/get_version", args);
    }
}
