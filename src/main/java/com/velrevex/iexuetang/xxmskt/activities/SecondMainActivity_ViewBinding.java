/*
 * Wires SecondMainActivity's annotated fields and handlers. The constructor looks up each required
 * view in source and casts it into the matching target field. For the four tabs and two image
 * buttons it also installs a click listener that calls onClickCallBack and a focus listener that
 * calls onFocusChange. Those six views are kept in private fields so unbind can detach their
 * listeners after nulling the target's fields, then drop the target; a second unbind throws.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.views.FocusAnimImageView;

public class SecondMainActivity_ViewBinding<T extends SecondMainActivity> implements Unbinder {
  /**
   * Set to null at the end of unbind, which the check at the start of unbind relies on.
   */
  protected T target;

  /**
   * Kept apart from the target's fields because unbind nulls those first, yet still needs these
   * views to remove their listeners.
   */
  private View imgvVipView;
  private View imgvPersonalCenterView;

  private View tvChineseView;
  private View tvEnglishView;
  private View tvMathematicsView;
  private View tvScienceView;
  @UiThread
  public SecondMainActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The description string names the field in the error ButterKnife raises if the id is missing
    // or the view has the wrong type.
    target.mRlvLessions = Utils.findRequiredViewAsType(source, R.id.rlvLessions, "field 'mRlvLessions'", RecyclerViewTV.class);
    target.focusAnimView = Utils.findRequiredViewAsType(source, R.id.focusAnim, "field 'focusAnimView'", MainUpView.class);

    View view;
    // Lookup and cast are separate steps so the same View can also receive listeners, and both
    // steps report the same field on failure.
    view = Utils.findRequiredView(source, R.id.imgvVip, "field 'mImgvVip', method 'onClickCallBack', and method 'onFocusChange'");
    target.mImgvVip = Utils.castView(view, R.id.imgvVip, "field 'mImgvVip'", FocusAnimImageView.class);
    imgvVipView = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself through a posted
    // callback, then forwards the accepted click to doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCallBack(p0);
      }
    });
    // Both gaining and losing focus reach onFocusChange, which branches on the view id.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgvPersonalCenter, "field 'mImgvPersonalCenter', method 'onClickCallBack', and method 'onFocusChange'");
    target.mImgvPersonalCenter = Utils.castView(view, R.id.imgvPersonalCenter, "field 'mImgvPersonalCenter'", FocusAnimImageView.class);
    imgvPersonalCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCallBack(p0);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });


    // The tabs get the same pair of listeners, so one handler method serves all six views and
    // tells them apart by getId().
    view = Utils.findRequiredView(source, R.id.tvChinese, "field 'tvChinese', method 'onClickCallBack', and method 'onFocusChange'");
    target.tvChinese = Utils.castView(view, R.id.tvChinese, "field 'tvChinese'", TextView.class);
    tvChineseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCallBack(p0);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });

    view = Utils.findRequiredView(source, R.id.tvEnglish, "field 'tvEnglish', method 'onClickCallBack', and method 'onFocusChange'");
    target.tvEnglish = Utils.castView(view, R.id.tvEnglish, "field 'tvEnglish'", TextView.class);
    tvEnglishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCallBack(p0);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });

    view = Utils.findRequiredView(source, R.id.tvMathematics, "field 'tvMathematics', method 'onClickCallBack', and method 'onFocusChange'");
    target.tvMathematics = Utils.castView(view, R.id.tvMathematics, "field 'tvMathematics'", TextView.class);
    tvMathematicsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCallBack(p0);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });

    view = Utils.findRequiredView(source, R.id.tvScience, "field 'tvScience', method 'onClickCallBack', and method 'onFocusChange'");
    target.tvScience = Utils.castView(view, R.id.tvScience, "field 'tvScience'", TextView.class);
    tvScienceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCallBack(p0);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });

    // The logo gets no listeners, so no view reference is kept for unbind.
    target.main_class_logo = Utils.findRequiredViewAsType(source, R.id.main_class_logo, "field 'main_class_logo'", ImageView.class);
  }

  @CallSuper @Override
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice, because the target is nulled at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRlvLessions = null;
    target.focusAnimView = null;
    target.mImgvVip = null;
    target.mImgvPersonalCenter = null;

    target.tvChinese = null;
    target.tvEnglish = null;
    target.tvMathematics = null;
    target.tvScience = null;
    target.main_class_logo = null;

    // Removing the listeners stops later clicks or focus changes from calling into the activity
    // after its fields were cleared.
    imgvVipView.setOnClickListener(null);
    imgvVipView.setOnFocusChangeListener(null);
    imgvVipView = null;

    imgvPersonalCenterView.setOnClickListener(null);
    imgvPersonalCenterView.setOnFocusChangeListener(null);
    imgvPersonalCenterView = null;

    tvChineseView.setOnClickListener(null);
    tvChineseView.setOnFocusChangeListener(null);
    tvChineseView = null;

    tvEnglishView.setOnClickListener(null);
    tvEnglishView.setOnFocusChangeListener(null);
    tvEnglishView = null;

    tvMathematicsView.setOnClickListener(null);
    tvMathematicsView.setOnFocusChangeListener(null);
    tvMathematicsView = null;

    tvScienceView.setOnClickListener(null);
    tvScienceView.setOnFocusChangeListener(null);
    tvScienceView = null;

    this.target = null;
  }
}
