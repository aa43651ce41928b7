/*
 * Runs a cashier payment. cashierPay takes the last path segment of the cashier URL as a token and
 * sends it, encrypted, to the trade-info endpoint. TradeInfoCallback reads the returned
 * function-code list and either opens a web page, finishes at once for WX, or requests prepay
 * data. PrepayCallback hands that data to the matching launcher: an intent for ZFB, the UnionPay
 * plugin for YL, SpsDock for SDB, or one of two web activities. The single shared instance keeps
 * the caller's CallBack in mCallBack until one onReturn method delivers a result and clears it,
 * and PayDispatcher reaches the same launchers through OrderPayListener.
 */
package com.brivivan.qzf.paytypesdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brivivan.qzf.paytypesdk.activity.H5KjWebActivity;
import com.brivivan.qzf.paytypesdk.activity.SandWebActivity;
import com.brivivan.qzf.paytypesdk.activity.UrlWebActivity;
import com.brivivan.qzf.paytypesdk.http.HttpCallback;
import com.brivivan.qzf.paytypesdk.http.HttpClient;
import com.brivivan.qzf.paytypesdk.http.HttpRequest;
import com.brivivan.qzf.paytypesdk.spinkit.animation.CryptoUtils;
import com.brivivan.qzf.paytypesdk.utils.LogUtils;
import com.brivivan.sandbao.spsdock.ISpsListener;
import com.brivivan.sandbao.spsdock.SpsDock;
import com.unionpay.UPPayAssistEx;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayTypeSdk {

    private static final String TAG = "PayTypeSdk";

    private static final String SDK_DATE = "20240105";
    private static final String SDK_VERSION = "1.0.0";

    /**
     * Gateway base URL, which the system property paytypesdk.baseUrl can replace; both endpoint
     * paths below are appended to it.
     */
    private static final String BASE_URL = System.getProperty("paytypesdk.baseUrl", "https://cashapi.example/gateway/trade");

    private static final String URL_TRADE_INFO = "/record/info";
    private static final String URL_TRADE_PAY = "/pay";

    private CallBack mCallBack;

    /**
     * Time in milliseconds of the last accepted cashierPay call, kept on the singleton for the
     * one-second debounce.
     */
    private long lastCallTime = 0;

    private PayTypeSdk() {
    }

    public static PayTypeSdk getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class is initialized on first access, so the JVM's class-initialization rules
     * create the instance lazily and only once.
     */
    public static class SingletonHolder {
        public static PayTypeSdk instance = new PayTypeSdk();
    }

    public interface OnPayCallBack {

        void onCallBack(String resultCode, String message);
    }

    /**
     * A null url throws inside the try and is reported as ERR_DATA.
     */
    public void cashierPay(Activity activity, String url, CallBack callBack) {
        //防止重复点击
        long current = System.currentTimeMillis();
        // Calls less than 1000 ms after the last accepted one return silently and never touch
        // callBack. For example, a call accepted at 5000 means one at 5600 is dropped and one at
        // 6000 passes.
        if(current - lastCallTime < 1000){
            return;
        }
        lastCallTime = current;
        // This replaces any pending callback, so an earlier payment that is still running then
        // reports to this caller.
        mCallBack = callBack;
        try {
            // The token is the text after the last slash, so "a/b/t9" gives "t9". With no slash,
            // lastIndexOf returns -1 and the whole url is used.
            String tokenId = url.substring(url.lastIndexOf("/") + 1);
            HashMap<String, Object> param = new HashMap<>();
            param.put("tokenId", tokenId);
            String key = CryptoUtils.generateKey();
            // The params map is encrypted with a fresh key, and that key is sent encrypted beside
            // the data under "key".
            String data = CryptoUtils.encrypt(key, param);
            if(key == null || data == null){
                onReturnError(ErrorEnum.ERR_DATA_ENCRYPT.getMsg());
                return;
            }
            JSONObject json = new JSONObject();
            json.put("data", data);
            json.put("key", CryptoUtils.encryptKey(key));
            // The request runs on the shared executor, and its reply reaches TradeInfoCallback,
            // which keeps the activity, full url and token for the next step.
            HttpClient.executor.execute(new HttpRequest(BASE_URL + URL_TRADE_INFO, json.toString(), activity, new TradeInfoCallback(this, activity, url, tokenId)));
        } catch (Exception e) {
            e.printStackTrace();
            onReturnError(ErrorEnum.ERR_DATA.getMsg(), e.getMessage());
        }
    }

    /**
     * Handles the trade-info reply and picks the launch path from funcCodeList.
     */
    private static class TradeInfoCallback implements HttpCallback {
        private final PayTypeSdk sdk;
        private final Activity activity;
        private final String url;
        private final String tokenId;

        public TradeInfoCallback(PayTypeSdk sdk, Activity activity, String url, String tokenId) {
            this.sdk = sdk;
            this.activity = activity;
            this.url = url;
            this.tokenId = tokenId;
        }

        @Override
        public void onFailure(Exception e) {
            Log.i("paytypesdk", LogUtils.lastLog = "onError:" + e.getMessage());
            sdk.onReturnError(ErrorEnum.ERR_NET_REQUEST.getMsg(), e.getMessage());
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String code = jsonObject.getString("code");
                // Only code "P00000" counts as success; any other code reports the server's msg
                // field as the error.
                if ("P00000".equals(code)) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    JSONArray funcCodeList = dataObj.getJSONArray("funcCodeList");
                    if(funcCodeList.length() == 0){
                        sdk.onReturnError(ErrorEnum.ERR_FUNC_CODE_EMPTY.getMsg());
                    }else{
                        // With several codes the choice is left to the web cashier:
                        // SandWebActivity opens with the full url and no result is reported here.
                        if(funcCodeList.length() > 1){
                            Intent intent = new Intent(activity, SandWebActivity.class);
                            intent.putExtra("url", url);
                            activity.startActivity(intent);
                        }else{
                            String funcCode = funcCodeList.getString(0);
                            if(FuncCode.WX.equals(funcCode)){
                                // WX finishes right away, passing the token as the message for the
                                // caller to use.
                                sdk.onReturnFinish(FuncCode.WX, tokenId);
                            }else if(FuncCode.KJCZ.equals(funcCode)){
                                Intent intent = new Intent(activity, SandWebActivity.class);
                                intent.putExtra("url", url);
                                activity.startActivity(intent);
                            }else {
                                // Any other single code asks the pay endpoint for prepay data,
                                // sending both the token and the chosen code.
                                HashMap<String, Object> param = new HashMap<>();
                                param.put("tokenId", tokenId);
                                param.put("funcCode", funcCode);
                                String key = CryptoUtils.generateKey();
                                String data = CryptoUtils.encrypt(key, param);
                                if(key == null || data == null){
                                    sdk.onReturnError(ErrorEnum.ERR_DATA_ENCRYPT.getMsg());
                                    return;
                                }
                                JSONObject json = new JSONObject();
                                json.put("data", data);
                                json.put("key", CryptoUtils.encryptKey(key));
                                HttpClient.executor.execute(new HttpRequest(BASE_URL + URL_TRADE_PAY, json.toString(), activity, new PrepayCallback(this, funcCode)));
                            }
                        }
                    }
                } else {
                    String msg = jsonObject.getString("msg");
                    sdk.onReturnError(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Parse failures and any other exception in this handler become ERR_DATA, carrying
                // the exception message.
                sdk.onReturnError(ErrorEnum.ERR_DATA.getMsg(), e.getMessage());
            }
        }
    }

    /**
     * Handles the pay reply, keeping the TradeInfoCallback so it can reach that callback's sdk and
     * activity.
     */
    private static class PrepayCallback implements HttpCallback {
        private final TradeInfoCallback owner;
        private final String funcCode;

        public PrepayCallback(TradeInfoCallback owner, String funcCode) {
            this.owner = owner;
            this.funcCode = funcCode;
        }

        @Override
        public void onFailure(Exception e) {
            Log.i("paytypesdk", LogUtils.lastLog = "onError:" + e.getMessage());
            owner.sdk.onReturnError(ErrorEnum.ERR_NET_REQUEST.getMsg(), e.getMessage());
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String code = jsonObject.getString("code");
                if ("P00000".equals(code)) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    String prepayData = dataObj.getString("prepayData");
                    // This first switch only filters: codes without a launcher below report
                    // ERR_FUNC_CODE_NOT_SUPPORT and stop, so the second switch needs no default.
                    switch (funcCode) {
                        //支付宝
                        case FuncCode.ZFB:
                            break;
                        //支付宝
                        case FuncCode.ZFB_CODE:
                            break;
                        //银联
                        case FuncCode.YL:
                            break;
                        //SpsDock客户端支付
                        case FuncCode.SDB:
                            break;
                        //H5快捷
                        case FuncCode.H5KJ:
                            break;
                        //在UrlWebActivity中打开
                        case FuncCode.YJKJ:
                            break;
                        default:
                            owner.sdk.onReturnError(ErrorEnum.ERR_FUNC_CODE_NOT_SUPPORT.getMsg());
                            return;
                    }
                    switch (funcCode) {
                        case FuncCode.ZFB:
                        case FuncCode.ZFB_CODE:
                            owner.sdk.aliPay(owner.activity, prepayData);
                            break;
                        case FuncCode.YL:
                            owner.sdk.unionPay(owner.activity, prepayData);
                            break;
                        case FuncCode.SDB:
                            if(prepayData.startsWith("SAND_TN")){
                                // substring(8) drops the seven-letter prefix together with the one
                                // character that follows it.
                                prepayData = prepayData.substring(8);
                            }
                            // 使用去掉SAND_TN前缀后的数据调起支付
                            owner.sdk.sandBaoPay(owner.activity, prepayData);
                            break;
                        // H5KJ opens H5KjWebActivity with the prepay data as the "data" extra,
                        // while YJKJ opens UrlWebActivity with that data as its url.
                        case FuncCode.H5KJ:
                            Intent intent = new Intent(owner.activity, H5KjWebActivity.class);
                            intent.putExtra("data", prepayData);
                            owner.activity.startActivity(intent);
                            break;
                        case FuncCode.YJKJ:
                            intent = new Intent(owner.activity, UrlWebActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", prepayData);
                            intent.putExtras(bundle);
                            owner.activity.startActivity(intent);
                            break;
                    }
                } else {
                    String msg = jsonObject.getString("msg");
                    owner.sdk.onReturnError(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                owner.sdk.onReturnError(ErrorEnum.ERR_DATA.getMsg(), e.getMessage());
            }
        }
    }

    /**
     * Parses orderInfo as an intent: URI; clearing the component and selector and adding BROWSABLE
     * makes it resolve by its action and data alone. Finish is reported as ZFB with "aliPay" as
     * soon as the activity starts, for ZFB_CODE as well, and a parse or start failure reports
     * ERR_INSTALL_ZFB.
     */
    final void aliPay(Context context, String orderInfo) {
        try {
            Intent intent = Intent.parseUri(orderInfo, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            context.startActivity(intent);
            onReturnFinish(FuncCode.ZFB, "aliPay");
        } catch (Exception e) {
            e.printStackTrace();
            onReturnError(ErrorEnum.ERR_INSTALL_ZFB.getMsg(), e.getMessage());
        }
    }

    /**
     * Only start failures are reported here; on success this method sends no result, so mCallBack
     * stays set.
     */
    final void unionPay(Context context, String orderInfo) {
        try {
            UPPayAssistEx.startPay(context, null, null, orderInfo, "00");
        } catch (Exception e) {
            e.printStackTrace();
            onReturnError(ErrorEnum.ERR_FAIL.getMsg(), e.getMessage());
        }
    }

    /**
     * The listener closes SandWebActivity when that activity is the launching context, then maps
     * resultCode to exactly one outcome.
     */
    final void sandBaoPay(Context context, String tn) {
        try {
            SpsDock spsDock = new SpsDock(context);
            spsDock.callSps(tn, new ISpsListener() {
                @Override
                public void spsReturn(String returnedTn, String resultCode) {
                    if(context instanceof SandWebActivity){
                        ((SandWebActivity)context).finish();
                    }
                    // 0000 succeeds, 0001 is a user cancel, anything else fails.
                    if ("0000".equals(resultCode)) {
                        onReturnSuccess(FuncCode.SDB);
                    } else if ("0001".equals(resultCode)) {
                        onReturnError("用户取消支付");
                    } else {
                        onReturnError("支付失败");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onReturnError(ErrorEnum.ERR_FAIL.getMsg(), e.getMessage());
        }
    }

    /**
     * All onReturn methods deliver once and clear mCallBack, so only the first result of a payment
     * reaches the caller. The one-argument onReturnError sends an empty exception.
     */
    final void onReturnError(String errorMsg) {
        if (mCallBack != null) {
            mCallBack.onError(errorMsg, "");
            mCallBack = null;
        }
    }

    public final void onReturnError(String errorMsg, String exception) {
        if (mCallBack != null) {
            mCallBack.onError(errorMsg, exception);
            mCallBack = null;
        }
    }

    public final void onReturnFinish(String serviceCode, String msg) {
        if (mCallBack != null) {
            mCallBack.onFinish(serviceCode, msg);
            mCallBack = null;
        }
    }

    public final void onReturnSuccess(String serviceCode) {
        if (mCallBack != null) {
            mCallBack.onSuccess(serviceCode);
            mCallBack = null;
        }
    }

    /**
     * Inner class that forwards PayDispatcher's listener calls to sdk; PayDispatcher casts its
     * listener to this type to reach the launchers.
     */
    public class OrderPayListener implements PayDispatcher.PayListener {
        public final PayTypeSdk sdk;

        public OrderPayListener(PayTypeSdk sdk) {
            this.sdk = sdk;
        }

        @Override
        public void onReturnError(String errorMsg, String exception) {
            sdk.onReturnError(errorMsg, exception);
        }

        @Override
        public void onReturnFinish(String serviceCode, String msg) {
            sdk.onReturnFinish(serviceCode, msg);
        }

        @Override
        public void onReturnSuccess(String serviceCode) {
            sdk.onReturnSuccess(serviceCode);
        }
    }

    /**
     * Each call returns a new wrapper bound to this instance.
     */
    public OrderPayListener getOrderPayListener() {
        return new OrderPayListener(this);
    }
}
