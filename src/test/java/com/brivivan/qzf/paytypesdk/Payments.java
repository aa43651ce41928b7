/*
 * Shared base for the payment tests: one local gateway server per JVM, opened when the class loads
 * and reached through the paytypesdk.baseUrl property. Helpers start a payment, open a page, reach
 * its WebView, drain the main looper and compare the page's answer.
 */
package com.brivivan.qzf.paytypesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.brivivan.qzf.paytypesdk.activity.SandWebActivity;
import com.brivivan.sandbao.spsdock.SpsDock;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import gateway.CashierGateway;
import host.CashierStart;

/**
 * Payments from SandPayTypeModule.cashierPay, as the start runs them, against the gateway
 * stand-in on a port of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Payments {
    static final String TRADES = "stubs/trades.json";

    static HttpServer gateway;

    static {
        try {
            // Port 0 lets the OS pick a free port; the property below reads that port back, so the
            // URL always matches the running server.
            gateway = CashierGateway.start(0, TRADES);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("paytypesdk.baseUrl", "http://127.0.0.1:" + gateway.getAddress().getPort() + "/gateway/trade");
    }

    @After
    public void unpaid() {
        // Resets the SpsDock answer after every test, so a test that set "0000" cannot turn a
        // later test's payment into a success.
        SpsDock.setAnswer("0002");
    }

    static CashierStart pay(String tokenId) throws InterruptedException {
        return CashierStart.pay("https://cashier.example/pay/" + tokenId);
    }

    // The web cashier of a payment whose callback waits.
    static SandWebActivity cashier(CashierStart host) throws InterruptedException {
        return open(SandWebActivity.class, host.await());
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.webview);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertPage(String expected, CashierStart host) {
        // Both sides are parsed as JSON objects, so key order is ignored, but a missing or extra
        // key fails.
        assertEquals(JSONObject.parseObject(expected), host.result());
    }
}
