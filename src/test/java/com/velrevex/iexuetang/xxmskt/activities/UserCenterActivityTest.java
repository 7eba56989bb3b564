/*
 * Drives the personal-center screen through Robolectric and reaches it the way a user does. Each
 * test signs in, stores a phone and an email, opens the lesson browser for grade 8, clicks its
 * personal-center icon, and then builds or starts the screen from the Intent that click produced.
 * The tests check four things: the menu buttons switch among four fragments found by tag, by click
 * and, under the television qualifier, by focus; each page fragment is added only once, even after
 * recreation; the key handling waits out a throttle between presses; and destroying the screen
 * clears the stored vip value.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class UserCenterActivityTest extends ScreenTestBase {

    /**
     * BUTTONS and PAGES are parallel arrays: the button at index i selects the fragment tagged
     * PAGES[i]. Reordering one without the other breaks showsPage and every page index the tests
     * pass.
     */
    private static final int[] BUTTONS = {R.id.user_center_user, R.id.user_center_order, R.id.user_center_history, R.id.user_center_feedback};
    private static final String[] PAGES = {"UserInfoFragment", "OrderHistoryFragment", "WatchHistoryFragment", "FeedBackFragment"};

    /** Signs in and opens the personal center from the lesson browser, as a user does. */
    private Intent fromLessonBrowser() throws Exception {
        signIn("1");
        // These stored values are the ones the user-info page is later expected to show.
        prefs().save("phone", "13800000001");
        prefs().save("email", "student1@example.com");
        SecondMainActivity second = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SecondMainActivity.class).putExtra("EXTRA_GRADE_ID", "8"));
        second.findViewById(R.id.imgvPersonalCenter).performClick();
        // Idling the main looper runs the work queued by the click, so the browser has launched
        // the personal center before next reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the launched Intent rather than a started screen, so callers can either start it
        // or build it with a controller and still run the screen with the extras the app itself
        // passes.
        return next(second);
    }

    /** Only the page of this button shows, and only its button is highlighted. */
    private static void showsPage(UserCenterActivity center, int page) {
        for (int i = 0; i < PAGES.length; i++) {
            Fragment fragment = center.getSupportFragmentManager().findFragmentByTag(PAGES[i]);
            // A page never opened has no fragment under its tag, so null counts as hidden; the
            // expected page must exist, or isVisible throws on null.
            if (i == page) assertTrue(PAGES[i], fragment.isVisible());
            else assertTrue(PAGES[i], fragment == null || fragment.isHidden());
            View button = center.findViewById(BUTTONS[i]);
            // The selected button is identified by the drawable resource its background was
            // created from, and every other button must have no background at all.
            if (i == page) assertEquals(R.drawable.user_center_button, shadowOf(button.getBackground()).getCreatedFromResId());
            else assertNull(button.getBackground());
        }
    }

    private static boolean press(UserCenterActivity center, int key) {
        // Calls onKeyDown directly and returns whether the screen consumed the key, so a key the
        // screen lets through shows up as false.
        return center.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    @Test
    public void clickingTheMenuSwitchesPagesAddingEachOnce() throws Exception {
        ActivityController<UserCenterActivity> controller = Robolectric.buildActivity(UserCenterActivity.class, fromLessonBrowser()).setup();
        UserCenterActivity center = controller.get();
        showsPage(center, 0);
        // The sequence revisits pages 0 and 1, so a click on an already added page must reuse its
        // fragment instead of adding another.
        for (int page : new int[]{1, 2, 3, 0, 1}) {
            center.findViewById(BUTTONS[page]).performClick();
            showsPage(center, page);
        }
        // Recreated from saved state, the screen works on the restored pages.
        center = controller.recreate().get();
        // Page 0 shows again after recreation, even though page 1 was selected before it.
        showsPage(center, 0);
        center.findViewById(BUTTONS[2]).performClick();
        showsPage(center, 2);
        // Four fragments in all, one per page: neither the repeated clicks nor the restore from
        // saved state added a duplicate.
        assertEquals(4, center.getSupportFragmentManager().getFragments().size());
    }

    @Test
    @Config(qualifiers = "television")
    public void onTvFocusingTheMenuSwitchesPages() throws Exception {
        UserCenterActivity center = start(fromLessonBrowser());
        for (int page : new int[]{2, 3, 1}) {
            // Under the television qualifier, focus alone switches the page and no click is made.
            center.findViewById(BUTTONS[page]).requestFocus();
            showsPage(center, page);
        }
    }

    @Test
    public void pagesShowTheStoredUserAndFocusableRows() throws Exception {
        UserCenterActivity center = start(fromLessonBrowser());
        assertEquals("13800000001", ((TextView) center.findViewById(R.id.user_info_fragment_phone)).getText().toString());
        assertEquals("student1@example.com", ((TextView) center.findViewById(R.id.user_info_fragment_email)).getText().toString());
        assertTrue(center.findViewById(R.id.user_info_fragment_exchange).isFocusable());
        center.findViewById(R.id.user_center_order).performClick();
        // Rows must be focusable so that D-pad navigation can reach them on a television.
        assertTrue(center.findViewById(R.id.item_order_history_bg).isFocusable());
        center.findViewById(R.id.user_center_history).performClick();
        assertTrue(center.findViewById(R.id.item_watch_history_bg).isFocusable());
        center.findViewById(R.id.user_center_feedback).performClick();
        assertTrue(center.getSupportFragmentManager().findFragmentByTag("FeedBackFragment").getView().isShown());
    }

    /** Robolectric's activity reports only the focus a test sets. */
    private static void focus(UserCenterActivity center, View view) {
        view.requestFocus();
        // Without this line, the activity's getCurrentFocus would not report the row that the key
        // handling works from.
        shadowOf(center).setCurrentFocus(view);
    }

    @Test
    @Config(qualifiers = "television")
    public void keysAreThrottledStopAtEdgesAndLeftReturnsToTheMenu() throws Exception {
        UserCenterActivity center = start(fromLessonBrowser());
        center.findViewById(R.id.user_center_order).performClick();
        View row = center.findViewById(R.id.item_order_history_bg);
        focus(center, row);
        // UP on a row is consumed, and this starts the throttle window.
        assertTrue(press(center, KeyEvent.KEYCODE_DPAD_UP));
        // LEFT inside the window is still reported as consumed but does nothing: the row keeps
        // focus.
        assertTrue(press(center, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(row.isFocused());
        // Sleeping 310 ms outlasts the throttle, so this LEFT takes effect and moves focus back to
        // the order button in the menu.
        Thread.sleep(310);
        assertTrue(press(center, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(center.findViewById(R.id.user_center_order).isFocused());
        // With the row tagged "start", DOWN is let through unconsumed while UP is still consumed.
        row.setTag("start");
        focus(center, row);
        Thread.sleep(310);
        assertFalse(press(center, KeyEvent.KEYCODE_DPAD_DOWN));
        Thread.sleep(310);
        assertTrue(press(center, KeyEvent.KEYCODE_DPAD_UP));
        Thread.sleep(310);
        // BACK is consumed and finishes the screen.
        assertTrue(press(center, KeyEvent.KEYCODE_BACK));
        assertTrue(center.isFinishing());
    }

    @Test
    public void closingForgetsTheVipValue() throws Exception {
        ActivityController<UserCenterActivity> center = Robolectric.buildActivity(UserCenterActivity.class, fromLessonBrowser()).setup();
        // The vip value is stored after setup, so only the closing steps below can have cleared
        // it.
        prefs().save("vip", "1");
        center.pause().stop().destroy();
        // Going through pause, stop and destroy leaves an empty string under vip.
        assertEquals("", prefs().getString("vip"));
    }
}
