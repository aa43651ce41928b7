package com.brivivan.qzf.paytypesdk.base;

import android.content.Context;

public class PayDispatcher {
    public PayListener payListener;

    public interface PayListener {
    }

    /**
     * payListener must be a PayTypeSdk.OrderPayListener, or the cast throws. Codes other than WX,
     * ZFB, ZFB_CODE, YL and SDB are ignored. A null funcCode throws from the switch.
     */
    public void dispatchResult(Context activity, String funcCode, String params) {
        if (payListener != null) {
            PayTypeSdk.OrderPayListener l = (PayTypeSdk.OrderPayListener) payListener;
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
     * msg is passed as the error code with an empty message. Nothing happens without a listener.
     */
    public void reportError(String msg) {
        if (payListener != null) {
            PayTypeSdk.OrderPayListener l = (PayTypeSdk.OrderPayListener) payListener;
            l.sdk.onReturnError(msg, "");
        }
    }
}
