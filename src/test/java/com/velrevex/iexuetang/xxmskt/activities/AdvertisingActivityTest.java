/*
 * Drives the splash screen through Robolectric against the per-test API server. It covers the
 * countdown to the home screen and the background refresh that saves a boot image and an ad into
 * folders and the BOOT_IMAGE and AD preferences. It also covers the permission request and
 * refusal, and the overlay for one channel. Checks read views, toasts, ShadowLog lines or
 * preferences, waiting for the refresh threads where they write later.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrevex.iexuetang.xxmskt.CONFIG;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.ScreenTestBase;
import com.velrevex.iexuetang.xxmskt.ValueConfig;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class AdvertisingActivityTest extends ScreenTestBase {

    /**
     * True only if a log line under the tag equals the message exactly; a line with extra text
     * does not count.
     */
    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    /**
     * The tests edit the returned entry in place, and the next launch's request sees the change.
     */
    private JsonObject first(String list) {
        return server.data().getAsJsonArray(list).get(0).getAsJsonObject();
    }

    /**
     * Waiting for the refresh threads means the saved file and preferences are written before the
     * caller checks them.
     */
    private Activity launchAndSettle() throws Exception {
        Activity splash = launch();
        waitForSplashThreads();
        return splash;
    }

    @Test
    public void launchCountsDownThenOpensHome() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof AdvertisingActivity);
        assertTrue(logged("AdvertisingActivity", "读取内置图片资源"));
        assertEquals("5", ((TextView) splash.findViewById(R.id.boot_count)).getText().toString());
        // Back is consumed during the countdown and the count goes on: 5 at launch, 2 three
        // seconds later.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("2", ((TextView) splash.findViewById(R.id.boot_count)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refreshKeepsAnEnabledBootImageWholeForTheNextLaunches() throws Exception {
        // Each of three launches refreshes the boot image. From the second launch on, the file
        // saved by the previous launch is shown as a bitmap, and the file is non-empty after every
        // launch.
        File saved = new File(CONFIG.getBootAdvertisingFolder() + "spring_boot.jpg");
        for (int i = 0; i < 3; i++) {
            ImageView shown = launchAndSettle().findViewById(R.id.boot_image);
            if (i > 0) assertTrue(shown.getDrawable() instanceof BitmapDrawable);
            assertTrue(saved.length() > 0);
        }
        // A device refuses to compress a recycled bitmap, which Glide would hand the next refresh.
        FutureTarget<Bitmap> again = Glide.with(RuntimeEnvironment.getApplication()).asBitmap().load(server.address() + "/images/spring_boot.png").submit();
        // The same image loaded through Glide afterwards must come back as a bitmap that the
        // refreshes did not recycle.
        waitUntil(again::isDone);
        assertFalse(again.get().isRecycled());
        // A name containing a path step is logged as invalid, and the stored boot image stays
        // spring_boot.
        first("loading").addProperty("name", "../x");
        launch();
        waitUntil(() -> logged("UpdateAdvertisingImage", "图像名称无效"));
        assertEquals("spring_boot", prefs().getString("BOOT_IMAGE"));
        // The stub server answers 404 for an image it does not hold.
        first("loading").addProperty("name", "winter_boot");
        // After the entry names an image the server lacks, the logs are cleared so that only the
        // second settled launch is checked: it falls back to the built-in picture, and no file for
        // the new name is written.
        first("loading").addProperty("image", "winter_boot");
        launchAndSettle();
        ShadowLog.clear();
        launchAndSettle();
        assertTrue(logged("AdvertisingActivity", "读取内置图片资源"));
        assertFalse(new File(CONFIG.getBootAdvertisingFolder() + "winter_boot.jpg").exists());
        // A status of 0, and then an empty list, each clear BOOT_IMAGE; the value is put back in
        // between so the second case has something to clear.
        first("loading").addProperty("status", 0);
        launch();
        waitUntil(() -> prefs().getString("BOOT_IMAGE").isEmpty());
        prefs().save("BOOT_IMAGE", "spring_boot");
        server.data().getAsJsonArray("loading").remove(0);
        launch();
        waitUntil(() -> prefs().getString("BOOT_IMAGE").isEmpty());
    }

    @Test
    public void adRefreshStoresEachKindThenResets() throws Exception {
        // Both arrays are indexed by ad type 1 to 4, and index 0 is unused. Each type must store
        // its kind label and the key that holds its target.
        String[] kinds = {"", "课程", "视频", "网页", "默认"};
        String[] targets = {"", "courseID", "videoUrl", "webUrl", "imageURL"};
        for (int type = 1; type <= 4; type++) {
            first("ads").addProperty("type", type);
            // Clearing AD first means the wait below can only be satisfied by this launch's write.
            prefs().resetAD();
            launch();
            waitUntil(() -> !prefs().getString("AD").isEmpty());
            JsonObject stored = JsonParser.parseString(prefs().getString("AD")).getAsJsonObject();
            assertEquals(kinds[type], stored.get("type").getAsString());
            assertTrue(stored.has(targets[type]));
        }
        assertTrue(new File(CONFIG.getVideoAdvertisingFolder() + "summer_video.jpg").length() > 0);
        // With no ads left on the server, the stored AD is cleared.
        server.data().getAsJsonArray("ads").remove(0);
        launch();
        waitUntil(() -> prefs().getString("AD").isEmpty());
    }

    @Test
    public void withoutPermissionsTheSplashAsksThenCloses() throws Exception {
        // Without the two permissions, the splash requests them with code 114; denying both toasts
        // and finishes it.
        grant(false);
        Activity splash = launch();
        assertEquals(114, shadowOf(splash).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(splash).getAction());
        splash.onRequestPermissionsResult(114, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("请先给予应用权限 再打开哦", toast());
        assertTrue(splash.isFinishing());
        // Permissions granted at launch but revoked before the countdown ends make the splash
        // toast and finish without starting anything.
        grant(true);
        splash = launch();
        grant(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("请先给予应用权限 再打开应用哦", toast());
        assertEquals(null, next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void channelTwoShowsItsOverlay() throws Exception {
        // The overlay is hidden for the default channel and shows its own drawable when channelID
        // is 2; setStatic puts the field back after the test.
        assertEquals(View.GONE, launch().findViewById(R.id.channel_ad).getVisibility());
        setStatic(ValueConfig.class, "channelID", "2");
        ImageView overlay = launch().findViewById(R.id.channel_ad);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(R.drawable.ad_channel_dangbei, shadowOf(overlay.getDrawable()).getCreatedFromResId());
    }
}
