/*
 * Exposes cashierPay to uni-app scripts. It stores the script callback and starts MainActivity for
 * a result, with request code 111 and the url under "cashierUrl". onActivityResult then turns the
 * returned PayResultInfo into JSON for that callback, which is invoked at most once and then
 * cleared.
 */
package com.brivivan.qzf.paytypesdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.brivivan.qzf.paytypesdk.activity.MainActivity;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class SandPayTypeModule extends UniModule {

    private UniJSCallback mCallback;

    /**
     * For WX only funcCode and tokenId are sent. Otherwise resultCode is sent, plus failReason and
     * any non-empty exception whenever resultCode is not "0000".
     */
    private void returnUniApp(PayResultInfo payResultInfo) {
        JSONObject json = new JSONObject();
        json.put("funcCode", payResultInfo.getFuncCode());
        if(FuncCode.WX.equals(payResultInfo.getFuncCode())){
            json.put("tokenId", payResultInfo.getTokenId());
        }else{
            json.put("resultCode", payResultInfo.getResultCode());
            if (!"0000".equals(payResultInfo.getResultCode())) {
                json.put("failReason", payResultInfo.getFailReason());
                if (!TextUtils.isEmpty(payResultInfo.getException())) {
                    json.put("exception", payResultInfo.getException());
                }
            }
        }
        if (mCallback != null) {
            mCallback.invoke(json);
            mCallback = null;
        }
    }

    @UniJSMethod(uiThread = true)
    public void cashierPay(String url, UniJSCallback callback) {
        this.mCallback = callback;
        if (mWXSDKInstance != null) {
            // Without an Activity context nothing starts, and the stored callback stays unused.
            if (mWXSDKInstance.getContext() instanceof Activity) {
                Activity context = (Activity) mUniSDKInstance.getContext();
                Intent intent = new Intent(context, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("cashierUrl", url);
                intent.putExtras(bundle);
                context.startActivityForResult(intent, 111);
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-null data without a payResultInfo extra returns nothing and keeps the callback. Null
        // data, for any request code, sends an empty result whose funcCode, resultCode and
        // failReason are all "", because "" is not "0000".
        if (data != null) {
            switch (requestCode) {
                case 111:
                    PayResultInfo payResultInfo = (PayResultInfo) data.getSerializableExtra("payResultInfo");
                    if(payResultInfo == null){
                        return;
                    }
                    returnUniApp(payResultInfo);
                    break;
                default:
                    break;
            }
        }else{
            PayResultInfo payResultInfo = new PayResultInfo();
            returnUniApp(payResultInfo);
        }
    }
}
