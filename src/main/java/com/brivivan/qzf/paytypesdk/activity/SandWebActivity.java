/*
 * Hosts the web cashier page and turns what the page reports into native payment steps. onCreate
 * loads the "url" extra into a WebView with JavaScript on, a user-agent suffix, and a JsBridge
 * exposed as "android". The page either navigates to a closing URI or calls sdJsPassJsonToNative.
 * A closing URI sends onReturnFinish and finishes the activity. sdJsPassJsonToNative picks a
 * channel by funcCode and hands prepay data to PayDispatcher.dispatchResult, or opens
 * H5KjWebActivity or UrlWebActivity. Results for request 10 come back through onActivityResult.
 */
package com.brivivan.qzf.paytypesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brivivan.qzf.paytypesdk.R;
import com.brivivan.qzf.paytypesdk.base.ErrorEnum;
import com.brivivan.qzf.paytypesdk.base.FuncCode;
import com.brivivan.qzf.paytypesdk.base.PayDispatcher;
import com.brivivan.qzf.paytypesdk.base.PayTypeSdk;
import com.brivivan.qzf.paytypesdk.spinkit.SpinKitView;
import com.brivivan.qzf.paytypesdk.spinkit.style.Pulse;

import org.json.JSONException;
import org.json.JSONObject;

public class SandWebActivity extends Activity {

    /**
     * Created in onCreate and shared by the WebView clients, JsBridge and onActivityResult. Its
     * listener may be null, so each direct listener call is guarded.
     */
    public PayDispatcher payCallback;

    /**
     * Kept as a field so onResume and onDestroy can reach it. onDestroy nulls it after destroying
     * it.
     */
    public WebView webView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        String resultUnionPay = "";
        if (resultCode == RESULT_OK) {
            // Only request code 10 with RESULT_OK is handled. Any other pair leaves the activity
            // open with nothing reported.
            if (requestCode == 10) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    String result = extras.getString("pay_result");
                    Log.i(">", "result:" + result);
                    if (result == null) {
                        return;
                    }
                    // The result maps to a message, case ignored: success, fail, cancel, or
                    // anything else as an exception message. Only success reaches onReturnSuccess
                    // with the YL code. For example, "CANCEL" sends the user-cancelled text to
                    // onReturnError.
                    if (result.equalsIgnoreCase("success")) {
                        resultUnionPay = "支付成功";
                    } else if (result.equalsIgnoreCase("fail")) {
                        resultUnionPay = "支付失败";
                    } else if (result.equalsIgnoreCase("cancel")) {
                        resultUnionPay = "用户取消支付";
                    } else {
                        resultUnionPay = "支付异常";
                    }
                    if (result.equalsIgnoreCase("success")) {
                        if (payCallback.listener != null) {
                            payCallback.listener.onReturnSuccess(FuncCode.YL);
                        }
                    } else {
                        if (payCallback.listener != null) {
                            payCallback.listener.onReturnError(resultUnionPay, "");
                        }
                    }
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (payCallback.listener != null) {
            // Back reports a finish with empty code and token, unlike the channel activities,
            // which pass their own code.
            payCallback.listener.onReturnFinish("", "");
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setStatusBarColor(Color.WHITE);
        // The light status bar flag needs API 23. It gives dark icons on the white bar set just
        // above.
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = getWindow().getDecorView();
            int option = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
        }
        setContentView(R.layout.sand_activity_web);

        findViewById(R.id.title_ll).setVisibility(View.GONE);//隐藏标题栏
        RelativeLayout mRelativeLayout = findViewById(R.id.root_rl);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRelativeLayout.getLayoutParams();
        layoutParams.setMargins(0,-1,0,0);

        payCallback = new PayDispatcher();
        payCallback.listener = PayTypeSdk.getInstance().getOrderPayListener();
        final SpinKitView spinKit = findViewById(R.id.spin_kit);
        spinKit.setIndeterminateDrawable(new Pulse());
        String intentUrl = getIntent().getStringExtra("url");
        webView = findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();
        // 设置可与JS交互
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        // 开启 地理定位 功能
        webSettings.setGeolocationEnabled(true);
        //添加浏览器UA
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "; sandsdkpayandroid");
        JsBridge jsBridge = new JsBridge();
        // Page scripts reach JsBridge under the name android. Its @JavascriptInterface methods run
        // on a WebView background thread, not on the main thread.
        webView.addJavascriptInterface(jsBridge, "android");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // 进度达到70时隐藏loading动画
                if (progress >= 70) {
                    if (spinKit.getVisibility() == View.VISIBLE) {
                        spinKit.getIndeterminateDrawable().stop();
                        spinKit.setVisibility(View.GONE);
                    }
                }
                // A full load schedules a status bar recolour on the main looper 300 ms later,
                // replacing the white set in onCreate.
                if(progress == 100){
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getWindow().setStatusBarColor(Color.parseColor("#6F82C7"));
                        }
                    },300);
                }

            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Three cases end the page: the sandh5payres or sandcashiers scheme, or any URL
                // containing about:blank. Each sends onReturnFinish with empty arguments,
                // finishes, and returns true so the URL is never loaded. Other URLs return false.
                if ("sandh5payres".equals(uri.getScheme())) { // 结果回调
                    if (payCallback.listener != null) {
                        payCallback.listener.onReturnFinish("", "");
                    }
                } else if ("sandcashiers".equals(uri.getScheme())) {
                    if (payCallback.listener != null) {
                        payCallback.listener.onReturnFinish("", "");
                    }
                } else if (url.contains("about:blank")) {
                    if (payCallback.listener != null) {
                        payCallback.listener.onReturnFinish("", "");
                    }
                } else {
                    return false;
                }
                SandWebActivity.this.finish();
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });

        webView.loadUrl(intentUrl);

    }

    @Override
    public void onDestroy() {
        // The history and client are dropped first so no more callbacks reach this activity. The
        // view is then detached from its parent before destroy is called.
        if (webView != null) {
            webView.clearHistory();
            webView.setWebViewClient(null);
            webView.removeAllViews();
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // resumeTimers restarts JavaScript timers for every WebView in the process, while
            // onResume covers this one.
            webView.resumeTimers();
            webView.onResume();
        }
    }

    public class JsBridge {
        @JavascriptInterface
        public void closeBack() {
            payCallback.reportError(ErrorEnum.ERR_USER_BACK.getMsg());
            finish();
        }

        @JavascriptInterface
        public void sdJsPassJsonToNative(String json) {
            JSONObject obj;
            String status = "";
            String prepayData = "";
            String funcCode = "";
            try {
                obj = new JSONObject(json);
                status = obj.getString("status");
                // Any status other than success ends here. A missing key makes getString throw
                // JSONException, which lands in the catch and shows the data error toast.
                if (!"success".equals(status)) {
                    return;
                }
                funcCode = obj.getString("funcCode");
                // WX passes the whole JSON, and ZFB and ZFB_CODE pass prepayData; all three then
                // finish. YL and SDB dispatch prepayData but keep this activity open. H5KJ and
                // YJKJ open a web activity with prepayData and finish.
                switch (funcCode) {
                    case FuncCode.WX: {
                        payCallback.dispatchResult(SandWebActivity.this, funcCode, json);
                        finish();
                    }
                    break;
                    case FuncCode.ZFB:
                    case FuncCode.ZFB_CODE: {
                        prepayData = obj.getString("prepayData");
                        payCallback.dispatchResult(SandWebActivity.this, funcCode, prepayData);
                        finish();
                    }
                    break;
                    case FuncCode.YL: {
                        prepayData = obj.getString("prepayData");
                        payCallback.dispatchResult(SandWebActivity.this, funcCode, prepayData);
                    }
                    break;
                    case FuncCode.SDB: {
                        prepayData = obj.getString("prepayData");
                        // A value such as SAND_TN_123 loses its first eight characters, the
                        // seven-letter prefix plus one separator, leaving 123.
                        if (prepayData.startsWith("SAND_TN")) {
                            prepayData = prepayData.substring(8);
                        }
                        payCallback.dispatchResult(SandWebActivity.this, funcCode, prepayData);
                    }
                    break;
                    case FuncCode.H5KJ: { //快捷支付跳转H5页面
                        prepayData = obj.getString("prepayData");
                        Intent intent = new Intent(SandWebActivity.this, H5KjWebActivity.class);
                        intent.putExtra("data", prepayData);
                        startActivity(intent);
                        finish();
                    }
                    break;
                    case FuncCode.YJKJ: {
                        prepayData = obj.getString("prepayData");
                        Intent intent = new Intent(SandWebActivity.this, UrlWebActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", prepayData);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                    break;
                    // KJCZ is accepted and ignored, and the page stays open.
                    case FuncCode.KJCZ: {
                        // 不做处理
                        return;
                    }
                    default: {
                        // An unknown code only shows a toast. The listener hears nothing and the
                        // page stays open.
                        Toast.makeText(SandWebActivity.this, ErrorEnum.ERR_FUNC_CODE_NOT_SUPPORT.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(SandWebActivity.this, ErrorEnum.ERR_DATA.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
