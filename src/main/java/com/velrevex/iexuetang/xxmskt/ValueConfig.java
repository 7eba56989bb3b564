package com.velrevex.iexuetang.xxmskt;

/**
 * 产品配置: the values this build of the app ships with.
 */
public final class ValueConfig {

    /** 产品ID */
    private static String productID = "18";
    /** 渠道ID, "2" shows the channel overlay on the splash */
    private static String channelID = "1";
    /** 支付方式, "1" opens the payment screen */
    private static String paymentType = "1";
    /** 年级ID, "8" to "13", opened at start */
    private static String nianJiID = "8";

    public static String getProductID() {
        return productID;
    }

    public static String getChannelID() {
        return channelID;
    }

    public static String getPaymentType() {
        return paymentType;
    }

    public static String getNianJiID() {
        return nianJiID;
    }
}
