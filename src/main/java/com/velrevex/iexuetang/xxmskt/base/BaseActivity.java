/*
 * Common base for the app's screens: each instance is added to the ActivityManager list in
 * onCreate and taken out in onDestroy, after its waiting dialog is dismissed. It also offers
 * toasts posted to the UI thread, images loaded from a file or a resource, one waiting dialog at a
 * time, and the isTV resource flag.
 */
package com.velrevex.iexuetang.xxmskt.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.utils.ActivityManager;

import java.io.File;

/**
 * Base of every screen: registers it with ActivityManager and offers toasts, images and a waiting
 * dialog.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * At most one dialog is kept; showWaitingDialog dismisses the old one before replacing it.
     */
    private ProgressDialog waitingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes away, since a dialog still showing when its activity is
        // destroyed leaks that window.
        dismissWaitingDialog();
        ActivityManager.getInstance().remove(this);
        super.onDestroy();
    }

    /**
     * May be called from any thread.
     */
    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the application context so the queued toast does not hold on to the
                // activity.
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Decodes the file at once, so the image is held before anything may rewrite the file.
     */
    public void showImage(File file, ImageView imageView) {
        // decodeFile returns null for a missing or unreadable file, which leaves the view with no
        // image.
        imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
    }

    public void showImage(int resId, ImageView imageView) {
        // Glide loads in the background and ties the request to this activity's lifecycle.
        Glide.with(this).load(resId).into(imageView);
    }

    public void showWaitingDialog(String message, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        dismissWaitingDialog();
        waitingDialog = new ProgressDialog(this);
        waitingDialog.setMessage(message);
        waitingDialog.setCancelable(cancelable);
        waitingDialog.setOnCancelListener(cancelListener);
        waitingDialog.show();
    }

    public void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    public boolean isTVMode() {
        // Reads the isTV boolean resource on each call.
        return getResources().getBoolean(R.bool.isTV);
    }
}
