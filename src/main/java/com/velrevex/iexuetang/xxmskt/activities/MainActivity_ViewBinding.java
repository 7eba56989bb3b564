/*
 * Wires MainActivity's ButterKnife bindings. The constructor looks up the focus frame and eleven
 * clickable views in source, stores each view, and forwards its clicks to one of the activity's
 * three click handlers. unbind reverses this: it clears the frame field, detaches every listener,
 * and drops the stored views and the target, so later clicks no longer reach the activity. The
 * constructor is marked to run on the UI thread, and a second unbind throws.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.open.androidtvwidget.view.MainUpView;
import com.velrevex.iexuetang.xxmskt.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  /**
   * Set from construction until unbind; null means the bindings have been cleared.
   */
  protected T target;

  /**
   * Each clickable view is kept so that unbind can remove its listener.
   */
  private View mainClass1View;
  private View mainClass2View;
  private View mainClass3View;
  private View mainClass4View;
  private View mainClass5View;
  private View mainClass6View;
  private View mainHot1View;
  private View mainHot2View;
  private View mainAdView;
  private View mainVipCenterView;
  private View mainUserCenterView;

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not a MainUpView; the
    // quoted text names the field in that error.
    target.focusAnimView = Utils.findRequiredViewAsType(source, R.id.focusAnim, "field 'focusAnimView'", MainUpView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.main_class_1, "method 'classLessionOnClick'");
    mainClass1View = view;
    // DebouncingOnClickListener filters rapid repeat clicks before calling doClick, which hands
    // the clicked view to the activity's handler so the handler can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.classLessionOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_class_2, "method 'classLessionOnClick'");
    mainClass2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.classLessionOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_class_3, "method 'classLessionOnClick'");
    mainClass3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.classLessionOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_class_4, "method 'classLessionOnClick'");
    mainClass4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.classLessionOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_class_5, "method 'classLessionOnClick'");
    mainClass5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.classLessionOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_class_6, "method 'classLessionOnClick'");
    mainClass6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.classLessionOnClick(p0);
      }
    });
    // Both hot tiles go to hotLessionOnClick, which picks the topic id from the view id.
    view = Utils.findRequiredView(source, R.id.main_hot_1, "method 'hotLessionOnClick'");
    mainHot1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hotLessionOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_hot_2, "method 'hotLessionOnClick'");
    mainHot2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hotLessionOnClick(p0);
      }
    });
    // The ad, VIP and user center views share otherOnClick.
    view = Utils.findRequiredView(source, R.id.main_ad, "method 'otherOnClick'");
    mainAdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.otherOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_vip_center, "method 'otherOnClick'");
    mainVipCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.otherOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_user_center, "method 'otherOnClick'");
    mainUserCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.otherOnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.focusAnimView = null;

    // Removing the listeners drops their hold on target, so these views no longer keep the
    // activity reachable.
    mainClass1View.setOnClickListener(null);
    mainClass1View = null;
    mainClass2View.setOnClickListener(null);
    mainClass2View = null;
    mainClass3View.setOnClickListener(null);
    mainClass3View = null;
    mainClass4View.setOnClickListener(null);
    mainClass4View = null;
    mainClass5View.setOnClickListener(null);
    mainClass5View = null;
    mainClass6View.setOnClickListener(null);
    mainClass6View = null;
    mainHot1View.setOnClickListener(null);
    mainHot1View = null;
    mainHot2View.setOnClickListener(null);
    mainHot2View = null;
    mainAdView.setOnClickListener(null);
    mainAdView = null;
    mainVipCenterView.setOnClickListener(null);
    mainVipCenterView = null;
    mainUserCenterView.setOnClickListener(null);
    mainUserCenterView = null;

    this.target = null;
  }
}
