/*
 * Shows four navigation buttons beside a container that holds one of four fragment pages, and
 * switches the page as the buttons are clicked or focused. Each button's tag is read as a page
 * number, and switchPage uses it to hide every page, highlight one button through
 * switchButtonState, and show or add the chosen fragment in a single transaction. currentIndex
 * ties these steps together: switchPage ignores repeats of it, and after a pause onFocusChange
 * uses it to put focus back on the button of the page already shown. onKeyDown drops key repeats,
 * keeps D-pad focus from running off list edges, and sends LEFT from page content back to the
 * matching button.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.base.BaseActivity;
import com.velrevex.iexuetang.xxmskt.fragments.FeedBackFragment;
import com.velrevex.iexuetang.xxmskt.fragments.OrderHistoryFragment;
import com.velrevex.iexuetang.xxmskt.fragments.UserInfoFragment;
import com.velrevex.iexuetang.xxmskt.fragments.WatchHistoryFragment;
import com.velrevex.iexuetang.xxmskt.utils.SPHelper;

public final class UserCenterActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener{

    /**
     * Page number now on screen, 1 to 4; 0 means none yet, so the first switchPage call for any
     * page goes through instead of returning early.
     */
    private int currentIndex = 0;

    private FragmentManager fragmentManager;

    /**
     * Page instances cached across switches; switchPage creates each one on first use, and
     * hideAllFragment hides only the ones that are non-null.
     */
    private UserInfoFragment userInfoFragment;
    private OrderHistoryFragment orderHistoryFragment;
    private WatchHistoryFragment watchHistoryFragment;
    private FeedBackFragment feedBackFragment;

    /**
     * Time in milliseconds of the last key press onKeyDown accepted; presses within 300 ms of it
     * are swallowed.
     */
    private long keyDownSkip = 0;

    /**
     * Set in onPause, so the first focus gain after coming back restores focus to the current
     * page's button instead of switching to whichever button happened to get focus.
     */
    private boolean pausedLock = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        // When recreated from saved state, the manager has already restored the tagged pages, so
        // the fields take those back and switchPage hides and shows them instead of new ones.
        fragmentManager = getSupportFragmentManager();
        userInfoFragment = (UserInfoFragment) fragmentManager.findFragmentByTag(UserInfoFragment.class.getSimpleName());
        orderHistoryFragment = (OrderHistoryFragment) fragmentManager.findFragmentByTag(OrderHistoryFragment.class.getSimpleName());
        watchHistoryFragment = (WatchHistoryFragment) fragmentManager.findFragmentByTag(WatchHistoryFragment.class.getSimpleName());
        feedBackFragment = (FeedBackFragment) fragmentManager.findFragmentByTag(FeedBackFragment.class.getSimpleName());
        initCallback();
        // In touch mode a simulated click on the first button opens its page at once; in TV mode
        // no page is shown until a button gains focus and onFocusChange calls switchPage.
        if (!isTVMode()){//非电视模式
            findViewById(R.id.user_center_user).performClick();
        }
    }

    /**
     * Registers this activity for both clicks and focus changes on the four buttons, so either
     * kind of input can switch pages.
     */
    private void initCallback(){
        findViewById(R.id.user_center_user).setOnClickListener(this);
        findViewById(R.id.user_center_order).setOnClickListener(this);
        findViewById(R.id.user_center_history).setOnClickListener(this);
        findViewById(R.id.user_center_feedback).setOnClickListener(this);

        findViewById(R.id.user_center_user).setOnFocusChangeListener(this);
        findViewById(R.id.user_center_order).setOnFocusChangeListener(this);
        findViewById(R.id.user_center_history).setOnFocusChangeListener(this);
        findViewById(R.id.user_center_feedback).setOnFocusChangeListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Debounce: a key within 300 ms of the last accepted one is consumed and ignored. Example:
        // keys arrive at 1000, 1200 and 1350 ms; 1200 is dropped (200 <= 300), and 1350 is
        // accepted (350 > 300 from 1000) because the timestamp moves only on accepted keys.
        if (System.currentTimeMillis() - keyDownSkip <= 300L){
            return true;
        }
        keyDownSkip = System.currentTimeMillis();
        View currentView = getCurrentFocus();
        // With nothing focused the key goes straight to default handling, so the finish() branch
        // below is reached only when a view has focus.
        if (currentView == null){
            return super.onKeyDown(keyCode, event);
        }
        Object tag = currentView.getTag();
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:{
                finish();
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_UP:{
                // A focused view tagged start or only is the top of its list, so UP is consumed to
                // keep focus from leaving it; end and only do the same for DOWN below.
                if(tag != null && (tag.toString().equals("start") || tag.toString().equals("only"))){
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN:{
                if(tag != null && (tag.toString().equals("end") || tag.toString().equals("only"))){
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT:{
                // LEFT from these content views puts focus back on the navigation button for their
                // page, instead of letting the framework choose the next view to the left.
                if(currentView.getId() == R.id.user_info_fragment_exchange){
                    findViewById(R.id.user_center_user).requestFocus();
                    return true;
                }
                if(currentView.getId() == R.id.item_order_history_bg){
                    findViewById(R.id.user_center_order).requestFocus();
                    return true;
                }
                if(currentView.getId() == R.id.item_watch_history_bg){
                    findViewById(R.id.user_center_history).requestFocus();
                    return true;
                }
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows page index, 1 to 4, in one transaction. Every existing page is hidden and the matching
     * button highlighted. The target is then shown if the manager already holds it under its
     * class-name tag, or added to the container with that tag otherwise. onCreate looks pages up
     * by the same tag, which is how restored pages are found again. An index outside 1 to 4 hides
     * every page and clears every highlight.
     */
    public void switchPage(int index){
        if(index == currentIndex){
            return;
        }
        this.currentIndex = index;
        // Covers a call made before onCreate has assigned the manager.
        if(fragmentManager == null){
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideAllFragment(fragmentTransaction);
        switchButtonState(index);
        switch(index){
            case 1:{
                if(userInfoFragment == null){
                    userInfoFragment = new UserInfoFragment();
                }
                // The manager lookup, not the field, decides between show and add, because the
                // field is set just above even for a page that was never added.
                Fragment target = fragmentManager.findFragmentByTag(UserInfoFragment.class.getSimpleName());
                if(target != null){
                    fragmentTransaction.show(userInfoFragment);
                } else {
                    fragmentTransaction.add(R.id.user_center_fragmentContainer, userInfoFragment, UserInfoFragment.class.getSimpleName());
                }
                break;
            }
            case 2:{
                if(orderHistoryFragment == null){
                    orderHistoryFragment = new OrderHistoryFragment();
                }
                Fragment target = fragmentManager.findFragmentByTag(OrderHistoryFragment.class.getSimpleName());
                if(target != null){
                    fragmentTransaction.show(orderHistoryFragment);
                } else {
                    fragmentTransaction.add(R.id.user_center_fragmentContainer, orderHistoryFragment, OrderHistoryFragment.class.getSimpleName());
                }
                break;
            }
            case 3:{
                if(watchHistoryFragment == null){
                    watchHistoryFragment = new WatchHistoryFragment();
                }
                Fragment target = fragmentManager.findFragmentByTag(WatchHistoryFragment.class.getSimpleName());
                if(target != null){
                    fragmentTransaction.show(watchHistoryFragment);
                } else {
                    fragmentTransaction.add(R.id.user_center_fragmentContainer, watchHistoryFragment, WatchHistoryFragment.class.getSimpleName());
                }
                break;
            }
            case 4:{
                if(feedBackFragment == null){
                    feedBackFragment = new FeedBackFragment();
                }
                Fragment target = fragmentManager.findFragmentByTag(FeedBackFragment.class.getSimpleName());
                if(target != null){
                    fragmentTransaction.show(feedBackFragment);
                } else {
                    fragmentTransaction.add(R.id.user_center_fragmentContainer, feedBackFragment, FeedBackFragment.class.getSimpleName());
                }
                break;
            }
        }
        // Runs the transaction at once, so the page is in place when this returns, and does not
        // throw if the activity state has already been saved.
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    /**
     * Clears all four backgrounds (resource 0 removes the background) and then highlights one
     * button, so at most one is highlighted. Numbers 1 to 4 map to the buttons in the same order
     * switchPage uses for the pages.
     */
    public void switchButtonState(int index){
        findViewById(R.id.user_center_user).setBackgroundResource(0);
        findViewById(R.id.user_center_feedback).setBackgroundResource(0);
        findViewById(R.id.user_center_history).setBackgroundResource(0);
        findViewById(R.id.user_center_order).setBackgroundResource(0);
        switch(index){
            case 1:{
                findViewById(R.id.user_center_user).setBackgroundResource(R.drawable.user_center_button);
                break;
            }
            case 2:{
                findViewById(R.id.user_center_order).setBackgroundResource(R.drawable.user_center_button);
                break;
            }
            case 3:{
                findViewById(R.id.user_center_history).setBackgroundResource(R.drawable.user_center_button);
                break;
            }
            case 4:{
                findViewById(R.id.user_center_feedback).setBackgroundResource(R.drawable.user_center_button);
                break;
            }
        }
    }

    /**
     * Only queues hide operations on the caller's transaction; nothing changes until the caller
     * commits it.
     */
    public void hideAllFragment(FragmentTransaction fragmentTransaction){
        if(userInfoFragment != null){
            fragmentTransaction.hide(userInfoFragment);
        }
        if(orderHistoryFragment != null){
            fragmentTransaction.hide(orderHistoryFragment);
        }
        if(watchHistoryFragment != null){
            fragmentTransaction.hide(watchHistoryFragment);
        }
        if(feedBackFragment != null){
            fragmentTransaction.hide(feedBackFragment);
        }
    }

    @Override
    public void onClick(View v) {
        // Views without a tag are ignored; a tagged view must carry a numeric tag, or parseInt
        // throws NumberFormatException.
        if(v.getTag() != null) {
            int targetID = Integer.parseInt(v.getTag().toString());
            switchPage(targetID);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Untagged views are ignored, and losing focus never switches pages.
        if(v.getTag() == null){
            return;
        }
        if(hasFocus){
            // First focus gain after a pause: wait 500 ms, then refocus the button of currentIndex
            // (the first button when it is still 0). That refocus comes back here with the lock
            // cleared, and switchPage leaves the page unchanged when the button's tag equals
            // currentIndex. Example: page 3 is showing, the activity resumes and focus lands on
            // the first button; no switch happens, and 500 ms later the page 3 button takes focus.
            if(pausedLock){
                pausedLock = false;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch(currentIndex){
                            case 1:
                                findViewById(R.id.user_center_user).requestFocus();
                                break;
                            case 2:
                                findViewById(R.id.user_center_order).requestFocus();
                                break;
                            case 3:
                                findViewById(R.id.user_center_history).requestFocus();
                                break;
                            case 4:
                                findViewById(R.id.user_center_feedback).requestFocus();
                                break;
                            default:
                                findViewById(R.id.user_center_user).requestFocus();
                                break;
                        }
                    }
                }, 500);
            } else {
                int targetID = Integer.parseInt(v.getTag().toString());
                switchPage(targetID);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume to the analytics agent; onPause makes the matching call.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Arms the focus lock that onFocusChange checks on the next focus gain.
        this.pausedLock = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the "vip" key through SPHelper each time this activity is destroyed.
        SPHelper.getInstance().remove("vip");
    }
}
