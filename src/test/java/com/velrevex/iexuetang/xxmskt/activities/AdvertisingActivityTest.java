package com.velrevex.iexuetang.xxmskt.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.ScreenTestBase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdvertisingActivityTest extends ScreenTestBase {

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("AdvertisingActivity").stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void launchCountsDownThenOpensHome() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof AdvertisingActivity);
        assertTrue(logged("读取内置图片资源"));
        assertEquals("5", ((TextView) splash.findViewById(R.id.boot_count)).getText().toString());
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("2", ((TextView) splash.findViewById(R.id.boot_count)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
