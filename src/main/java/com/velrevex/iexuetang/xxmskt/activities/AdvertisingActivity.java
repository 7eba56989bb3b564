/*
 * Shows a full-screen boot image with a countdown and then opens MainActivity, while two worker
 * threads refresh advertising data from the server for later launches. onCreate styles the window,
 * records the screen size and checks two runtime permissions. Once both are granted, either at
 * once or in onRequestPermissionsResult, showImage displays a cached JPEG named by the BOOT_IMAGE
 * preference or a built-in drawable, starts the countdown and starts both threads.
 * UpdateAdvertisingImage downloads the boot image and stores its name under BOOT_IMAGE, and
 * GetAdvertisingData stores the first advertising entry as an AdObject through SPHelper and
 * downloads its picture. Both threads check with isInsideFolder that a server-given name resolves
 * inside the target folder before writing any file.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ocwvar.playerlibrary.ijk.Utils.Logger;
import com.velrevex.iexuetang.xxmskt.CONFIG;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.ValueConfig;
import com.velrevex.iexuetang.xxmskt.base.BaseActivity;
import com.velrevex.iexuetang.xxmskt.network.NetworkRequest;
import com.velrevex.iexuetang.xxmskt.pojo.AdObject;
import com.velrevex.iexuetang.xxmskt.pojo.Enums.AdType;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class AdvertisingActivity extends BaseActivity {

    /**
     * Assigned in onCreate before either path can reach showImage, which passes it to the
     * showImage overloads.
     */
    private ImageView imageView;
    /**
     * Seconds still to show; only startCountDown changes it, and all of its calls run on the main
     * looper.
     */
    private int countdownSeconds = 6;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //创建时候背景设置为null
        getWindow().setBackgroundDrawable(null);

        // Runs before super.onCreate; it only reads the display and writes a preference, so it
        // needs no content view.
        getDebugData();

        // 5.0以上修改状态栏
        if (Build.VERSION.SDK_INT >= 21) {
            final Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Lays content out behind the status and navigation bars, so together with the
            // transparent bar colours below the boot image fills the whole screen.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boot);

        // 根据屏幕大小缩放尺寸
        imageView = (ImageView) findViewById(R.id.boot_image);
        // FIT_XY stretches the image to the view's bounds on both axes independently, so the
        // aspect ratio is not kept.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // 判断权限
        boolean permited = true;
        // Below API 23 permissions are granted at install time, so permited stays true and the
        // image is shown at once.
        if (Build.VERSION.SDK_INT >= 23) {
            permited &= (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            permited &= (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
        }

        if (!permited) { //没有给权限
            // The result handler does not look at this request code; it re-checks both permissions
            // itself.
            requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE},
                    114);
        } else {
            showImage();
        }

    }

    /**
     * Writes the size reported by getRectSize under Debug_Screen, e.g. a 1920 by 1080 rectangle
     * becomes "Width:1920  Height:1080". Any exception is swallowed, so this can never stop
     * startup.
     */
    private void getDebugData() {
        try {
            final Display display = getWindowManager().getDefaultDisplay();
            Rect bounds = new Rect();
            display.getRectSize(bounds);
            SPHelper.getInstance().save("Debug_Screen", String.format(Locale.CHINESE, "Width:%d  Height:%d", bounds.width(), bounds.height()));
        } catch (Exception ignore) {
        }
    }

    /**
     * 显示图片展示窗口
     */
    private void showImage() {
        String fileName = SPHelper.getInstance().getString("BOOT_IMAGE");
        // BOOT_IMAGE holds only a base name; e.g. "spring" maps to the boot folder plus
        // "spring.jpg". A missing or empty name gives null and the built-in drawable is used.
        File file = TextUtils.isEmpty(fileName) ? null : new File(CONFIG.getBootAdvertisingFolder() + fileName + ".jpg");
        if (file != null && file.exists()) {
            Logger.getInstance().debug(AdvertisingActivity.class.getSimpleName(), "读取缓存图片资源");
            showImage(file, imageView);
        } else {
            Logger.getInstance().debug(AdvertisingActivity.class.getSimpleName(), "读取内置图片资源");
            showImage(R.drawable.default_ad, imageView);
        }

        Logger.getInstance().debug(AdvertisingActivity.class.getSimpleName(), "图片显示完成");
        // The image is already on screen before the threads below start, so a boot image they
        // download is only seen on a later launch.
        startCountDown();
        showChannelAd(ValueConfig.getChannelID());
        new UpdateAdvertisingImage().start();
        new GetAdvertisingData().start();
    }

    /**
     * 加载渠道广告
     */
    private void showChannelAd(String channelID) {
        // Only channel "2" shows the channel image; any other ID leaves the view as the layout
        // defines it. A null ID would throw NullPointerException from the string switch.
        switch (channelID) {
            case "2": {
                final ImageView adImageView = (ImageView) findViewById(R.id.channel_ad);
                adImageView.setImageResource(R.drawable.ad_channel_dangbei);
                adImageView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * 开启倒数计时器
     */
    private void startCountDown() {
        // countdownSeconds counts down by one per call, and each call reschedules itself one
        // second later. Starting from 6, the label shows 5,4,3,2,1,0 and onTimerEnd runs about
        // six seconds after the first call.
        if (countdownSeconds <= 0) {
            onTimerEnd();
            return;
        }
        countdownSeconds--;
        ((TextView) findViewById(R.id.boot_count)).setText(String.valueOf(countdownSeconds));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startCountDown();
            }
        }, 1000);
    }

    /**
     * Permissions are checked again because they may have changed during the countdown.
     * MainActivity opens only when both are granted, and finish runs in either case so the boot
     * screen never stays in the back stack.
     */
    private void onTimerEnd() {
        boolean isOK = true;
        if (Build.VERSION.SDK_INT >= 23) {
            isOK &= (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            isOK &= (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
        }

        if (isOK) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            showToast("请先给予应用权限 再打开应用哦");
        }
        finish();
    }


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // requestCode and the result arrays are not read; the current permission state decides. A
        // denial finishes without opening MainActivity, while a grant starts the image, countdown
        // and threads.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean isOK = true;
        isOK &= checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        isOK &= checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

        if (!isOK) {
            showToast("请先给予应用权限 再打开哦");
            finish();
        } else {
            showImage();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links, e.g. folder /a/ads with name "../x" gives
     * /a/ads/../x.jpg, which becomes /a/x.jpg and fails the prefix "/a/ads/". The trailing
     * separator keeps a sibling such as /a/adsX from matching. Canonicalisation can throw
     * IOException, which both callers catch.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        final String folderPath = folder.getCanonicalPath();
        final String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    /**
     * Back, DPAD centre and Enter are consumed so the countdown can be neither skipped nor left;
     * other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 拉取广告数据线程
     */
    private class GetAdvertisingData extends Thread {

        @Override
        public void run() {
            super.run();

            try {
                final Map<String, String> map = new HashMap<>();
                map.put("product_id", ValueConfig.getProductID());
                map.put("terminal_id", "4");
                map.put("page", "1");
                // page 1 with limits 1 asks for a single entry, and only element 0 of the list is
                // read.
                map.put("limits", "1");
                final String url = "http://www.edu-service.example/api/product/get_advertising_list";
                final NetworkRequest networkRequest = new NetworkRequest(null);
                // A synchronous request, allowed here because this runs off the main thread.
                final String resp = networkRequest.newSyncRequest(url, map);

                // An empty response keeps whatever ad SPHelper already holds.
                if (TextUtils.isEmpty(resp)) {
                    Logger.getInstance().error(GetAdvertisingData.class.getSimpleName(), "获取广告列表失败");
                    return;
                }

                final JsonObject json = new JsonParser().parse(resp).getAsJsonObject();
                final int code = json.get("code").getAsInt();
                // 10003 clears the stored ad, 200 replaces it, and any other code leaves it
                // unchanged.
                switch (code) {
                    case 10003 :
                        Logger.getInstance().debug(UpdateAdvertisingImage.class.getSimpleName(), "无启动图像设置");
                        SPHelper.getInstance().resetAD();
                        break;
                    case 200 : {
                        final JsonArray array = json.get("data").getAsJsonObject().get("list").getAsJsonArray();
                        // An empty list is treated like 10003: the stored ad is reset.
                        if (array.size() == 0) {
                            Logger.getInstance().error(GetAdvertisingData.class.getSimpleName(), "后台广告数据为空");
                            SPHelper.getInstance().resetAD();
                            return;
                        }
                        final JsonObject adData = array.get(0).getAsJsonObject();
                        final String adID = adData.get("id").getAsString();
                        final String adName = adData.get("name").getAsString();
                        // Type 1 keeps course_id, 2 keeps fileurl, 3 keeps url; any other value
                        // becomes the default type with only the shared fields. All seven fields
                        // are read first, so each must be present whatever the type.
                        final int adType = adData.get("type").getAsInt();
                        final String courseID = adData.get("course_id").getAsString();
                        final String videoURL = adData.get("fileurl").getAsString();
                        final String webURL = adData.get("url").getAsString();
                        final String imageURL = adData.get("bigimg").getAsString();
                        final boolean isEnable = adData.get("status").getAsInt() == 1;

                        final AdObject adObject;
                        switch (adType) {
                            case 1: {
                                adObject = new AdObject(adID, adName, AdType.课程);
                                adObject.setCourseID(courseID);
                                break;
                            }
                            case 2: {
                                adObject = new AdObject(adID, adName, AdType.视频);
                                adObject.setVideoUrl(videoURL);
                                break;
                            }
                            case 3: {
                                adObject = new AdObject(adID, adName, AdType.网页);
                                adObject.setWebUrl(webURL);
                                break;
                            }

                            default: {
                                adObject = new AdObject(adID, adName, AdType.默认);
                                break;
                            }
                        }
                        // The picture is saved under the video advertising folder with the ad name
                        // as file name before the AdObject is stored, and a failed download does
                        // not stop saveAD.
                        adObject.setImageURL(imageURL);
                        adObject.setEnable(isEnable);
                        //下载广告图片到本地
                        saveImage2Local(CONFIG.getVideoAdvertisingFolder(), adName, imageURL);
                        //保存到SP
                        SPHelper.getInstance().saveAD(adObject);
                        break;
                    }

                }

            } catch (Exception e) {
                Logger.getInstance().error(GetAdvertisingData.class.getSimpleName(), "处理广告页数据异常  " + e);
            }
        }

        /**
         * Downloads imageURL through Glide and writes it as path + name + ".jpg"; path must end
         * with a separator for that join to land inside the folder. All errors are logged and
         * swallowed, so callers cannot tell whether a file was written.
         */
        private void saveImage2Local(String path, String name, String imageURL) {
            if (TextUtils.isEmpty(imageURL)) {
                Logger.getInstance().error(GetAdvertisingData.class.getSimpleName(), "图片网址为空  无法保存");
                return;
            }

            try {
                final File folder = new File(path);
                // The result of mkdirs is not checked; if the folder cannot exist, creating the
                // file fails and the catch logs it.
                folder.mkdirs();
                final File file = new File(path + name + ".jpg");
                if (!isInsideFolder(folder, file)) {
                    Logger.getInstance().error(GetAdvertisingData.class.getSimpleName(), "图片名称无效  无法保存");
                    return;
                }
                final FutureTarget<Bitmap> target = Glide
                        .with(AdvertisingActivity.this.getApplicationContext())
                        .asBitmap()
                        .load(imageURL)
                        .submit();
                // get blocks this worker thread until Glide has decoded the bitmap, or throws if
                // loading fails.
                final Bitmap bitmap = target.get();
                // The old file is replaced only after the download succeeded, so a failed
                // download leaves no empty file under that name.
                file.delete();
                file.createNewFile();
                final FileOutputStream outputStream = new FileOutputStream(file, false);
                // JPEG at quality 80; the stream is opened with append false, so the file holds
                // only this image.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                outputStream.flush();
                outputStream.close();
                // Glide keeps the bitmap in its memory cache for the next load, so it goes back
                // to Glide rather than being recycled.
                Glide.with(AdvertisingActivity.this.getApplicationContext()).clear(target);

            } catch (Exception e) {
                Logger.getInstance().error(GetAdvertisingData.class.getSimpleName(), "保存在线图片到本地失败  " + e);
            }
        }
    }

    /**
     * 拉取服务器关于启动页广告线程
     */
    private class UpdateAdvertisingImage extends Thread {

        @Override
        public void run() {
            super.run();
            try {

                //启动页图片
                final Map<String, String> map = new HashMap<>();
                map.put("page", "1");
                map.put("limits", "1");
                map.put("product_id", ValueConfig.getProductID());
                map.put("terminal_id", "4");

                final NetworkRequest networkRequest = new NetworkRequest(null);
                final String resp = networkRequest.newSyncRequest("http://www.edu-service.example/api/product/get_loading_list", map);

                // An empty response returns silently and keeps the current BOOT_IMAGE.
                if (TextUtils.isEmpty(resp)) return;

                final JsonObject baseObject = new JsonParser().parse(resp).getAsJsonObject();
                // After 10003 or 200 the code goes on to read data.list below; any other code
                // returns and leaves BOOT_IMAGE as it is.
                switch (baseObject.get("code").getAsInt()) {
                    case 10003: {
                        Logger.getInstance().debug(UpdateAdvertisingImage.class.getSimpleName(), "无启动图像设置");
                        SPHelper.getInstance().remove("BOOT_IMAGE");
                        break;
                    }
                    case 200: {
                        break;
                    }
                    default: {
                        return;
                    }
                }

                final JsonArray array = baseObject.get("data").getAsJsonObject().get("list").getAsJsonArray();
                // With no entry, BOOT_IMAGE is removed so the next launch uses the built-in
                // drawable.
                if (array.size() <= 0) {
                    Logger.getInstance().debug(UpdateAdvertisingImage.class.getSimpleName(), "无启动图像设置");
                    SPHelper.getInstance().remove("BOOT_IMAGE");
                    return;
                }

                // 没有图片URL 不处理 使用默认
                final JsonObject adData = array.get(0).getAsJsonObject();
                final String imageName = adData.get("name").getAsString();
                final String imageURL = adData.get("bigimg").getAsString();
                final boolean enable = adData.get("status").getAsInt() == 1;
                // An empty URL returns without touching BOOT_IMAGE, so a previously saved image
                // keeps being shown.
                if (TextUtils.isEmpty(imageURL)) {
                    Logger.getInstance().debug(UpdateAdvertisingImage.class.getSimpleName(), "图像网址为空");
                    return;
                }
                // 配置状态为禁用 删除原数据 使用默认
                if (!enable) {
                    // A disabled entry removes the name, but the JPEG already on disk is left in
                    // place.
                    Logger.getInstance().debug(UpdateAdvertisingImage.class.getSimpleName(), "启动页已禁用");
                    SPHelper.getInstance().remove("BOOT_IMAGE");
                    return;
                }

                final String bootFolder = CONFIG.getBootAdvertisingFolder();
                // Checked here too so that BOOT_IMAGE is never set to a name that leaves the
                // folder.
                if (!isInsideFolder(new File(bootFolder), new File(bootFolder + imageName + ".jpg"))) {
                    Logger.getInstance().error(UpdateAdvertisingImage.class.getSimpleName(), "图像名称无效");
                    return;
                }
                saveImage2Local(bootFolder, imageName, imageURL);
                // Stored even when saveImage2Local failed, because that method swallows its
                // errors; showImage then finds no file and falls back to the built-in drawable.
                SPHelper.getInstance().save("BOOT_IMAGE", imageName);
            } catch (Exception e) {
                Logger.getInstance().error(UpdateAdvertisingImage.class.getSimpleName(), "读取启动页广告异常  " + e);
            }
        }

        /**
         * Same steps as GetAdvertisingData.saveImage2Local: the download replaces the file only
         * after the bitmap has arrived, and its messages are logged under GetAdvertisingData's
         * name.
         */
        private void saveImage2Local(String path, String name, String imageURL) {
            if (TextUtils.isEmpty(imageURL)) {
                Logger.getInstance().error(GetAdvertisingData.class.getSimpleName(), "图片网址为空  无法保存");
                return;
            }

            try {
                final File folder = new File(path);
                folder.mkdirs();
                final File file = new File(path + name + ".jpg");
                if (!isInsideFolder(folder, file)) {
                    Logger.getInstance().error(GetAdvertisingData.class.getSimpleName(), "图片名称无效  无法保存");
                    return;
                }
                final FutureTarget<Bitmap> target = Glide
                        .with(AdvertisingActivity.this.getApplicationContext())
                        .asBitmap()
                        .load(imageURL)
                        .submit();
                final Bitmap bitmap = target.get();
                file.delete();
                file.createNewFile();
                final FileOutputStream outputStream = new FileOutputStream(file, false);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                outputStream.flush();
                outputStream.close();
                // Hands the bitmap back to Glide once the JPEG has been written.
                Glide.with(AdvertisingActivity.this.getApplicationContext()).clear(target);
            } catch (Exception e) {
                Logger.getInstance().error(GetAdvertisingData.class.getSimpleName(), "保存在线图片到本地失败  " + e);
            }
        }
    }
}
