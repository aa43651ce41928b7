/*
 * Loads a web page from the "url" extra in a WebView and reports to the SDK's order listener when
 * the user leaves it. A missing or empty URL is reported as a failure with an error detail, and
 * the activity closes before any view is wired. Three exits send onReturnFinish with the YJKJ code
 * and an empty token: the header back button, the system back key, and a closing URI. onResume and
 * onDestroy keep the WebView's timers and lifetime in step with the activity.
 */
package com.brivivan.qzf.paytypesdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.brivivan.qzf.paytypesdk.R;
import com.brivivan.qzf.paytypesdk.base.ErrorEnum;
import com.brivivan.qzf.paytypesdk.base.FuncCode;
import com.brivivan.qzf.paytypesdk.base.PayDispatcher;
import com.brivivan.qzf.paytypesdk.base.PayTypeSdk;

/**
 * 网址WEB
 */

public class UrlWebActivity extends Activity {

    /**
     * Built in onCreate before the URL check, so even the empty-URL failure can reach the
     * listener. Every call on the listener is guarded against null.
     */
    public PayDispatcher payCallback;

    /**
     * Null until onCreate passes the URL check and again after onDestroy, which is why onResume
     * and onDestroy test it.
     */
    public WebView webView;

    @Override
    public void onBackPressed() {
        if (payCallback.listener != null) {
            payCallback.listener.onReturnFinish(FuncCode.YJKJ, "");
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sand_activity_web);

        String intentUrl = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intentUrl = extras.getString("url");
        }

        payCallback = new PayDispatcher();
        payCallback.listener = PayTypeSdk.getInstance().getOrderPayListener();

        // The early return skips all view setup and leaves webView null, so the lifecycle methods
        // must tolerate that.
        if (TextUtils.isEmpty(intentUrl)) {
            if (payCallback.listener != null) {
                payCallback.listener.onReturnError(ErrorEnum.ERR_FAIL.getMsg(), "URL为空");
            }
            finish();
            return;
        }

        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payCallback.listener != null) {
                    payCallback.listener.onReturnFinish(FuncCode.YJKJ, "");
                }
                finish();
            }
        });

        webView = findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();
        // 设置可与JS交互
        webSettings.setJavaScriptEnabled(true);
        //允许自动开启窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        // 开启 地理定位 功能
        webSettings.setGeolocationEnabled(true);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // These are the same three exits as the cashier page: the sandh5payres or
                // sandcashiers scheme, or a URL containing about:blank. Each reports YJKJ,
                // finishes, and returns true so the WebView never loads it. Anything else returns
                // false and loads in place.
                if ("sandh5payres".equals(uri.getScheme())) { // 结果回调
                    if (payCallback.listener != null) {
                        payCallback.listener.onReturnFinish(FuncCode.YJKJ, "");
                    }
                } else if ("sandcashiers".equals(uri.getScheme())) {
                    if (payCallback.listener != null) {
                        payCallback.listener.onReturnFinish(FuncCode.YJKJ, "");
                    }
                } else if (url.contains("about:blank")) {
                    if (payCallback.listener != null) {
                        payCallback.listener.onReturnFinish(FuncCode.YJKJ, "");
                    }
                } else {
                    return false;
                }
                UrlWebActivity.this.finish();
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
        if (webView != null) {
            // The client is cleared and the view detached from its parent before destroy, so the
            // destroyed WebView sends no further callbacks into this activity.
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
            // resumeTimers acts on every WebView in the process, not only this one.
            webView.resumeTimers();
            webView.onResume();
        }
    }
}
