/*
 * Payment screen: onCreate fills the labels from the order passed in EXTRA_PAY_OBJECT and keeps it
 * in a field. onResume then uses that order's id to ask PaymentService whether it is paid, so the
 * check runs again each time the screen returns to the front.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.base.BaseActivity;
import com.velrevex.iexuetang.xxmskt.pay.PaymentService;

import java.util.Locale;

/**
 * 支付页: shows the chosen package (EXTRA_PAY_OBJECT) and asks the payment service about the order
 * each time it comes to the front; paid answers 200 and closes, unpaid stays.
 */
public class WePayAliPayActivity extends BaseActivity {

    /**
     * Set in onCreate and read in onResume, which Android always calls after onCreate.
     */
    private VipActivity.VIPOrderBean order;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        order = getIntent().getParcelableExtra("EXTRA_PAY_OBJECT");
        ((TextView) findViewById(R.id.pay_name)).setText(order.getName());
        ((TextView) findViewById(R.id.pay_remark)).setText(order.getMessage());
        ((TextView) findViewById(R.id.pay_price)).setText(String.format(Locale.CHINESE, "¥ %.2f", order.getPrice()));
        ((TextView) findViewById(R.id.pay_month)).setText(String.format(Locale.CHINESE, "%d个月", order.getMonthCount()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on the first resume right after onCreate, so an order already paid closes
        // the screen at once.
        if (PaymentService.isPaid(order.getId())) {
            setResult(200);
            finish();
        } else {
            ((TextView) findViewById(R.id.pay_state)).setText("订单未支付");
        }
    }
}
