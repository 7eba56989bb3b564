/*
 * Tests the VIP shop screen against the local API server. Each shop is reached as a user would
 * reach it: sign in, open the lesson browser for grade 8, click its VIP icon and start the
 * launched Intent. The tests check the packages and the service line filled in from server data;
 * the shop's reaction to a cancelled dialog, a missing service entry, no packages and a stopped
 * server; and the hand-off to the payment screen, whose result code decides whether the shop
 * closes. Server data is edited in place, so each later shop in a test sees all the earlier
 * removals.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.ScreenTestBase;
import com.velrevex.iexuetang.xxmskt.pay.PaymentService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class VipActivityTest extends ScreenTestBase {

    /** Signs in and opens the VIP shop from the lesson browser, as a user does. */
    private static VipActivity shop() throws Exception {
        signIn("1");
        SecondMainActivity second = start(new Intent(RuntimeEnvironment.getApplication(), SecondMainActivity.class).putExtra("EXTRA_GRADE_ID", "8"));
        second.findViewById(R.id.imgvVip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike the personal-center helper, this starts the shop and returns the running
        // activity.
        return start(next(second));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static VipActivity loadedShop() throws Exception {
        VipActivity shop = shop();
        // Loading is asynchronous; the test waits until both the year price and the service phone
        // have text, since both are read afterwards.
        waitUntil(() -> !text(shop, R.id.vip_shop_year_price).isEmpty() && !text(shop, R.id.vip_shop_server_phone).isEmpty());
        return shop;
    }

    @Test
    public void slotsShowThePackagesAndTheServiceLine() throws Exception {
        VipActivity shop = loadedShop();
        assertEquals("30天畅学全部课程", text(shop, R.id.vip_shop_month_info));
        assertEquals("19.9", text(shop, R.id.vip_shop_month_price));
        assertEquals("90天畅学全部课程", text(shop, R.id.vip_shop_session_info));
        assertEquals("49.9", text(shop, R.id.vip_shop_session_price));
        // The year price is expected as "158.0", keeping one decimal place.
        assertEquals("158.0", text(shop, R.id.vip_shop_year_price));
        assertEquals("客服电话: 400-800-1234", text(shop, R.id.vip_shop_server_phone));
    }

    @Test
    public void serviceLineHidesWithoutEntryAndShopClosesWhenCancelledOrWithoutPackages() throws Exception {
        VipActivity cancelled = shop();
        // Cancels the latest dialog before the data has loaded; the shop is expected to finish.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());
        // With the first service entry gone, the phone view turns INVISIBLE rather than GONE,
        // which keeps its space in the layout.
        server.data().getAsJsonArray("service_info").remove(0);
        VipActivity noService = shop();
        waitUntil(() -> noService.findViewById(R.id.vip_shop_server_phone).getVisibility() == View.INVISIBLE);
        server.data().getAsJsonArray("packages").remove(0);
        server.data().getAsJsonArray("packages").remove(0);
        // After three removals the test expects no package left for this product, so the server
        // answers with its no-package code and the shop closes.
        server.data().getAsJsonArray("packages").remove(0);
        VipActivity empty = shop();
        waitUntil(() -> empty.isFinishing());
        // Only the start of the toast is fixed; anything after it is not checked.
        assertTrue(toast().startsWith("网络数据异常 , 无法获取到套餐数据"));
        // A stopped server makes the request itself fail, which gives a different toast from the
        // data-error case.
        server.stop();
        VipActivity offline = shop();
        waitUntil(() -> offline.isFinishing());
        assertEquals("网络请求异常 , 无法获取到套餐数据", toast());
    }

    @Test
    public void tappingASlotOpensPaymentAndOnlyCode200ClosesTheShop() throws Exception {
        VipActivity shop = loadedShop();
        View year = shop.findViewById(R.id.vip_shop_year);
        year.performClick();
        // The tapped slot is disabled while its payment screen is open.
        assertFalse(year.isEnabled());
        Intent pay = next(shop);
        assertEquals(WePayAliPayActivity.class.getName(), pay.getComponent().getClassName());
        // The chosen package travels to the payment screen as a Parcelable extra under
        // EXTRA_PAY_OBJECT.
        VipActivity.VIPOrderBean order = pay.getParcelableExtra("EXTRA_PAY_OBJECT");
        assertEquals("年卡会员", order.getName());
        shadowOf(shop).receiveResult(pay, Activity.RESULT_CANCELED, null);
        assertFalse(shop.isFinishing());
        // The shop closes only on result code 200, a custom code, not on RESULT_CANCELED.
        shadowOf(shop).receiveResult(pay, 200, null);
        assertTrue(shop.isFinishing());
    }

    @Test
    public void paymentStaysUnpaidUnlessTheServiceSaysPaid() throws Exception {
        VipActivity shop = loadedShop();
        shop.findViewById(R.id.vip_shop_session).performClick();
        Intent intent = next(shop);
        Activity pay = start(intent);
        assertEquals("季卡会员", text(pay, R.id.pay_name));
        assertEquals("90天畅学全部课程", text(pay, R.id.pay_remark));
        // The price shows two decimal places: 49.9 from the package becomes "¥ 49.90".
        assertEquals("¥ 49.90", text(pay, R.id.pay_price));
        assertEquals("3个月", text(pay, R.id.pay_month));
        assertEquals("订单未支付", text(pay, R.id.pay_state));
        assertFalse(pay.isFinishing());
        // Sets PaymentService's static paid field, so a payment screen started afterwards finishes
        // at once.
        setStatic(PaymentService.class, "paid", true);
        pay = start(intent);
        assertTrue(pay.isFinishing());
        // The result code the paid screen set is fed back to the shop, which must then close.
        shadowOf(shop).receiveResult(intent, shadowOf(pay).getResultCode(), null);
        assertTrue(shop.isFinishing());
    }
}
