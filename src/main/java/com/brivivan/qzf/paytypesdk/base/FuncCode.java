/*
 * Function-code constants naming each payment channel; the SDK compares server-supplied codes
 * against them to choose how a payment is launched.
 */
package com.brivivan.qzf.paytypesdk.base;

public class FuncCode {
    //微信支付
    public final static String WX = "02010005";

    //支付宝
    public final static String ZFB = "02020004";

    //支付宝
    public final static String ZFB_CODE = "02020006";

    //银联
    public final static String YL = "02030001";

    //通过SpsDock客户端支付
    public final static String SDB = "02040001";

    //h5快捷
    public final static String H5KJ = "06030001";

    //快捷充值
    public final static String KJCZ = "06030003";

    //在UrlWebActivity中打开
    public final static String YJKJ = "05030001";
}
