package com.brivivan.qzf.paytypesdk.base;

import android.content.Context;

public class PayDispatcher {
    public PayListener listener;

    public interface PayListener {
        void onReturnError(String errorMsg, String exception);

        void onReturnFinish(String serviceCode, String msg);

        void onReturnSuccess(String serviceCode);
    }

    /**
     * listener must be a PayTypeSdk.OrderPayListener, or the cast throws. Codes other than WX,
     * ZFB, ZFB_CODE, YL and SDB are ignored. A null funcCode throws from the switch.
     */
    public void dispatchResult(Context activity, String funcCode, String params) {
        if (listener != null) {
            PayTypeSdk.OrderPayListener l = (PayTypeSdk.OrderPayListener) listener;
            switch (funcCode) {
                //微信支付
                case FuncCode.WX:
                    l.sdk.onReturnFinish(FuncCode.WX, params);
                    break;
                case FuncCode.ZFB:
                case FuncCode.ZFB_CODE:
                    l.sdk.aliPay(activity, params);
                    break;
                case FuncCode.YL:
                    l.sdk.unionPay(activity, params);
                    break;
                case FuncCode.SDB:
                    l.sdk.sandBaoPay(activity, params);
                    break;
            }
        }
    }

    /**
     * msg is passed as the error message with an empty exception. Nothing happens without a
     * listener.
     */
    public void reportError(String msg) {
        if (listener != null) {
            PayTypeSdk.OrderPayListener l = (PayTypeSdk.OrderPayListener) listener;
            l.sdk.onReturnError(msg, "");
        }
    }
}
