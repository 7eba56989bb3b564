/*
 * Runs the sign-in screen, where one form at a time is shown: login, registration or password
 * reset, plus two more tab panels. A PathController swaps panels from tab clicks and D-pad focus,
 * and onClick checks the fields of the pressed button and sends one async request. The reply
 * reaches onResponse, which turns the JSON into true or an error string and stores session values.
 * onRequestCompleted then shows that result and closes the screen on success. The verification
 * code id from a code request is kept in codeID and sent with later register or reset requests.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.ValueConfig;
import com.velrevex.iexuetang.xxmskt.base.BaseActivity;
import com.velrevex.iexuetang.xxmskt.network.NetworkRequest;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;
import com.velrevex.iexuetang.xxmskt.views.FocusAnimLinearLayout;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Activity 登陆
 *
 */
public final class LoginActivity extends BaseActivity
    implements View.OnClickListener, NetworkRequest.RequestDataHandler {
  //region 私有变量

  /**
   * 登陆面板
   */
  private View loginPanel;
  /**
   * 注册面板
   */
  private View registerPanel;
  /**
   * 忘记密码面板
   */
  private View forgetPanel;
  /**
   * 微信登陆
   */
  private View weChatPanel;
  /**
   * qq登陆
   */
  private View qqPanel;

  /**
   * 异步请求工具
   */
  private NetworkRequest networkRequest;

  /**
   * 验证码按钮倒计时 Handler
   */
  private Handler updateCodeTextHandler;
  /**
   * 验证码ID
   */
  private String codeID;
  /**
   * 倒计时秒数
   */
  private int countTime = 60;
  //endregion

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    getWindow().setBackgroundDrawableResource(R.drawable.login_bg);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);

    loginPanel = findViewById(R.id.login_type_normal_login_panel);
    registerPanel = findViewById(R.id.login_type_normal_register_panel);
    forgetPanel = findViewById(R.id.login_type_normal_forget_panel);
    weChatPanel = findViewById(R.id.login_type_weChat_panel);
    qqPanel = findViewById(R.id.login_type_qq_panel);

    // Bound to the main looper so the countdown runnables can touch the code buttons; onDestroy
    // clears it.
    updateCodeTextHandler = new Handler(Looper.getMainLooper());
    networkRequest = new NetworkRequest(this);

    // One PathController is shared by all tab and link views, so its currentPage field tracks
    // which tab is highlighted across both click and focus events.
    PathController pathController = new PathController();
    initPathCallback(pathController);

    findViewById(R.id.login_login_login).setOnClickListener(this);
    findViewById(R.id.login_register_register).setOnClickListener(this);
    findViewById(R.id.login_forget_done).setOnClickListener(this);
    findViewById(R.id.login_register_get_code).setOnClickListener(this);
    findViewById(R.id.login_forget_get_code).setOnClickListener(this);
    // Either branch shows the login panel: in TV mode the focus gain reaches
    // PathController.onFocusChange, and otherwise performClick runs PathController.onClick. Both
    // set currentPage to 1.
    if (isTVMode()) {
      findViewById(R.id.login_type_normal).requestFocus();
    } else {
      findViewById(R.id.login_type_normal).performClick();
    }
  }

  private void initPathCallback(PathController pathController) {
    findViewById(R.id.login_login_forget).setOnClickListener(pathController);
    findViewById(R.id.login_login_register).setOnClickListener(pathController);
    findViewById(R.id.login_register_login).setOnClickListener(pathController);

    findViewById(R.id.login_type_normal).setOnClickListener(pathController);

    findViewById(R.id.login_type_normal).setOnFocusChangeListener(pathController);
    findViewById(R.id.login_type_wechat).setOnFocusChangeListener(pathController);
    findViewById(R.id.login_type_qq).setOnFocusChangeListener(pathController);

    // Pressing down cycles through the three tabs, normal to wechat to qq and back to normal.
    findViewById(R.id.login_type_normal).setNextFocusDownId(R.id.login_type_wechat);
    findViewById(R.id.login_type_wechat).setNextFocusDownId(R.id.login_type_qq);
    findViewById(R.id.login_type_qq).setNextFocusDownId(R.id.login_type_normal);

    // Pressing left from any field or button of the three forms moves focus back to the normal
    // tab.
    findViewById(R.id.login_login_register).setNextFocusDownId(R.id.login_login_phone);
    findViewById(R.id.login_login_login).setNextFocusDownId(R.id.login_login_phone);

    findViewById(R.id.login_login_register).setNextFocusLeftId(R.id.login_type_normal);
    findViewById(R.id.login_login_forget).setNextFocusLeftId(R.id.login_type_normal);

    findViewById(R.id.login_login_phone).setNextFocusLeftId(R.id.login_type_normal);
    findViewById(R.id.login_login_password).setNextFocusLeftId(R.id.login_type_normal);
    findViewById(R.id.login_forget_phone).setNextFocusLeftId(R.id.login_type_normal);
    findViewById(R.id.login_forget_code).setNextFocusLeftId(R.id.login_type_normal);
    findViewById(R.id.login_forget_password).setNextFocusLeftId(R.id.login_type_normal);
    findViewById(R.id.login_forget_done).setNextFocusLeftId(R.id.login_type_normal);
    findViewById(R.id.login_register_phone).setNextFocusLeftId(R.id.login_type_normal);
    findViewById(R.id.login_register_code).setNextFocusLeftId(R.id.login_type_normal);
    findViewById(R.id.login_register_password).setNextFocusLeftId(R.id.login_type_normal);
    findViewById(R.id.login_register_register).setNextFocusLeftId(R.id.login_type_normal);
  }

  @Override
  public void onClick(View v) {
    // Each case below fills args and sets requestURL, or returns early after a toast when a
    // required field is empty.
    Map<String, String> args = new TreeMap<>();
    String requestURL = null;
    String message = null;
    switch (v.getId()) {
      case R.id.login_login_login: {
        String phoneNumber = ((EditText) findViewById(R.id.login_login_phone)).getText().toString();
        String password = ((EditText) findViewById(R.id.login_login_password)).getText().toString();
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(password)) {
          showToast("请填写必填项目");
          return;
        }
        requestURL = "https://www.lessonhub.example/api/user/login";
        message = "正在登录 , 请稍候";

        args.put("phone", phoneNumber);
        args.put("password", password);
        break;
      }
      case R.id.login_register_register: {
        String phoneNumber = ((EditText) findViewById(R.id.login_register_phone)).getText().toString();
        String password = ((EditText) findViewById(R.id.login_register_password)).getText().toString();
        String code = ((EditText) findViewById(R.id.login_register_code)).getText().toString();
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(password) || TextUtils.isEmpty(phoneNumber)) {
          showToast("请填写必填项目");
          return;
        }
        requestURL = "https://www.lessonhub.example/api/user/add_user";
        message = "正在注册 , 请稍候";
        // The stored download id is sent only once: a value other than empty or "0" goes into the
        // request and is then overwritten with "0", so a later attempt sends "0".
        String did = SPHelper.getInstance().getString("did");
        if (TextUtils.isEmpty(did)) {
          args.put("download_id", "0");
        } else {
          if (!did.equals("0")) {
            args.put("download_id", did);
            SPHelper.getInstance().save("did", "0");
          } else {
            args.put("download_id", "0");
          }
        }
        args.put("phone", phoneNumber);
        args.put("password", password);
        args.put("verifycode", code);
        // codeID holds the id saved by onResponse from the last successful code request.
        args.put("verifycode_id", codeID);
        args.put("product_id", ValueConfig.getProductID());
        args.put("channel_id", ValueConfig.getChannelID());
        args.put("terminal_id", "4");
        break;
      }
      case R.id.login_register_get_code: {
        String phoneNumber = ((EditText) findViewById(R.id.login_register_phone)).getText().toString();

        if (TextUtils.isEmpty(phoneNumber)) {
          showToast("请先填写手机号");
          return;
        }
        message = "正在请求验证码";
        requestURL = "https://www.lessonhub.example/api/user/get_phone_code";
        args.put("phone", phoneNumber);
        // The countdown starts when the request is sent, not when the reply arrives, so the code
        // buttons are disabled even if the request fails.
        startGetCodeTimer();
        break;
      }
      case R.id.login_forget_done: {
        String phoneNumber = ((EditText) findViewById(R.id.login_forget_phone)).getText().toString();
        String password = ((EditText) findViewById(R.id.login_forget_password)).getText().toString();
        String code = ((EditText) findViewById(R.id.login_forget_code)).getText().toString();
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(password) || TextUtils.isEmpty(code)) {
          showToast("请填写必填项目");
          return;
        }
        requestURL = "https://www.lessonhub.example/api/user/update_password";
        message = "正在处理中 , 请稍候";

        args.put("phone", phoneNumber);
        args.put("password", password);
        args.put("verifycode", code);
        args.put("verifycode_id", codeID);
        break;
      }
      case R.id.login_forget_get_code: {
        String phoneNumber = ((EditText) findViewById(R.id.login_forget_phone)).getText().toString();

        if (TextUtils.isEmpty(phoneNumber)) {
          showToast("请先填写手机号");
          return;
        }
        message = "正在请求验证码";
        requestURL = "https://www.lessonhub.example/api/user/get_phone_code";
        args.put("phone", phoneNumber);
        startGetCodeTimer();
        break;
      }
    }
    // A click id that matches no case leaves requestURL null, so nothing is sent and no dialog
    // appears.
    if (!TextUtils.isEmpty(requestURL)) {
      showWaitingDialog(message, false, null);
      networkRequest.newAsyncRequest(requestURL, args);
    }
  }

  /**
   * 开始验证码按钮倒计时
   */
  private void startGetCodeTimer() {
    // Resetting to 60 and dropping pending runnables means a second request restarts the countdown
    // rather than running two countdowns at twice the speed.
    countTime = 60;
    updateCodeTextHandler.removeCallbacksAndMessages(null);
    updateCodeButtonText();
  }

  /**
   * 更新验证码按钮
   */
  private void updateCodeButtonText() {
    // Both code buttons share one countdown, so a code requested on the register form also locks
    // the reset form's button.
    TextView registerCodeButton = (TextView) findViewById(R.id.login_register_get_code);
    TextView forgetCodeButton = (TextView) findViewById(R.id.login_forget_get_code);

    // Trace from 60: the first call shows 59, and each later call one second apart drops by one
    // until 0 is shown. The next call finds 0 and re-enables both buttons, about 60 seconds after
    // the first tick.
    if (countTime == 0) {
      registerCodeButton.setText("获取验证码");
      forgetCodeButton.setText("获取验证码");
      registerCodeButton.setEnabled(true);
      forgetCodeButton.setEnabled(true);
      updateCodeTextHandler.removeCallbacksAndMessages(null);
    } else {
      countTime--;
      // The decrement comes before formatting, so the first label reads 59 and the last reads 0.
      registerCodeButton.setText(String.format(Locale.CHINESE, "%d秒后重试", countTime));
      forgetCodeButton.setText(String.format(Locale.CHINESE, "%d秒后重试", countTime));
      registerCodeButton.setEnabled(false);
      forgetCodeButton.setEnabled(false);
      updateCodeTextHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          updateCodeButtonText();
        }
      }, 1000l);
    }
  }

  @Override
  public Object onResponse(@NonNull String url, @NonNull String response) throws Exception {
    Object o = null;
    JsonParser parser = new JsonParser();
    // A body that is not a JSON object makes this throw, and the exception leaves the method
    // through its throws clause.
    JsonObject baseObject = parser.parse(response).getAsJsonObject();
    // With a data object the code field decides the result: any value other than 200 returns the
    // msg string. Without data, only a msg field gives a string; a body with neither returns null.
    if (baseObject.has("data")) {
      JsonObject dataObject = baseObject.get("data").getAsJsonObject();
      // The url is matched by exact string, so these literals must equal the ones onClick passes
      // to newAsyncRequest, or the reply falls through and returns null.
      switch (url) {
        case "https://www.lessonhub.example/api/user/login":
          if (baseObject.get("code").getAsInt() != 200) {
            o = baseObject.get("msg").getAsString();
          } else {
            // clear() wipes every stored value, including the download id, before the new session
            // values are written, so nothing from an earlier account remains.
            SPHelper.getInstance().clear();
            SPHelper.getInstance().save("uid", dataObject.get("id").getAsString());
            SPHelper.getInstance().save("phone", dataObject.get("phone").getAsString());
            SPHelper.getInstance().save("email", dataObject.get("email").getAsString());
            o = true;
          }
          break;
        case "https://www.lessonhub.example/api/user/get_phone_code":
          if (baseObject.get("code").getAsInt() != 200) {
            o = baseObject.get("msg").getAsString();
          } else {
            // Later register and reset requests send this id together with the code the user
            // typed.
            codeID = dataObject.get("verifycode_id").getAsString();
            o = true;
          }
          break;
        case "https://www.lessonhub.example/api/user/add_user":
          if (baseObject.get("code").getAsInt() != 200) {
            o = baseObject.get("msg").getAsString();
          } else {
            // Registration and password reset store only the uid, read from the data object's uid
            // key, whereas login reads the id key and also stores phone and email.
            SPHelper.getInstance().clear();
            SPHelper.getInstance().save("uid", dataObject.get("uid").getAsString());
            o = true;
          }
          break;
        case "https://www.lessonhub.example/api/user/update_password":
          if (baseObject.get("code").getAsInt() != 200) {
            o = baseObject.get("msg").getAsString();
          } else {
            SPHelper.getInstance().clear();
            SPHelper.getInstance().save("uid", dataObject.get("uid").getAsString());
            o = true;
          }
          break;
      }
    } else if (baseObject.has("msg")) {
      o = baseObject.get("msg").getAsString();
    }

    return o;
  }

  @Override
  public void onRequestCompleted(@NonNull String url, @Nullable Object object) {
    // The waiting dialog opened in onClick is closed for every url before the result is shown.
    dismissWaitingDialog();
    switch (url) {
      case "https://www.lessonhub.example/api/user/login": {
        // A null result shows the generic error; the instanceof checks below are then both false,
        // so only one toast appears.
        if (object == null) {
          showToast("请求出现异常");
        }
        if (object instanceof Boolean && (Boolean) object) {
          showToast("登录成功 , 欢迎您回来哦!");
          // Reads back the phone value onResponse saved on a successful login, so it depends on
          // that save having run first.
          MobclickAgent.onProfileSignIn("ACTIVITY_LOGIN", SPHelper.getInstance().getString("phone"));
          finish();
        } else if (object instanceof String) {
          showToast(object.toString());
        }
        break;
      }
      case "https://www.lessonhub.example/api/user/get_phone_code": {
        if (object == null) {
          showToast("请求出现异常");
        }
        // No finish here: after a code is sent the user stays on the form to enter it.
        if (object instanceof Boolean && (Boolean) object) {
          showToast("验证码已发送!");
        } else if (object instanceof String) {
          showToast(object.toString());
        }
        break;
      }
      case "https://www.lessonhub.example/api/user/add_user": {
        if (object == null) {
          showToast("请求出现异常");
        }
        if (object instanceof Boolean && (Boolean) object) {
          showToast("注册成功咯!");
          finish();
        } else if (object instanceof String) {
          showToast(object.toString());
        }
        break;
      }
      case "https://www.lessonhub.example/api/user/update_password": {
        if (object == null) {
          showToast("请求出现异常");
        }
        if (object instanceof Boolean && (Boolean) object) {
          showToast("修改密码成功 !");
          finish();
        } else if (object instanceof String) {
          showToast(object.toString());
        }
        break;
      }
    }
  }

  @Override
  public void onNetworkTimeout(@NonNull String url) {
    // Timeouts and data errors are handled the same for every url; the code button countdown keeps
    // running.
    dismissWaitingDialog();
    showToast("网络请求超时");
  }

  @Override
  public void onDataError(@NonNull String url, @NonNull Exception exception) {
    dismissWaitingDialog();
    // The exception's toString, usually class name plus message, is appended to the toast text.
    showToast("数据处理异常 " + exception);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Paired with the onPause call below so the analytics agent sees when this screen is active.
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A countdown still running when the screen closes stops with it.
    updateCodeTextHandler.removeCallbacksAndMessages(null);
  }

  /**
   * Keeps the five panels mutually exclusive: every path hides all of them and then shows exactly
   * one, except an id outside the listed cases, which leaves all hidden.
   */
  private class PathController implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * 当前页
     */
    private int currentPage = 0;

    @Override
    public void onClick(View v) {
      loginPanel.setVisibility(View.GONE);
      forgetPanel.setVisibility(View.GONE);
      registerPanel.setVisibility(View.GONE);
      weChatPanel.setVisibility(View.GONE);
      qqPanel.setVisibility(View.GONE);

      switch (v.getId()) {
        case R.id.login_type_normal:
          loginPanel.setVisibility(View.VISIBLE);
          currentPage = 1;
          break;
        case R.id.login_type_wechat:
          weChatPanel.setVisibility(View.VISIBLE);
          currentPage = 2;
          break;
        case R.id.login_type_qq:
          qqPanel.setVisibility(View.VISIBLE);
          currentPage = 3;
          break;
        // The forget, register and back-to-login links leave currentPage unchanged, so the normal
        // tab stays highlighted while a sub-form is open.
        case R.id.login_login_forget:
          forgetPanel.setVisibility(View.VISIBLE);
          findViewById(R.id.login_forget_phone).requestFocus();
          break;
        case R.id.login_login_register:
          registerPanel.setVisibility(View.VISIBLE);
          findViewById(R.id.login_register_phone).requestFocus();
          break;
        case R.id.login_register_login:
          loginPanel.setVisibility(View.VISIBLE);
          findViewById(R.id.login_login_phone).requestFocus();
          break;
      }
      updateButtonImage(currentPage);
    }

    /**
     * Every view this listener is set on must be a FocusAnimLinearLayout, or the cast throws a
     * ClassCastException.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      ((FocusAnimLinearLayout) v).playAnimation(hasFocus);
      if (hasFocus) {
        int requestIndex = 0;
        switch (v.getId()) {
          case R.id.login_type_normal:
            requestIndex = 1;
            break;
          case R.id.login_type_wechat:
            requestIndex = 2;
            break;
          case R.id.login_type_qq:
            requestIndex = 3;
            break;
        }
        // Focus returning to the tab that is already current changes nothing, so an open register
        // or reset form stays visible instead of being reset to the login panel.
        if (requestIndex != currentPage) {
          loginPanel.setVisibility(View.GONE);
          forgetPanel.setVisibility(View.GONE);
          registerPanel.setVisibility(View.GONE);
          weChatPanel.setVisibility(View.GONE);
          qqPanel.setVisibility(View.GONE);
          switch (v.getId()) {
            case R.id.login_type_normal:
              loginPanel.setVisibility(View.VISIBLE);
              currentPage = 1;
              break;
            case R.id.login_type_wechat:
              weChatPanel.setVisibility(View.VISIBLE);
              currentPage = 2;
              break;
            case R.id.login_type_qq:
              qqPanel.setVisibility(View.VISIBLE);
              currentPage = 3;
              break;
          }
          updateButtonImage(currentPage);
        }
      }
    }

    /**
     * The parameter shadows the field; callers pass the field. Values other than 1 to 3 leave all
     * three tabs without the highlight.
     */
    void updateButtonImage(int currentPage) {
      // All three backgrounds are cleared first so that only one tab is highlighted at a time.
      findViewById(R.id.login_type_normal).setBackgroundResource(R.drawable.drawable_empty);
      findViewById(R.id.login_type_wechat).setBackgroundResource(R.drawable.drawable_empty);
      findViewById(R.id.login_type_qq).setBackgroundResource(R.drawable.drawable_empty);

      switch (currentPage) {
        case 1:
          findViewById(R.id.login_type_normal).setBackgroundResource(R.drawable.login_type_button_on);
          break;
        case 2:
          findViewById(R.id.login_type_wechat).setBackgroundResource(R.drawable.login_type_button_on);
          break;
        case 3:
          findViewById(R.id.login_type_qq).setBackgroundResource(R.drawable.login_type_button_on);
          break;
      }
    }
  }

}
