/*
 * Fills in and submits the login screen's forms against the per-test API server, then checks the
 * toasts, the stored preferences and the server's user records. The screen holds login, register
 * and forgot-password panels plus two other login-type panels, switched by links or, on a
 * television, by focus. The register and forgot code buttons share one countdown. Each submit
 * waits for its expected toast, which also tells the test that the asynchronous answer has
 * arrived.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.ScreenTestBase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class LoginActivityTest extends ScreenTestBase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks and then runs the looper until the latest toast is exactly the expected text; a toast
     * with the same text left over from an earlier step would satisfy this at once.
     */
    private static void submit(Activity activity, int id, String expectedToast) throws Exception {
        activity.findViewById(id).performClick();
        waitUntil(() -> expectedToast.equals(toast()));
    }

    private static void logIn(Activity login, String phone, String password, String expectedToast) throws Exception {
        type(login, R.id.login_login_phone, phone);
        type(login, R.id.login_login_password, password);
        submit(login, R.id.login_login_login, expectedToast);
    }

    /** Asks for a code from the register form and returns the code the server sent. */
    private String register(Activity login, String phone, String password, boolean rightCode, String expectedToast) throws Exception {
        login.findViewById(R.id.login_login_register).performClick();
        type(login, R.id.login_register_phone, phone);
        submit(login, R.id.login_register_get_code, "验证码已发送!");
        // The wrong code 000000x has seven characters, so it cannot equal the six-character code
        // the server sends.
        type(login, R.id.login_register_code, rightCode ? server.lastCode(phone) : "000000x");
        type(login, R.id.login_register_password, password);
        submit(login, R.id.login_register_register, expectedToast);
        return server.lastCode(phone);
    }

    /**
     * Returns the named field of the user record with this phone, or null when no user has that
     * phone.
     */
    private JsonElement user(String phone, String key) {
        for (JsonElement user : server.data().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("phone").getAsString().equals(phone)) return user.getAsJsonObject().get(key);
        }
        return null;
    }

    @Test
    public void logInStoresTheUser() throws Exception {
        Activity login = start(LoginActivity.class);
        // The stored user id stays 0 through an empty and then a wrong password; only the right
        // one saves id 1 with the phone and email and finishes the screen.
        logIn(login, "13800000001", "", "请填写必填项目");
        logIn(login, "13800000001", "wrong", "手机号或密码错误");
        assertEquals("0", prefs().getUserID());
        logIn(login, "13800000001", "abc123", "登录成功 , 欢迎您回来哦!");
        assertEquals("1", prefs().getUserID());
        assertEquals("13800000001", prefs().getString("phone"));
        assertEquals("student1@example.com", prefs().getString("email"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void codeButtonsCountDownTogether() throws Exception {
        Activity login = start(LoginActivity.class);
        login.findViewById(R.id.login_login_register).performClick();
        // Without a phone, the code button only toasts. With one, the server records a
        // six-character code, and both code buttons show 59 seconds and are disabled.
        submit(login, R.id.login_register_get_code, "请先填写手机号");
        type(login, R.id.login_register_phone, "13900000002");
        submit(login, R.id.login_register_get_code, "验证码已发送!");
        assertEquals(6, server.lastCode("13900000002").length());
        for (int id : new int[]{R.id.login_register_get_code, R.id.login_forget_get_code}) {
            assertEquals("59秒后重试", text(login, id));
            assertFalse(login.findViewById(id).isEnabled());
        }
        // Advances at most 65 one-second steps until the forgot button reads 0 seconds; two more
        // seconds restore the register label and enable the forgot button.
        for (int i = 0; i < 65 && !text(login, R.id.login_forget_get_code).equals("0秒后重试"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertFalse(login.findViewById(R.id.login_register_get_code).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("获取验证码", text(login, R.id.login_register_get_code));
        assertTrue(login.findViewById(R.id.login_forget_get_code).isEnabled());
        // Asking for a code from the forgot panel restarts the shared countdown, which the
        // register button then shows.
        login.findViewById(R.id.login_register_login).performClick();
        login.findViewById(R.id.login_login_forget).performClick();
        type(login, R.id.login_forget_phone, "13900000003");
        submit(login, R.id.login_forget_get_code, "验证码已发送!");
        assertEquals("59秒后重试", text(login, R.id.login_register_get_code));
    }

    @Test
    public void registerNeedsTheSentCodeAndSendsTheDownloadIdOnce() throws Exception {
        // A wrong code is rejected. With did set to 77, the new user gets download_id 77, and the
        // next registration sends 0. Registering the same phone again is refused.
        register(start(LoginActivity.class), "13900000004", "pw4", false, "验证码错误");
        prefs().save("did", "77");
        Activity login = start(LoginActivity.class);
        register(login, "13900000005", "pw5", true, "注册成功咯!");
        assertTrue(login.isFinishing());
        assertEquals(user("13900000005", "id").getAsString(), prefs().getUserID());
        assertEquals("77", user("13900000005", "download_id").getAsString());
        register(start(LoginActivity.class), "13900000006", "pw6", true, "注册成功咯!");
        assertEquals("0", user("13900000006", "download_id").getAsString());
        register(start(LoginActivity.class), "13900000006", "pw7", true, "该手机号已注册");
    }

    @Test
    public void resetPasswordReplacesTheOldOne() throws Exception {
        Activity login = start(LoginActivity.class);
        // Resetting the password through the forgot panel finishes the screen; afterwards the old
        // password fails and the new one logs in.
        login.findViewById(R.id.login_login_forget).performClick();
        type(login, R.id.login_forget_phone, "13800000001");
        submit(login, R.id.login_forget_get_code, "验证码已发送!");
        type(login, R.id.login_forget_code, server.lastCode("13800000001"));
        type(login, R.id.login_forget_password, "new456");
        submit(login, R.id.login_forget_done, "修改密码成功 !");
        assertTrue(login.isFinishing());
        login = start(LoginActivity.class);
        logIn(login, "13800000001", "abc123", "手机号或密码错误");
        logIn(login, "13800000001", "new456", "登录成功 , 欢迎您回来哦!");
    }

    @Test
    public void linksSwitchPanelsAndKeepTheTypeHighlighted() throws Exception {
        Activity login = start(LoginActivity.class);
        int[] panels = {R.id.login_type_normal_login_panel, R.id.login_type_normal_register_panel,
                R.id.login_type_normal_forget_panel, R.id.login_type_weChat_panel, R.id.login_type_qq_panel};
        // Each step pairs a clicked view with the index of the only panel that must then be
        // visible: register 1, login 0, forgot 2, then the normal type button 0.
        int[][] steps = {{R.id.login_login_register, 1}, {R.id.login_register_login, 0}, {R.id.login_login_forget, 2}, {R.id.login_type_normal, 0}};
        for (int[] step : steps) {
            login.findViewById(step[0]).performClick();
            for (int i = 0; i < panels.length; i++) {
                assertEquals(i == step[1] ? View.VISIBLE : View.GONE, login.findViewById(panels[i]).getVisibility());
            }
            // The normal type button keeps its on background after every step.
            assertEquals(R.drawable.login_type_button_on, shadowOf(login.findViewById(R.id.login_type_normal).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    @Config(qualifiers = "television")
    public void onTvFocusChoosesTheLoginType() throws Exception {
        // On a television, the normal type button starts focused. Focusing the WeChat or QQ
        // button, without a click, shows that type's panel, hides the login panel and moves the on
        // background to the focused button.
        Activity login = start(LoginActivity.class);
        assertTrue(login.findViewById(R.id.login_type_normal).isFocused());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_type_normal_login_panel).getVisibility());
        int[][] types = {{R.id.login_type_wechat, R.id.login_type_weChat_panel}, {R.id.login_type_qq, R.id.login_type_qq_panel}};
        for (int[] type : types) {
            login.findViewById(type[0]).requestFocus();
            assertEquals(View.VISIBLE, login.findViewById(type[1]).getVisibility());
            assertEquals(View.GONE, login.findViewById(R.id.login_type_normal_login_panel).getVisibility());
            assertEquals(R.drawable.login_type_button_on, shadowOf(login.findViewById(type[0]).getBackground()).getCreatedFromResId());
            assertEquals(R.drawable.drawable_empty, shadowOf(login.findViewById(R.id.login_type_normal).getBackground()).getCreatedFromResId());
        }
    }
}
