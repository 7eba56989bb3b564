/*
 * Two-button confirm screen: the confirm button sets RESULT_OK before closing, while the cancel
 * button closes without setting one, so the caller receives the default RESULT_CANCELED.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.base.BaseActivity;

/**
 * 退出确认: confirm answers RESULT_OK, cancel closes with no answer.
 */
public class ExitConfirmActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_confirm);
        findViewById(R.id.exit_confirm_ok).setOnClickListener(this);
        findViewById(R.id.exit_confirm_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exit_confirm_ok) {
            setResult(RESULT_OK);
        }
        // Both buttons close the screen; only the result differs.
        finish();
    }
}
