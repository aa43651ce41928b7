/*
 * Opens an external app from the payment URI in the "url" extra, then closes itself. A
 * PayDispatcher is wired to the SDK-wide order listener. A missing extras bundle is reported as a
 * data error and ends the activity at once. Otherwise the URI is parsed and launched 500 ms later.
 */
package com.brivivan.qzf.paytypesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.brivivan.qzf.paytypesdk.base.ErrorEnum;
import com.brivivan.qzf.paytypesdk.base.PayDispatcher;
import com.brivivan.qzf.paytypesdk.base.PayTypeSdk;

public class AliPayActivity extends Activity {

    public PayDispatcher payCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        payCallback = new PayDispatcher();
        payCallback.listener = PayTypeSdk.getInstance().getOrderPayListener();

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            payCallback.reportError(ErrorEnum.ERR_DATA.getMsg());
            finish();
            return;
        }

        final String url = extras.getString("url");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector and adding the BROWSABLE category means
                    // the parsed URI can only reach activities that accept browsable intents,
                    // never a component named inside the URI.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (payCallback.listener != null) {
                        payCallback.listener.onReturnError(ErrorEnum.ERR_INSTALL_ZFB.getMsg(), e.getMessage());
                    }
                } finally {
                    // finally runs after both a launch and a failure, so this activity always
                    // closes after one attempt.
                    finish();
                }
            }
        }, 500);
    }
}
