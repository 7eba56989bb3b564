/*
 * Exercises the home screen against the per-test API server: the grade tiles, the hot topic tiles
 * that fetch courses, the tiles that need a signed-in user, and the focus frame. On start, the
 * screen opens a configured grade and reports the first boot, so home() discards that intent
 * before tiles are clicked.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.ScreenTestBase;
import com.velrevex.iexuetang.xxmskt.pojo.ClassDataItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class MainActivityTest extends ScreenTestBase {

    /**
     * Idling runs the work the click posted; the result is the next started intent, or null if
     * nothing was started.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return next(activity);
    }

    /**
     * Drops the grade screen intent the home screen starts by itself, so later calls to next see
     * only intents from clicks.
     */
    private MainActivity home() throws Exception {
        MainActivity main = start(MainActivity.class);
        next(main);
        return main;
    }

    @Test
    public void startOpensTheConfiguredGradeAndReportsTheFirstBootOnce() throws Exception {
        Activity splash = launch();
        // The home screen opens grade 8, finishes, and posts one download record with product 18,
        // channel 1 and terminal 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Activity main = start(next(splash));
        Intent second = next(main);
        assertEquals(SecondMainActivity.class.getName(), second.getComponent().getClassName());
        assertEquals("8", second.getStringExtra("EXTRA_GRADE_ID"));
        assertTrue(main.isFinishing());
        waitUntil(() -> server.data().getAsJsonArray("downloads").size() == 1);
        JsonObject download = server.data().getAsJsonArray("downloads").get(0).getAsJsonObject();
        assertEquals("18", download.get("product_id").getAsString());
        assertEquals("1", download.get("channel_id").getAsString());
        assertEquals("4", download.get("terminal_id").getAsString());
        // Starting the grade screen and another home screen must not post a second record; the
        // half-second sleep gives a stray request time to arrive.
        start(second);
        start(MainActivity.class);
        Thread.sleep(500);
        assertEquals(1, server.data().getAsJsonArray("downloads").size());
    }

    @Test
    public void gradeTilesOpenGradesEightToThirteen() throws Exception {
        MainActivity main = home();
        int[] tiles = {R.id.main_class_1, R.id.main_class_2, R.id.main_class_3, R.id.main_class_4, R.id.main_class_5, R.id.main_class_6};
        for (int i = 0; i < tiles.length; i++) {
            Intent intent = click(main, tiles[i]);
            assertEquals(SecondMainActivity.class.getName(), intent.getComponent().getClassName());
            // Tile i opens grade 8 + i, so the first tile opens 8 and the sixth opens 13.
            assertEquals(String.valueOf(8 + i), intent.getStringExtra("EXTRA_GRADE_ID"));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void hotTopicOpensItsCoursesTitledByTheirType() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.main_hot_1).performClick();
        // The courses arrive on another thread, so the test waits until an activity has been
        // started.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = next(main);
        assertEquals("作文专题", intent.getStringExtra("EXTRA_SHOW_TITLE"));
        ArrayList<ClassDataItem> items = (ArrayList<ClassDataItem>) intent.getSerializableExtra("EXTRA_DATA_LIST");
        assertEquals("看图写话", items.get(0).getName());
        assertEquals("写人记事", items.get(1).getName());
        Map<String, String> args = (Map<String, String>) field(items.get(0), "args");
        assertEquals("302", args.get("course_id"));
        assertEquals("18", args.get("product_id"));
        Activity list = start(intent);
        assertEquals("作文专题", ((TextView) list.findViewById(R.id.fixed_class_title)).getText().toString());
        ListView rows = list.findViewById(R.id.fixed_class_list);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("写人记事", rows.getAdapter().getItem(1));
    }

    @Test
    public void hotTopicRulesToastEmptyListsAndNamesWithoutType() throws Exception {
        MainActivity main = home();
        // Moving two courses to topic 0 leaves the second hot topic empty, and it toasts instead
        // of starting a screen.
        JsonObject course = server.data().getAsJsonArray("courses").get(9).getAsJsonObject();
        course.addProperty("zhuanti_id", "0");
        server.data().getAsJsonArray("courses").get(10).getAsJsonObject().addProperty("zhuanti_id", "0");
        click(main, R.id.main_hot_2);
        waitUntil(() -> "当前课程暂无数据".equals(toast()));
        // Restoring one course with a name that has no type part makes the screen toast an
        // ArrayIndexOutOfBoundsException, and neither click starts anything.
        course.addProperty("zhuanti_id", "116");
        course.addProperty("name", "鸡兔同笼");
        click(main, R.id.main_hot_2);
        waitUntil(() -> toast().startsWith("请求发生异常 java.lang.ArrayIndexOutOfBoundsException"));
        assertNull(next(main));
    }

    @Test
    public void userVipAndAdTilesNeedASignedInUser() throws Exception {
        MainActivity main = home();
        // Signed out, all three tiles open login. After uid 1 is saved, the user tile opens the
        // user center, and the VIP and ad tiles both open the VIP screen.
        int[] tiles = {R.id.main_user_center, R.id.main_vip_center, R.id.main_ad};
        for (int tile : tiles) {
            assertEquals(LoginActivity.class.getName(), click(main, tile).getComponent().getClassName());
        }
        signIn("1");
        assertEquals(UserCenterActivity.class.getName(), click(main, tiles[0]).getComponent().getClassName());
        assertEquals(VipActivity.class.getName(), click(main, tiles[1]).getComponent().getClassName());
        assertEquals(VipActivity.class.getName(), click(main, tiles[2]).getComponent().getClassName());
    }

    @Test
    public void focusFrameFollowsUntaggedTiles() throws Exception {
        MainActivity main = home();
        View tile = main.findViewById(R.id.main_class_2);
        View frame = main.findViewById(R.id.focusAnim);
        // Focusable in touch mode is needed because outside a television configuration the tests
        // run in touch mode.
        tile.setFocusableInTouchMode(true);
        tile.requestFocus();
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals((int) (tile.getLayoutParams().width * 1.2f), frame.getLayoutParams().width);
        assertEquals(1.2f, tile.getScaleX(), 0.001f);
        View tagged = main.findViewById(R.id.main_class_3);
        // A tile tagged skip hides the frame, and the tile that lost focus scales back to 1.
        tagged.setTag("skip");
        tagged.setFocusableInTouchMode(true);
        tagged.requestFocus();
        assertEquals(View.INVISIBLE, frame.getVisibility());
        assertEquals(1f, tile.getScaleX(), 0.001f);
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void onTvTheFrameSurroundsTheFocusedTileFromTheFirstFocus() throws Exception {
        // On a 960 by 540 television, the frame centres on the first and last tiles within a pixel
        // and stays inside its parent from the first focus.
        MainActivity main = home();
        View frame = main.findViewById(R.id.focusAnim);
        for (int id : new int[]{R.id.main_class_1, R.id.main_class_6}) {
            View tile = main.findViewById(id);
            tile.requestFocus();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tile.getLayoutParams().width, tile.getWidth());
            assertEquals(tile.getLeft() + tile.getWidth() / 2f, frame.getX() + frame.getLayoutParams().width / 2f, 1f);
            assertEquals(tile.getTop() + tile.getHeight() / 2f, frame.getY() + frame.getLayoutParams().height / 2f, 1f);
            assertTrue(frame.getX() >= 0 && frame.getX() + frame.getLayoutParams().width <= ((View) frame.getParent()).getWidth());
        }
    }
}
