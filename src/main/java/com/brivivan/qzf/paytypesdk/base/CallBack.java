/*
 * Receives one payment outcome: success with a function code, finish with extra data, or an error.
 */
package com.brivivan.qzf.paytypesdk.base;

public interface CallBack {
    // serviceCode 支付方式的功能码（见FuncCode）
    void onSuccess(String serviceCode);

    // serviceCode 支付方式的功能码，msg 附加信息（如tokenId）
    void onFinish(String serviceCode, String msg);

    void onError(String errorMsg, String exception);
}
