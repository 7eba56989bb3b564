/*
 * Stand-in for the WeChat Pay / Alipay billing service, which is not rebuilt here: it takes no
 * payment, so every order is answered unpaid. Nothing in the app sets paid; only test code does.
 */
package com.velrevex.iexuetang.xxmskt.pay;

public final class PaymentService {

    private static boolean paid;

    public static boolean isPaid(String productId) {
        return paid;
    }
}
