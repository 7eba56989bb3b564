/*
 * Tests the grade screen, which loads lessons for a grade and subject from the per-test API server
 * into a RecyclerView. It covers the subject tabs and the toasts for bad data, a stopped server
 * and an empty subject. It also covers the intent a lesson click builds, the sign-in checks, the
 * back-key exit confirmation and the once-per-run new-version notice.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.ScreenTestBase;
import com.velrevex.iexuetang.xxmskt.pojo.ClassDataItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class SecondMainActivityTest extends ScreenTestBase {

    /**
     * Starts the grade screen with a grade id string, passed as EXTRA_GRADE_ID.
     */
    private static SecondMainActivity grade(String grade) throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SecondMainActivity.class);
        return start(intent.putExtra("EXTRA_GRADE_ID", grade));
    }

    private static RecyclerView lessons(Activity activity) {
        return activity.findViewById(R.id.rlvLessions);
    }

    /** Waits for the grid to show these lessons, in order. */
    private static void showsLessons(Activity activity, String... names) throws Exception {
        // Each try idles 20 ms so rows get laid out. It then requires child i to be a TextView
        // reading names[i], and the adapter to hold exactly that many items.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (int i = 0; i < names.length; i++) {
                View child = lessons(activity).getChildAt(i);
                if (!(child instanceof TextView) || !names[i].equals(((TextView) child).getText().toString())) return false;
            }
            return lessons(activity).getAdapter().getItemCount() == names.length;
        });
    }

    @Test
    public void subjectTabsLoadTheGradesLessons() throws Exception {
        SecondMainActivity second = grade("8");
        // Grade 8 shows logo_class_01 and loads Chinese without a click; clicking maths reloads
        // the grid and highlights that tab.
        assertEquals(R.drawable.logo_class_01, shadowOf(((ImageView) second.findViewById(R.id.main_class_logo)).getDrawable()).getCreatedFromResId());
        showsLessons(second, "语文：拼音复习", "语文：古诗两首");
        second.findViewById(R.id.tvMathematics).performClick();
        showsLessons(second, "数学：认识图形", "数学：十以内加法");
        assertEquals(R.drawable.shape_top_btn_round_rect, shadowOf(second.findViewById(R.id.tvMathematics).getBackground()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idle();
        second.findViewById(R.id.tvScience).performClick();
        // A subject with no lessons toasts and empties the grid rather than keeping the previous
        // rows.
        waitUntil(() -> "当前课程暂无数据".equals(toast()));
        assertEquals(0, lessons(second).getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "television")
    public void onTvTabsLoadOnFocus() throws Exception {
        SecondMainActivity second = grade("10");
        // Grade 10 maps to logo_class_03. On a television, Chinese starts focused, and focus alone
        // switches subjects.
        assertEquals(R.drawable.logo_class_03, shadowOf(((ImageView) second.findViewById(R.id.main_class_logo)).getDrawable()).getCreatedFromResId());
        assertTrue(second.findViewById(R.id.tvChinese).isFocused());
        showsLessons(second, "语文：寓言两则");
        second.findViewById(R.id.tvScience).requestFocus();
        showsLessons(second, "科学：植物的一生");
    }

    @Test
    public void serverFailureAndBadDataToast() throws Exception {
        JsonObject course = server.data().getAsJsonArray("courses").get(0).getAsJsonObject();
        // A lesson name that is an array fails Gson parsing, and the toast names that exception;
        // once the server stops, the next load toasts the network failure.
        course.add("name", new JsonArray());
        grade("8");
        waitUntil(() -> toast() != null && toast().startsWith("请求发生异常 com.google.gson.JsonSyntaxException"));
        server.stop();
        grade("8");
        waitUntil(() -> "网络请求超时或服务器异常".equals(toast()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void lessonClickOpensItWithItsArguments() throws Exception {
        signIn("1");
        SecondMainActivity second = grade("8");
        showsLessons(second, "语文：拼音复习", "语文：古诗两首");
        lessons(second).getChildAt(1).performClick();
        Intent intent = next(second);
        assertEquals(FixedClassActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("语文：古诗两首", intent.getStringExtra("EXTRA_SHOW_TITLE"));
        ArrayList<ClassDataItem> items = (ArrayList<ClassDataItem>) intent.getSerializableExtra("EXTRA_DATA_LIST");
        Map<String, String> args = (Map<String, String>) field(items.get(0), "args");
        // The args hold the course, grade, product and signed-in uid; the TreeMap sorts the keys
        // so the string does not depend on map order.
        assertEquals("{course_id=101, nianji_id=8, product_id=18, uid=1}", new TreeMap<>(args).toString());
        // The fixed class screen's first row is the clicked lesson's name.
        ListView rows = start(intent).findViewById(R.id.fixed_class_list);
        assertEquals("语文：古诗两首", rows.getAdapter().getItem(0));
    }

    @Test
    public void vipAndPersonalCenterNeedASignedInUser() throws Exception {
        SecondMainActivity second = grade("8");
        // Signed out, VIP opens login; after signIn, the personal center and VIP open their own
        // screens.
        second.findViewById(R.id.imgvVip).performClick();
        assertEquals(LoginActivity.class.getName(), next(second).getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        signIn("1");
        second.findViewById(R.id.imgvPersonalCenter).performClick();
        assertEquals(UserCenterActivity.class.getName(), next(second).getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        second.findViewById(R.id.imgvVip).performClick();
        assertEquals(VipActivity.class.getName(), next(second).getComponent().getClassName());
    }

    @Test
    public void backAsksAndOnlyConfirmingClosesEveryScreen() throws Exception {
        SecondMainActivity second = grade("8");
        Activity login = start(LoginActivity.class);
        Activity main = start(MainActivity.class);
        // Back is consumed on both screens; the grade screen asks ExitConfirmActivity for a result
        // with code 114.
        for (Activity screen : new Activity[]{main, second}) {
            assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        }
        ShadowActivity.IntentForResult ask = shadowOf(second).getNextStartedActivityForResult();
        assertEquals(ExitConfirmActivity.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals(114, ask.requestCode);
        Activity confirm = start(ask.intent);
        confirm.findViewById(R.id.exit_confirm_cancel).performClick();
        // The confirm screen's result is delivered by hand: cancel leaves the grade and login
        // screens open, and ok finishes both.
        shadowOf(second).receiveResult(ask.intent, shadowOf(confirm).getResultCode(), null);
        assertFalse(second.isFinishing() || login.isFinishing());
        confirm = start(ask.intent);
        confirm.findViewById(R.id.exit_confirm_ok).performClick();
        shadowOf(second).receiveResult(ask.intent, shadowOf(confirm).getResultCode(), null);
        assertTrue(second.isFinishing() && login.isFinishing());
    }

    @Test
    public void startStaysQuietWithoutANewerVersion() throws Exception {
        // With no newer version on the server, no toast appears after half a second.
        grade("8");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(toast());
    }

    @Test
    public void startTellsOfANewerVersionOncePerRun() throws Exception {
        // Raising version 18 to code 2 makes the grade screen opened from home toast the new
        // version name; after a further wait, exactly one toast has been shown.
        server.data().getAsJsonObject("versions").getAsJsonObject("18").addProperty("version_code", 2);
        server.data().getAsJsonObject("versions").getAsJsonObject("18").addProperty("version_name", "1.1");
        start(next(start(MainActivity.class)));
        waitUntil(() -> "发现新版本 1.1 , 请及时更新".equals(toast()));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
