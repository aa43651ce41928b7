/*
 * Shows payment page HTML in a WebView and reports the end of the flow to the SDK's order
 * listener. The HTML comes from the "data" extra and is loaded as a document string, not fetched
 * as an address. Three exits send onReturnFinish with the H5KJ code and an empty token: the header
 * back button, the system back key, and navigation to a sandh5payres URI. The button and the URI
 * exit finish the activity themselves, while system back closes through super. A pulse spinner
 * covers the page until loading passes 70 percent.
 */
package com.brivivan.qzf.paytypesdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivivan.qzf.paytypesdk.R;
import com.brivivan.qzf.paytypesdk.base.FuncCode;
import com.brivivan.qzf.paytypesdk.base.PayDispatcher;
import com.brivivan.qzf.paytypesdk.base.PayTypeSdk;
import com.brivivan.qzf.paytypesdk.spinkit.SpinKitView;
import com.brivivan.qzf.paytypesdk.spinkit.style.Pulse;

/**
 * 快捷支付WEB
 */

public class H5KjWebActivity extends Activity {

    /**
     * Built in onCreate with the listener from the PayTypeSdk singleton. Every report here goes to
     * that listener and is skipped when it is null.
     */
    public PayDispatcher payCallback;

    @Override
    public void onBackPressed() {
        if (payCallback.listener != null) {
            payCallback.listener.onReturnFinish(FuncCode.H5KJ, "");
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sand_activity_web);

        payCallback = new PayDispatcher();
        payCallback.listener = PayTypeSdk.getInstance().getOrderPayListener();

        TextView mTvHead = findViewById(R.id.tv_head);
        // The header text is emptied so no title shows above the page.
        mTvHead.setText("");
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payCallback.listener != null) {
                    payCallback.listener.onReturnFinish(FuncCode.H5KJ, "");
                }
                finish();
            }
        });

        final SpinKitView spinKit = findViewById(R.id.spin_kit);
        spinKit.setIndeterminateDrawable(new Pulse());

        String intentUrl = getIntent().getStringExtra("data");
        WebView mWebView = findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        // 设置可与JS交互
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        // 开启 地理定位 功能
        webSettings.setGeolocationEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 进度超过70时隐藏loading动画
                if (newProgress > 70) {
                    // Progress passes 70 several times during a load. The visibility check makes
                    // the stop and hide run only once.
                    if (spinKit.getVisibility() == View.VISIBLE) {
                        spinKit.getIndeterminateDrawable().stop();
                        spinKit.setVisibility(View.GONE);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Only the sandh5payres scheme is intercepted. Returning true keeps the WebView
                // from loading it, while every other URL returns false and loads in place.
                if ("sandh5payres".equals(uri.getScheme())) { // 结果回调
                    if (payCallback.listener != null) {
                        payCallback.listener.onReturnFinish(FuncCode.H5KJ, "");
                    }
                    H5KjWebActivity.this.finish();
                    return true;
                }
                return false;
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

        // intentUrl holds HTML markup despite its name, so it is loaded as data with a text/html
        // MIME type and UTF-8 encoding.
        mWebView.loadDataWithBaseURL(null, intentUrl, "text/html", "UTF-8", null);
    }
}
