/*
 * Success-path tests, one per payment route. Each calls pay with a trade token the local gateway
 * knows and waits for MainActivity to close or start something. It then checks the started intent,
 * the page that opened and the JSON answer the page receives.
 */
package com.brivivan.qzf.paytypesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brivivan.qzf.paytypesdk.activity.AliPayActivity;
import com.brivivan.qzf.paytypesdk.activity.H5KjWebActivity;
import com.brivivan.qzf.paytypesdk.activity.SandWebActivity;
import com.brivivan.qzf.paytypesdk.activity.UrlWebActivity;
import com.brivivan.sandbao.spsdock.SpsDock;
import com.unionpay.UPPayAssistEx;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import host.CashierStart;

/**
 * Each job of the plug-in, from cashierPay to what the page gets or what is opened.
 */
public class JobsTest extends Payments {

    @Test
    public void weChatHandsBackTheTokenId() throws Exception {
        CashierStart host = pay("T_WX");
        // Null from await means MainActivity closed without starting anything; the tokenId in the
        // answer equals the token in the URL.
        assertNull(host.await());
        assertPage("{\"funcCode\":\"02010005\",\"tokenId\":\"T_WX\"}", host);
    }

    @Test
    public void alipayStartsTheIntentAsABrowserLinkThenGivesTheEmptyResult() throws Exception {
        CashierStart host = pay("T_ZFB");
        Intent started = host.await();
        assertEquals("alipays://pay?tradeNo=T_ZFB", started.getDataString());
        // Browsable with no component or selector, the intent resolves like a clicked link instead
        // of targeting one app.
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(started.getComponent());
        assertNull(started.getSelector());
        // Pausing and resuming MainActivity plays the user coming back from the wallet; that
        // return closes it with an all-empty answer.
        host.main.pause().resume();
        assertTrue(host.main.get().isFinishing());
        assertPage("{\"funcCode\":\"\",\"resultCode\":\"\",\"failReason\":\"\"}", host);
    }

    @Test
    public void unionPayStartsTheAppWithTheTnAndTakesItsAnswer() throws Exception {
        CashierStart host = pay("T_YL");
        Intent started = host.await();
        assertEquals(UPPayAssistEx.ACTION_PAY, started.getAction());
        assertEquals("TN_YL_0001", started.getStringExtra("tn"));
        // Delivers a reply as if the UnionPay app had returned pay_result "success", which becomes
        // resultCode 0000.
        shadowOf(host.main.get()).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        assertPage("{\"funcCode\":\"02030001\",\"resultCode\":\"0000\"}", host);
    }

    @Test
    public void sandBaoGetsTheTnWithoutItsPrefix() throws Exception {
        SpsDock.setAnswer("0000");
        CashierStart host = pay("T_SDB");
        // The tn arrives with its prefix removed, the same way the bridge turns "SAND_TN:SDB_WEB"
        // into "SDB_WEB" in BranchesTest.
        assertEquals("SDB_0001", host.await().getStringExtra("tn"));
        assertPage("{\"funcCode\":\"02040001\",\"resultCode\":\"0000\"}", host);
    }

    @Test
    public void h5QuickPayShowsTheHtmlUntilBack() throws Exception {
        CashierStart host = pay("T_H5KJ");
        Intent started = host.await();
        H5KjWebActivity page = open(H5KjWebActivity.class, started);
        ShadowWebView web = shadowOf(webView(page));
        assertEquals("<html><body><a href=\"sandh5payres://done\">完成</a></body></html>", web.getLastLoadDataWithBaseURL().data);
        // Unlike the web cashier, whose title bar is GONE, this page shows its title bar, and its
        // back button closes the page.
        assertEquals(View.VISIBLE, page.findViewById(R.id.title_ll).getVisibility());
        page.findViewById(R.id.btn_back).performClick();
        assertTrue(page.isFinishing());
        assertPage("{\"funcCode\":\"06030001\",\"resultCode\":\"\",\"failReason\":\"\"}", host);
    }

    @Test
    public void urlPageOpensTheUrlUntilTheCashierScheme() throws Exception {
        CashierStart host = pay("T_YJKJ");
        UrlWebActivity page = open(UrlWebActivity.class, host.await());
        ShadowWebView web = shadowOf(webView(page));
        assertEquals("http://127.0.0.1/quickpay/T_YJKJ", web.getLastLoadedUrl());
        // True means the page handled the scheme itself; doing so also closes the payment with
        // funcCode 05030001.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView(page), "sandcashiers://close"));
        assertPage("{\"funcCode\":\"05030001\",\"resultCode\":\"\",\"failReason\":\"\"}", host);
    }

    @Test
    public void severalCodesOpenTheWebCashierWithItsBridge() throws Exception {
        CashierStart host = pay("T_MULTI");
        Intent started = host.await();
        assertEquals(SandWebActivity.class.getName(), started.getComponent().getClassName());
        SandWebActivity cashier = open(SandWebActivity.class, started);
        ShadowWebView web = shadowOf(webView(cashier));
        assertEquals("https://cashier.example/pay/T_MULTI", web.getLastLoadedUrl());
        // The user agent keeps the WebView default and only gains the "; sandsdkpayandroid"
        // suffix.
        assertTrue(webView(cashier).getSettings().getUserAgentString().endsWith("; sandsdkpayandroid"));
        assertEquals(View.GONE, cashier.findViewById(R.id.title_ll).getVisibility());
        SandWebActivity.JsBridge bridge = (SandWebActivity.JsBridge) web.getJavascriptInterface("android");
        bridge.sdJsPassJsonToNative("{\"status\":\"success\",\"funcCode\":\"02030001\",\"prepayData\":\"TN_WEB\"}");
        // The bridge starts the UnionPay app for a result, carrying prepayData as tn.
        Intent unionPay = shadowOf(cashier).getNextStartedActivityForResult().intent;
        assertEquals("TN_WEB", unionPay.getStringExtra("tn"));
        shadowOf(cashier).receiveResult(unionPay, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        // Idling lets the tasks queued by the result run before the answer is read.
        idle();
        assertPage("{\"funcCode\":\"02030001\",\"resultCode\":\"0000\"}", host);
    }

    @Test
    public void kjczAloneOpensTheWebCashier() throws Exception {
        CashierStart host = pay("T_KJCZ");
        Intent started = host.await();
        assertEquals(SandWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://cashier.example/pay/T_KJCZ", started.getStringExtra("url"));
    }

    @Test
    public void aGatewayErrorGivesItsMessage() throws Exception {
        CashierStart host = pay("T_UNKNOWN");
        assertNull(host.await());
        // The gateway's own message is passed through as failReason instead of an ErrorEnum text.
        assertPage("{\"funcCode\":\"\",\"resultCode\":\"0002\",\"failReason\":\"订单不存在\"}", host);
    }

    @Test
    public void aliPayActivityStartsItsUrlAfterHalfASecond() {
        ActivityController<AliPayActivity> controller = Robolectric.buildActivity(AliPayActivity.class,
                new Intent().putExtra("url", "intent://pay#Intent;scheme=alipays;component=com.example.wallet/.Pay;end")).setup();
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());
        // Nothing starts before 500 ms of main-looper time pass. Then the intent URI is started
        // with the component it named removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("alipays://pay", started.getDataString());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(started.getComponent());
        assertTrue(controller.get().isFinishing());
    }
}
