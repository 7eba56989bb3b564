/*
 * Shows one grade's courses for one subject at a time, with four subject tabs, VIP and
 * personal-center buttons, and a sideways two-row lesson grid. onCreate binds the views. initData
 * then reads the grade and subject extras and does the startup reporting, and initViews sets the
 * grade logo, tab tags, focus rules and the grid. Focusing or clicking a tab sets xueke_id and
 * calls requestLessionList, and the reply comes back through onResponse and onRequestCompleted
 * into the adapter. Lesson clicks open FixedClassActivity, and Back asks for confirmation through
 * ExitConfirmActivity.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.open.androidtvwidget.bridge.RecyclerViewBridge;
import com.open.androidtvwidget.leanback.recycle.GridLayoutManagerTV;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;
import com.umeng.analytics.MobclickAgent;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.ValueConfig;
import com.velrevex.iexuetang.xxmskt.adapters.MainLessonsListAdapter;
import com.velrevex.iexuetang.xxmskt.adapters.itemdecoration.SpaceItemDecoration;
import com.velrevex.iexuetang.xxmskt.base.bean.BaseDataBean;
import com.velrevex.iexuetang.xxmskt.base.zbase.ZBaseActivity;
import com.velrevex.iexuetang.xxmskt.bean.LessonBean;
import com.velrevex.iexuetang.xxmskt.bean.ResultLessonBean;
import com.velrevex.iexuetang.xxmskt.callback.OnItemClickListener;
import com.velrevex.iexuetang.xxmskt.network.NetworkRequest;
import com.velrevex.iexuetang.xxmskt.pojo.ClassDataItem;
import com.velrevex.iexuetang.xxmskt.utils.ActivityManager;
import com.velrevex.iexuetang.xxmskt.utils.GsonUtil;
import com.velrevex.iexuetang.xxmskt.utils.RecycleViewFocusHandler;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;
import com.velrevex.iexuetang.xxmskt.views.FocusAnimImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 主页
 */
public class SecondMainActivity extends ZBaseActivity implements NetworkRequest.RequestDataHandler, OnItemClickListener<LessonBean> {

  public static final String TAG = "SecondMainActivity";

  /**
   * 年级id
   */
  public static final String EXTRA_GRADE_ID = "EXTRA_GRADE_ID";
  /**
   *  学科类型
   */
  public static final String EXTRA_SUBJECT_ID = "EXTRA_SUBJECT_ID";

  @BindView(R.id.focusAnim)
  MainUpView focusAnimView;

  /**
   * Read back from focusAnimView in initRecyclerView and null until then, so updateMainUpSize and
   * onFocusChange depend on that setup having run.
   */
  private RecyclerViewBridge mRecyclerViewBridge ;

  @BindView(R.id.rlvLessions)
  RecyclerViewTV mRlvLessions ;

  @BindView(R.id.imgvVip)
  FocusAnimImageView mImgvVip ;

  @BindView(R.id.imgvPersonalCenter)
  FocusAnimImageView mImgvPersonalCenter ;

  @BindView(R.id.tvChinese)
  TextView tvChinese;

  @BindView(R.id.tvEnglish)
  TextView tvEnglish;

  @BindView(R.id.tvMathematics)
  TextView tvMathematics;

  @BindView(R.id.tvScience)
  TextView tvScience;

  @BindView(R.id.main_class_logo)
  ImageView main_class_logo;

  private RecycleViewFocusHandler mRecycleViewFocusHandler;

  private MainLessonsListAdapter mMainLessonsListAdapter ;

  private List<View> tapViews = new ArrayList<>() ;

  private NetworkRequest mNetworkRequest ;

  /**
   * Never changed here, so every request asks for page "1" with limits "2147483647".
   */
  private int mPageIndex = 1 ;

  private int mPageSize = Integer.MAX_VALUE ; // 默认为最大值，获取所有的课程列表

  /**
   * Current subject id, overwritten on each tab focus or click and sent as the xueke_id parameter.
   */
  private String xueke_id  ;

  /**
   * Grade id from the intent, never reassigned, and used by switchVersionUI, every lesson request
   * and every lesson launch.
   */
  private String nianji_id ;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_second_main);
    // Binding must come before initViews, which reads the bound views right away.
    ButterKnife.bind(this) ;
    // initData creates mNetworkRequest, which initViews may use at once on non-TV builds, so the
    // two calls cannot swap.
    initData();
    initViews();
  }

  /**
   * 初始化数据
   */
  private void initData() {
    mNetworkRequest = new NetworkRequest(this) ;
    // 学科id :  27语文 ， 28 数学 , 29 英语 ， 37 科学
    xueke_id = getIntent().getStringExtra(EXTRA_SUBJECT_ID) ;
    nianji_id = getIntent().getStringExtra(EXTRA_GRADE_ID) ;
    // A missing or empty subject extra falls back to "27", the same id the Chinese tab sets.
    if (TextUtils.isEmpty(xueke_id)) {
      xueke_id = "27" ;
    }
    // A user id of "0" counts as signed out, here and in onClickCallBack.
    String uid = SPHelper.getInstance().getUserID();
    // 已登录用户
    if (!uid.equals("0")) {
      // 给友盟统计时给出"登录成功"的结果
      MobclickAgent.onProfileSignIn("AUTO_LOGIN", SPHelper.getInstance().getUserID());
    }
    // 首次启动时向服务器提交下载记录
    if (SPHelper.getInstance().isFirstBoot()) {
      // TreeMap keeps the parameters sorted by key.
      Map<String,String> args = new TreeMap<String,String>() ;
      args.put("product_id", ValueConfig.getProductID());
      args.put("channel_id", ValueConfig.getChannelID());
      args.put("terminal_id","4");
      // Built with a null handler, so no reply or error from this request reaches this activity.
      new NetworkRequest(null)
              .newAsyncRequest("http://www.app.example/api/user/add_app_download"
                      ,args);
    }
    checkUpdate();
  }
  private void initViews(){
    switchVersionUI(nianji_id);

    // Must run before any tab can gain focus, because tapViewRequestLession casts the tag set here
    // to Integer.
    initTapViews() ;
    initRecyclerView() ;
      // On TV builds the first request waits until a tab gains focus. Elsewhere the current
      // subject loads at once and the first tab is highlighted.
      if (!getBoolean(R.bool.isTV)) {
          requestLessionList(xueke_id);
        changeTapViewsBackground(0);
      }
  }

  /**
   * 初始化 课程列表相关View
   */
  private void initRecyclerView(){
    // The bridge is installed and then read back; the cast below holds because a
    // RecyclerViewBridge was just installed.
    focusAnimView.setEffectBridge(new RecyclerViewBridge());
    mRecyclerViewBridge = (RecyclerViewBridge) focusAnimView.getEffectBridge();
   mRecyclerViewBridge.setUpRectResource(R.drawable.focus_drawable);
    // Padding is set on the bridge, so this call must follow the bridge's creation.
    updateMainUpSize();
    // Two spans with HORIZONTAL orientation give two rows that scroll sideways.
    GridLayoutManagerTV gridLayoutManagerTV = new GridLayoutManagerTV(this,2);// 水平方向，设置成两行
    gridLayoutManagerTV.setOrientation(GridLayoutManagerTV.HORIZONTAL);
    mRecycleViewFocusHandler = new RecycleViewFocusHandler(mRecyclerViewBridge);
    mMainLessonsListAdapter = new MainLessonsListAdapter("课程列表适配器",this);
    mRlvLessions.setLayoutManager(gridLayoutManagerTV);
   mRlvLessions.setFocusable(false);
    mRlvLessions.setHasFixedSize(true);
    mRlvLessions.setSelectedItemAtCentered(true);
    mRlvLessions.addItemDecoration(new SpaceItemDecoration((int)getResources().getDimension(R.dimen.x20)));
    // Item focus events go to RecycleViewFocusHandler, which shares the bridge with the tabs and
    // buttons.
    mRlvLessions.setOnItemListener(mRecycleViewFocusHandler);
    mRlvLessions.setHasFixedSize(true);
    mRlvLessions.setAdapter(mMainLessonsListAdapter);

  }

  /**
   * Picks the focus-rectangle padding from screen density. Density times ten, truncated to int,
   * selects the case: density 1.5 gives 15 and padding 50, and 2.0 gives 20 and padding 63. Values
   * outside 13 to 20 use 45.
   */
  private void updateMainUpSize() {
    DisplayMetrics metric = getResources().getDisplayMetrics();
    int density = (int) (metric.density * 10);
    switch (density) {
      case 13:
        mRecyclerViewBridge.setDrawUpRectPadding(45);
        break;
      case 14:
        mRecyclerViewBridge.setDrawUpRectPadding(48);
        break;
      case 15:
        mRecyclerViewBridge.setDrawUpRectPadding(50);
        break;
      case 16:
        mRecyclerViewBridge.setDrawUpRectPadding(53);
        break;
      case 17:
        mRecyclerViewBridge.setDrawUpRectPadding(55);
        break;
      case 18:
        mRecyclerViewBridge.setDrawUpRectPadding(58);
        break;
      case 19:
        mRecyclerViewBridge.setDrawUpRectPadding(60);
        break;
      case 20:
        mRecyclerViewBridge.setDrawUpRectPadding(63);
        break;
      default:
        mRecyclerViewBridge.setDrawUpRectPadding(45);
        break;
    }
  }

  /**
   * 初始化 标签View
   */
  private void initTapViews(){
    // List order fixes each tab's tag, Chinese 0, Mathematics 1, English 2, Science 3, which
    // changeTapViewsBackground compares against.
    tapViews.add(tvChinese) ;
    tapViews.add(tvMathematics) ;
    tapViews.add(tvEnglish) ;
    tapViews.add(tvScience) ;

    int len = tapViews.size() ;
    // 初始化每个视图的tag
    for (int index = 0; index < len ; index++) {
      tapViews.get(index).setTag(index) ;
    }
    // Pointing a direction at the view itself stops D-pad focus from leaving that edge: left and
    // up on Chinese, up on the other tabs, right on the personal-center button.
    tvChinese.setNextFocusLeftId(R.id.tvChinese);
    tvChinese.setNextFocusUpId(R.id.tvChinese) ;
    tvMathematics.setNextFocusUpId(R.id.tvMathematics) ;

    tvEnglish.setNextFocusUpId(R.id.tvEnglish) ;
    tvScience.setNextFocusUpId(R.id.tvScience) ;

    // Pressing left on VIP moves focus to the Science tab.
    mImgvVip.setNextFocusLeftId(R.id.tvScience) ;

    mImgvPersonalCenter.setNextFocusRightId(R.id.imgvPersonalCenter) ;

  }

  @OnFocusChange({
          R.id.tvChinese,
          R.id.tvMathematics,
          R.id.tvEnglish,
          R.id.tvScience,
          R.id.imgvPersonalCenter,
          R.id.imgvVip})
  public void onFocusChange(View view,boolean hasFocus) {
    // A tab loads its subject as soon as it gains focus, so moving along the tabs with the D-pad
    // switches lists without a click. Losing focus does nothing.
    switch (view.getId()) {
      case R.id.tvChinese:
      case R.id.tvMathematics:
      case R.id.tvEnglish:
      case R.id.tvScience:
        if (hasFocus) {
          mRecyclerViewBridge.setVisibleWidget(true);
          tapViewRequestLession(view);
        }
        break;
      // The two image buttons play their animation on both gain and loss, passing hasFocus
      // through.
      case R.id.imgvPersonalCenter:
      case R.id.imgvVip:
        if (hasFocus) {
          mRecyclerViewBridge.setVisibleWidget(true);
        }
        ((FocusAnimImageView)view).playAnimation(hasFocus);
        break;
    }
  }

  /**
   * Highlights the tab by its tag index, maps the tab id to a subject id and requests that
   * subject's lessons. Any other view keeps the previous xueke_id.
   */
  private void tapViewRequestLession(View view) {
    changeTapViewsBackground((Integer) view.getTag());
    switch (view.getId()) {
      case R.id.tvChinese:
          xueke_id = "27" ;
          break;
      case R.id.tvMathematics:
          xueke_id = "28" ;
          break;
      case R.id.tvEnglish:
          xueke_id = "29" ;
          break;
      case R.id.tvScience:
          xueke_id = "37" ;
          break;
      default:break;

  }
    requestLessionList(xueke_id);
    changeTapViewsBackground((Integer) view.getTag());
  }

  /**
   * Tabs repeat the focus path, so clicking a tab that already has focus reloads its list. Both
   * buttons send a signed-out user to LoginActivity instead of their own screen.
   */
  @OnClick({R.id.tvChinese, R.id.tvMathematics,
          R.id.tvEnglish,
          R.id.tvScience, R.id.imgvPersonalCenter,R.id.imgvVip})
  void onClickCallBack(View view) {
    Intent intent = null;
    switch (view.getId()) {
      case R.id.tvChinese:
      case R.id.tvMathematics:
      case R.id.tvEnglish:
      case R.id.tvScience:

        tapViewRequestLession(view);
        break;

      case R.id.imgvPersonalCenter:
        // 个人中心 用户已经登录，就去UserCenterActivity 没有登录就去loginActivity 登录页面
        if (SPHelper.getInstance().getUserID().equals("0")) {
          intent = new Intent(this, LoginActivity.class);
        } else {
          intent = new Intent(this, UserCenterActivity.class);
        }
        break;
      case R.id.imgvVip:
        if (SPHelper.getInstance().getUserID().equals("0")) {
          intent = new Intent(this, LoginActivity.class);
        } else {
          intent = new Intent(this, VipActivity.class);

        }

        break;
    }
    if (intent != null) {
      startActivity(intent);
    }

  }

  /**
   * 课程列表项点击回调 , 跳转到课程页面
   */
  @Override
  public void onItemClick(@NonNull  LessonBean itemData, int position) {
    // The course goes out as a one-element list whose single ClassDataItem carries its arguments
    // as key and value pairs.
    ClassDataItem dataItem = new ClassDataItem("") ;
    ArrayList<ClassDataItem> classDataItems = new ArrayList<>();
    String title = itemData.getName() ;
    Intent intent = new Intent(this, FixedClassActivity.class);

    // 传递课程id、产品id、年级id和用户ID
    dataItem.putArg("course_id",itemData.getId()) ;
    dataItem.putArg("product_id",ValueConfig.getProductID()) ;
    dataItem.putArg("nianji_id",nianji_id) ;
     dataItem.putArg("uid",SPHelper.getInstance().getUserID()) ;

    classDataItems.add(dataItem);
    // 使用序列化数据传递
    intent.putExtra("EXTRA_DATA_LIST",classDataItems);
    // 传递显示的课程名称
    intent.putExtra("EXTRA_SHOW_TITLE",title);

    if (intent != null) {
      startActivity(intent);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Umeng session tracking pairs this call with onPause below.
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  /**
   * Each grade id from "8" to "13" selects one of six logo drawables, in order.
   */
  private void switchVersionUI(String nianji_id) {
    int logoid = -1;
    if(nianji_id.equals("8"))
    {
      logoid=R.drawable.logo_class_01;

    }else if(nianji_id.equals("9"))
    {
      logoid=R.drawable.logo_class_02;

    }else if (nianji_id.equals("10"))
    {

      logoid=R.drawable.logo_class_03;

    }else if(nianji_id.equals("11"))
    {
      logoid=R.drawable.logo_class_04;

    }else if(nianji_id.equals("12"))
    {
      logoid=R.drawable.logo_class_05;
    }
    else if(nianji_id.equals("13"))
    {
      logoid=R.drawable.logo_class_06;
    }

    main_class_logo.setImageResource(logoid);

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is always consumed and opens ExitConfirmActivity with request code 114. Other keys go
    // to the superclass, and its return value is passed on.
    boolean isKeyDown = true; // 是否消费该事件
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:

        // 弹出退出确认页面
        startActivityForResult(new Intent(this, ExitConfirmActivity.class)
                , 114);
        break;

      default:
        isKeyDown = super.onKeyDown(keyCode, event);
        break;
    }
    return isKeyDown;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a RESULT_OK answer to request 114 reaches ActivityManager.release(); any other result
    // leaves this screen open.
    if (requestCode == 114 && resultCode == RESULT_OK) {
      ActivityManager.getInstance().release();
    }
  }
  /**
   * 刷新中部 课程导航标题栏背景颜色
   * @param index 下标
   */
  private void changeTapViewsBackground(int index) {
    // Exactly one tab gets the rounded-rect background. An index outside 0 to 3 clears all four.
    int len = tapViews.size() ;
    for (int position = 0 ; position < len ; position++) {
      if (position == index) {
        tapViews.get(position).setBackgroundResource(R.drawable.shape_top_btn_round_rect);

      } else {
        tapViews.get(position).setBackgroundResource(R.drawable.drawable_empty);
      }
    }
  }

  /**
   *
   * @param xueke_id 学科id
   */
  private void requestLessionList(String xueke_id) {
    // Each of the three callbacks below dismisses this dialog.
    showWaitingDialog("正在加载中 , 请稍候...",false);
    Map<String,String> args = new TreeMap<String,String>() ;
    args.put("xueke_id",xueke_id) ;
    args.put("nianji_id",nianji_id) ;
    args.put("curr",String.valueOf(mPageIndex)) ;
    args.put("limits",String.valueOf(mPageSize)) ;
    args.put("order_by","2") ;
    mNetworkRequest.newAsyncRequest("http://www.app.example/api/resource.course/get_course_list",args);
  }

  /* 网络请求回调实现 - start */
  @Override
  public Object onResponse(@NonNull String url, @NonNull String response) throws Exception {
    // Parses the JSON reply into ResultLessonBean and returns only the inner lesson list.
    // Exceptions are allowed to propagate to NetworkRequest.
    ResultLessonBean resultLessonBean = GsonUtil.GsonToBean(response, ResultLessonBean.class);
    BaseDataBean<LessonBean> data = resultLessonBean.getData();
    List<LessonBean> list = data.getList();
    return list;
  }

  @Override
  public void onRequestCompleted(@NonNull String url, @Nullable Object object) {
    dismissWaitingDialog();
    // A null object is reported as a parsing failure. A list, even an empty one, is passed to
    // updateSource; an empty one also shows a toast.
    if (object == null) {
      showToast("解析数据发生异常");
    } else {
      ArrayList<LessonBean> entries = (ArrayList<LessonBean>)(object);
      if (entries.size() == 0) {
        showToast("当前课程暂无数据");
        entries.clear();
      }
      mMainLessonsListAdapter.updateSource(entries,true);
    }
  }

  @Override
  public void onNetworkTimeout(@NonNull String url) {
    dismissWaitingDialog();
    showToast("网络请求超时或服务器异常");
  }

  @Override
  public void onDataError(@NonNull String url, @NonNull Exception exception) {
    dismissWaitingDialog();
    showToast("请求发生异常 " +exception);
  }
  /* 网络请求回调实现 - end */
}
