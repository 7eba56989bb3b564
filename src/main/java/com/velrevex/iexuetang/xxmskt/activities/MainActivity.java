/*
 * Runs a TV-style home screen where grade tiles, topic tiles and account tiles open other screens,
 * and a MainUpView frame follows whichever view gains focus. onCreate binds the views through
 * ButterKnife and at once launches SecondMainActivity for the configured grade, calling finish().
 * It then reports sign-in and first-boot data to Umeng and the server, and calls checkUpdate.
 * Topic tiles fetch a course list asynchronously: onResponse turns the reply into ClassDataItems,
 * and onRequestCompleted opens FixedClassActivity with them. Back opens an exit confirmation
 * screen, and an OK result from it leads to ActivityManager.release().
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.open.androidtvwidget.view.MainUpView;
import com.umeng.analytics.MobclickAgent;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.ValueConfig;
import com.velrevex.iexuetang.xxmskt.base.bean.BaseDataBean;
import com.velrevex.iexuetang.xxmskt.base.zbase.ZBaseActivity;
import com.velrevex.iexuetang.xxmskt.bean.LessonBean;
import com.velrevex.iexuetang.xxmskt.bean.ResultLessonBean;
import com.velrevex.iexuetang.xxmskt.network.NetworkRequest;
import com.velrevex.iexuetang.xxmskt.pojo.ClassDataItem;
import com.velrevex.iexuetang.xxmskt.utils.ActivityManager;
import com.velrevex.iexuetang.xxmskt.utils.GsonUtil;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;
import com.velrevex.iexuetang.xxmskt.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MainActivity extends ZBaseActivity implements ViewTreeObserver.OnGlobalFocusChangeListener {

    /**
     * Assigned by MainActivity_ViewBinding during ButterKnife.bind, so it stays null until that
     * call in onCreate has run.
     */
    @BindView(R.id.focusAnim) MainUpView focusAnimView;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding has to follow setContentView because the lookups search the inflated layout;
        // initViews relies on focusAnimView being set here.
        ButterKnife.bind(this);

        // Starts SecondMainActivity and calls finish(); finish only marks the activity to close,
        // so the rest of onCreate still runs.
        checkAppVersion();

        initViews();

        // A stored user id of "0" is treated as signed out throughout this class; any other id is
        // reported to Umeng as an automatic sign-in.
        if (!SPHelper.getInstance().getUserID().equals("0"))
            MobclickAgent.onProfileSignIn("AUTO_LOGIN", SPHelper.getInstance().getUserID());
        // 首次启动统计使用量
        if (SPHelper.getInstance().isFirstBoot()) {
            // TreeMap keeps the request parameters in sorted key order.
            Map<String, String> args = new TreeMap<>();
            args.put("product_id", ValueConfig.getProductID());
            args.put("channel_id", ValueConfig.getChannelID());
            args.put("terminal_id", "4");
            // No handler is passed, so nothing in this class sees this request's response or
            // errors.
            NetworkRequest downloadRequest = new NetworkRequest(null);
            downloadRequest.newAsyncRequest("http://www.edu-service.example/api/user/add_app_download", args);
        }

        // 检查更新
        checkUpdate();
    }

    private void initViews() {
        // The root is cast to RelativeLayout, and the focus handler also casts layout params to
        // RelativeLayout.LayoutParams, so the layout must keep that type.
        focusAnimView.setUpRectDrawable(getResources().getDrawable(R.drawable.focus_drawable));

        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        // Registering on the root's tree observer sends focus moves for every view in the window
        // to onGlobalFocusChanged.
        root.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    // region 按钮事件

    @OnClick({R.id.main_class_1, R.id.main_class_2, R.id.main_class_3, R.id.main_class_4, R.id.main_class_5, R.id.main_class_6})
    void classLessionOnClick(View view) {
        // Each of the six class tiles maps to a fixed grade id string, which reaches
        // SecondMainActivity through EXTRA_GRADE_ID.
        String gradeId = null;
        switch (view.getId()) {
            case R.id.main_class_1: { gradeId = "8"; break; }
            case R.id.main_class_2: { gradeId = "9"; break; }
            case R.id.main_class_3: { gradeId = "10"; break; }
            case R.id.main_class_4: { gradeId = "11"; break; }
            case R.id.main_class_5: { gradeId = "12"; break; }
            case R.id.main_class_6: { gradeId = "13"; break; }
        }
        Intent intent = new Intent(this, SecondMainActivity.class);
        intent.putExtra(SecondMainActivity.EXTRA_GRADE_ID, gradeId);
        if (intent != null)
            startActivity(intent);
    }

    @OnClick({R.id.main_hot_1, R.id.main_hot_2})
    void hotLessionOnClick(View view) {
        switch (view.getId()) {
            // Each hot tile passes its own topic id to requestLession.
            case R.id.main_hot_1: requestLession("114"); break;
            case R.id.main_hot_2: requestLession("116"); break;
        }
    }

    /**
     * Fetches every course under topic zhuTiID in one request and opens FixedClassActivity on
     * success; the loading dialog shown first is closed in each of the completed, timeout and
     * data-error callbacks.
     */
    private void requestLession(String zhuTiID) {
        showLoadingDialog();
        Map<String, String> args = new TreeMap<>();
        args.put("curr", "1");
        // Page 1 with a limit of Integer.MAX_VALUE (2147483647) asks for the whole list in a
        // single page.
        args.put("limits", String.valueOf(Integer.MAX_VALUE));
        args.put("zhuanti_id", zhuTiID);
        args.put("order_by", "2");
        NetworkRequest courseListRequest = new NetworkRequest(new NetworkRequest.RequestDataHandler() {
            // Written in onResponse and read in onRequestCompleted, so it holds a value only after
            // a non-empty list has been parsed.
            private String firstLessonName;
            //region response
            @Override public Object onResponse(@NonNull String url, @NonNull String response) throws Exception {
                ResultLessonBean resultLessonBean = GsonUtil.GsonToBean(response, ResultLessonBean.class);
                BaseDataBean<LessonBean> data = resultLessonBean.getData();
                List<LessonBean> lessonBeans = data.getList();
                // A null list and an empty list each show a toast and then fall through to return
                // null.
                if (lessonBeans == null)
                    showToast("解析数据发生异常");
                else if (lessonBeans.size() <= 0)
                    showToast("当前课程暂无数据");
                else {
                    ArrayList<ClassDataItem> classDataItems = new ArrayList<>();
                    firstLessonName = lessonBeans.get(0).getName();
                    int len = lessonBeans.size();
                    for (int i = 0; i < len; i++) {
                        LessonBean lesson = lessonBeans.get(i);
                        // The label is element 1 after splitting on the full-width colon:
                        // "Topic：Lesson 1" gives "Lesson 1". A name must contain that colon for
                        // element 1 to exist.
                        String lessonName = StringUtil.split(lesson.getName(), "：")[1];
                        ClassDataItem dataItem = new ClassDataItem(lessonName);
                        // Each item carries its course id and the app's product id as args.
                        dataItem.putArg("course_id", lesson.getId());
                        dataItem.putArg("product_id", ValueConfig.getProductID());
                        classDataItems.add(dataItem);
                    }
                    return classDataItems;
                }
                return null;
            }
            //endregion
            @Override public void onRequestCompleted(@NonNull String url, @Nullable Object object) {
                dismissWaitingDialog();
                // A null object, as returned for a null or empty list, opens nothing.
                if (object != null) {
                    @SuppressWarnings("unchecked") ArrayList<ClassDataItem> classDataItems = (ArrayList<ClassDataItem>) object;
                    // The part before the full-width colon in the first lesson's name becomes the
                    // title of the FixedClassActivity screen.
                    String[] split = StringUtil.split(firstLessonName, "：");
                    String lessionType = split[0];
                    Intent intent = new Intent(MainActivity.this, FixedClassActivity.class);
                    // The ArrayList goes in as a Serializable extra, so its ClassDataItem elements
                    // must serialize as well.
                    intent.putExtra("EXTRA_DATA_LIST", classDataItems);
                    intent.putExtra("EXTRA_SHOW_TITLE", lessionType);
                    startActivity(intent);
                }
            }
            @Override public void onNetworkTimeout(@NonNull String url) {
                dismissWaitingDialog();
                showToast("网络请求超时或服务器异常");
            }
            @Override public void onDataError(@NonNull String url, @NonNull Exception exception) {
                dismissWaitingDialog();
                // The exception is appended through its toString.
                showToast("请求发生异常 " + exception);
            }
        });
        courseListRequest.newAsyncRequest("http://www.edu-service.example/api/resource.course/get_course_list", args);
    }

    @OnClick({R.id.main_user_center, R.id.main_vip_center, R.id.main_ad})
    void otherOnClick(View view) {
        // The screen is chosen by sign-in state: Login when the id is "0", otherwise user center
        // or VIP; the ad tile shares the VIP branch.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.main_user_center: {
                if (SPHelper.getInstance().getUserID().equals("0"))
                    intent = new Intent(MainActivity.this, LoginActivity.class);
                else
                    intent = new Intent(MainActivity.this, UserCenterActivity.class);
                break;
            }
            case R.id.main_vip_center:
            case R.id.main_ad: {
                if (SPHelper.getInstance().getUserID().equals("0"))
                    intent = new Intent(MainActivity.this, LoginActivity.class);
                else
                    intent = new Intent(MainActivity.this, VipActivity.class);
                break;
            }
        }
        startActivity(intent);
    }

    // endregion

    // 直接跳转到配置年级的页面并关闭当前页面
    private void checkAppVersion() {
        // ValueConfig supplies the grade id here, unlike the fixed ids that the class tiles use.
        Intent intent = new Intent(this, SecondMainActivity.class);
        intent.putExtra(SecondMainActivity.EXTRA_GRADE_ID, ValueConfig.getNianJiID());
        startActivity(intent);
        finish();
    }

    // region focus event handler

    @Override public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Only untagged views get the frame; focus moving to a tagged view, or leaving the window,
        // hides it.
        if (newFocus != null && newFocus.getTag() == null) {
            focusAnimView.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams focusingViewLayout = (RelativeLayout.LayoutParams) newFocus.getLayoutParams();
            RelativeLayout.LayoutParams controlViewLayout = (RelativeLayout.LayoutParams) focusAnimView.getLayoutParams();
            // The frame is 1.2 times the focused view's layout size, matching the 1.2f passed to
            // setFocusView; a 200x100 tile gets a 240x120 frame.
            controlViewLayout.height = (int) (focusingViewLayout.height * 1.2f);
            controlViewLayout.width = (int) (focusingViewLayout.width * 1.2f);
            focusAnimView.setLayoutParams(controlViewLayout);
            focusAnimView.setFocusView(newFocus, 1.2f);
            // Bringing the tile forward and then the frame keeps the tile above its siblings and
            // the frame above the tile.
            newFocus.bringToFront();
            focusAnimView.bringToFront();
        } else {
            focusAnimView.setVisibility(View.INVISIBLE);
        }
        // The old view is released after the new one is set up, and again only when it is
        // untagged.
        if (oldFocus != null && oldFocus.getTag() == null) {
            focusAnimView.setUnFocusView(oldFocus);
        }
    }

    // endregion

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for Back consumes the key, so default handling does not close the
        // activity; the exit screen decides instead.
        boolean bRet = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Request code 114 must match the check in onActivityResult.
                startActivityForResult(new Intent(this, ExitConfirmActivity.class), 114);
                break;

            default:
                bRet = super.onKeyDown(keyCode, event);
                break;
        }
        return bRet;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the exit screen triggers release(); any other result returns to this
        // screen unchanged.
        if (requestCode == 114 && resultCode == RESULT_OK) {
            ActivityManager.getInstance().release();
        }
    }
}
