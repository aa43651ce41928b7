/*
 * Fixed failure texts: getMsg returns each constant's Chinese text unchanged, and BranchesTest
 * compares these exact strings in the page's failReason, so editing one breaks those tests.
 */
package com.brivivan.qzf.paytypesdk.base;

/**
 * Messages handed back as failReason.
 */
public enum ErrorEnum {
    ERR_DATA("数据异常"),
    ERR_DATA_ENCRYPT("数据加密失败"),
    ERR_NET_REQUEST("网络请求失败"),
    ERR_FUNC_CODE_EMPTY("支付方式为空"),
    ERR_FUNC_CODE_NOT_SUPPORT("不支持的支付方式"),
    ERR_INSTALL_ZFB("未安装支付宝"),
    ERR_USER_BACK("用户取消支付，返回"),
    ERR_FAIL("调起支付失败");

    private final String msg;

    ErrorEnum(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
