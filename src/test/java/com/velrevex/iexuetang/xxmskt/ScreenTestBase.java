package com.velrevex.iexuetang.xxmskt;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;
import apiserver.ApiServer;
import com.bumptech.glide.Glide;
import com.velrevex.iexuetang.xxmskt.activities.AdvertisingActivity;
import com.velrevex.iexuetang.xxmskt.network.NetworkRequest;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared by the screen tests: a fresh stub API server per test, the app pointed at it, and small helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    protected ApiServer server;
    private final List<Object[]> changed = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Touch mode is kept between tests: a television test would leave it off for the next one.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(!RuntimeEnvironment.getApplication().getResources().getBoolean(R.bool.isTV));
        server = ApiServer.start(0);
        System.setProperty(NetworkRequest.API_HOST_PROPERTY, server.address());
        grant(true);
    }

    @After
    public void stopServer() throws Exception {
        // The splash's refresh threads end first, so none sets up Glide after the test's app is gone.
        waitForSplashThreads();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        for (int i = changed.size() - 1; i >= 0; i--) ((Field) changed.get(i)[0]).set(null, changed.get(i)[1]);
        Glide.tearDown();
    }

    protected static void grant(boolean granted) {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
    }

    /** Sets a static field (ValueConfig's values, the payment stand-in) until the test ends. */
    protected void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        changed.add(new Object[]{field, field.get(null)});
        field.set(null, value);
    }

    protected static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Starts the manifest's launcher activity, as Android does. */
    protected static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts the screen that an intent names, as Android does when another screen starts it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) throws Exception {
        return start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until no refresh thread of a splash screen is running. */
    protected static void waitForSplashThreads() throws InterruptedException {
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getEnclosingClass() == AdvertisingActivity.class));
    }

    /** Runs the main looper until the condition holds, as answers arrive from other threads. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static SPHelper prefs() {
        return SPHelper.getInstance();
    }

    protected static void signIn(String uid) {
        prefs().save("uid", uid);
    }
}
