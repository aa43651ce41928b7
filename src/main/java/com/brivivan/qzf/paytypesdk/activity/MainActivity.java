/*
 * Runs a cashier payment for a caller that started this activity for a result. Each outcome
 * becomes a PayResultInfo returned under the "payResultInfo" extra. onCreate posts cashierPay with
 * the "cashierUrl" extra. The CallBack maps success to result code 0000 and an error to 0002.
 * Results from other apps arrive through onActivityResult or onNewIntent. Every path sets
 * RESULT_OK, so the outcome lives only in the PayResultInfo.
 */
package com.brivivan.qzf.paytypesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.brivivan.qzf.paytypesdk.base.CallBack;
import com.brivivan.qzf.paytypesdk.base.FuncCode;
import com.brivivan.qzf.paytypesdk.base.PayResultInfo;
import com.brivivan.qzf.paytypesdk.base.PayTypeSdk;

public class MainActivity extends Activity {
    public final static int DEFAULT_CODE = 0;
    /**
     * Set when an outcome needs no result of its own. onResume then finishes the activity when it
     * next returns to the foreground.
     */
    public Boolean payFinished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String cashierUrl = getIntent().getExtras().getString("cashierUrl");
        // Posting defers cashierPay until after onCreate has returned, so it runs on the main
        // thread once the activity is set up.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                PayTypeSdk.getInstance().cashierPay(MainActivity.this, cashierUrl, new CallBack() {
                    @Override
                    public void onSuccess(String funcCode) {
                        PayResultInfo payResultInfo = new PayResultInfo();
                        payResultInfo.setFuncCode(funcCode);
                        payResultInfo.setResultCode("0000");
                        setPayResult(RESULT_OK, payResultInfo);
                        finish();
                    }

                    @Override
                    public void onError(String errorMsg, String exception) {
                        PayResultInfo payResultInfo = new PayResultInfo();
                        payResultInfo.setResultCode("0002");
                        payResultInfo.setFailReason(errorMsg);
                        payResultInfo.setException(exception);
                        setPayResult(RESULT_OK, payResultInfo);
                        finish();
                    }

                    @Override
                    public void onFinish(String funcCode, String tokenId) {
                        // A token of "aliPay" only marks the flow as done, and the activity closes
                        // in onResume without setting a result. Any other token ends the flow now.
                        // The token is copied into the result only for the WX code.
                        if ("aliPay".equals(tokenId)) {
                            payFinished = true;
                        } else {
                            PayResultInfo payResultInfo = new PayResultInfo();
                            payResultInfo.setFuncCode(funcCode);
                            if (FuncCode.WX.equals(funcCode)) {
                                payResultInfo.setTokenId(tokenId);
                            }
                            setPayResult(RESULT_OK, payResultInfo);
                            finish();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent that carries a data URI counts as a return from the ZFB flow. It is
        // reported with the ZFB code and no result code.
        if (intent.getData() != null) {
            PayResultInfo payResultInfo = new PayResultInfo();
            payResultInfo.setFuncCode(FuncCode.ZFB);
            setPayResult(RESULT_OK, payResultInfo);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (payFinished) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent sets payFinished instead of finishing here, so the activity closes
        // in onResume.
        if (data == null) {
            payFinished = true;
            return;
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 10) {
                String result = data.getStringExtra("pay_result");
                // An empty pay_result sets no result but still finishes. Any value other than
                // "success" (case ignored), for example "fail" or "cancel", becomes 0002.
                if (!TextUtils.isEmpty(result)) {
                    PayResultInfo payResultInfo = new PayResultInfo();
                    payResultInfo.setFuncCode(FuncCode.YL);
                    if ("success".equalsIgnoreCase(result)) {
                        payResultInfo.setResultCode("0000");
                    } else {
                        payResultInfo.setResultCode("0002");
                    }
                    setPayResult(RESULT_OK, payResultInfo);
                }
                finish();
            }
        } else {
            PayResultInfo payResultInfo = new PayResultInfo();
            payResultInfo.setResultCode("0002");
            payResultInfo.setFailReason(data.getStringExtra("failReason"));
            setPayResult(RESULT_OK, payResultInfo);
            finish();
        }
    }

    public final void setPayResult(int code, PayResultInfo payResultInfo) {
        Intent intent = new Intent();
        intent.putExtra("payResultInfo", payResultInfo);
        setResult(code, intent);
    }
}
