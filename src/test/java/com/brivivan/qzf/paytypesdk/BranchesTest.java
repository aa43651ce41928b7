/*
 * Edge and failure tests: the non-success answers of each result route, every way a page closes,
 * and how the JavaScript bridge dispatches by funcCode and status. Also the ErrorEnum texts for
 * bad trades, an unreachable gateway and a missing intent extra. Helpers build the expected
 * answers and drive a page's WebViewClient directly.
 */
package com.brivivan.qzf.paytypesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.brivivan.qzf.paytypesdk.activity.AliPayActivity;
import com.brivivan.qzf.paytypesdk.activity.H5KjWebActivity;
import com.brivivan.qzf.paytypesdk.activity.SandWebActivity;
import com.brivivan.qzf.paytypesdk.activity.UrlWebActivity;
import com.brivivan.qzf.paytypesdk.base.CallBack;
import com.brivivan.qzf.paytypesdk.base.PayTypeSdk;
import com.brivivan.sandbao.spsdock.SpsDock;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import gateway.CashierGateway;
import host.CashierStart;

/**
 * The rules, branches and error paths that the jobs rest on.
 */
public class BranchesTest extends Payments {

    /**
     * The answer when a page closes without any payment result: all three fields are empty.
     */
    private static final String EMPTY_FINISH = "{\"funcCode\":\"\",\"resultCode\":\"\",\"failReason\":\"\"}";

    private static SandWebActivity.JsBridge bridge(SandWebActivity cashier) {
        // The bridge is the object the cashier registered as the JavaScript interface "android".
        return (SandWebActivity.JsBridge) shadowOf(webView(cashier)).getJavascriptInterface("android");
    }

    private static boolean follow(Activity page, String url) {
        WebView webView = webView(page);
        // Calls the page's WebViewClient directly. True means the page took over the URL instead
        // of letting the WebView load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private static String error(String failReason) {
        // Failure answer with an empty funcCode and resultCode 0002, e.g. error("支付失败") gives
        // {"funcCode":"","resultCode":"0002","failReason":"支付失败"}.
        return "{\"funcCode\":\"\",\"resultCode\":\"0002\",\"failReason\":\"" + failReason + "\"}";
    }

    @Test
    public void mainActivityTakesUnionPaysFailAndNonOkAnswers() throws Exception {
        CashierStart host = pay("T_YL");
        host.await();
        // Request code 10 with RESULT_OK and pay_result "fail" keeps the UnionPay funcCode and
        // sets resultCode 0002 with an empty failReason.
        host.main.get().onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
        assertPage("{\"funcCode\":\"02030001\",\"resultCode\":\"0002\",\"failReason\":\"\"}", host);

        host = pay("T_YL");
        host.await();
        // A non-OK result code instead passes the intent's failReason text through, with an empty
        // funcCode.
        host.main.get().onActivityResult(10, Activity.RESULT_CANCELED, new Intent().putExtra("failReason", "银联未完成"));
        assertPage(error("银联未完成"), host);
    }

    @Test
    public void webCashierTellsUnionPaysAnswersInChinese() throws Exception {
        // Each pair is the pay_result the cashier receives and the failReason the page must get
        // for it.
        String[][] answers = {{"fail", "支付失败"}, {"cancel", "用户取消支付"}, {"timeout", "支付异常"}};
        for (String[] answer : answers) {
            CashierStart host = pay("T_MULTI");
            SandWebActivity cashier = cashier(host);
            cashier.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", answer[0]));
            assertTrue(cashier.isFinishing());
            assertPage(error(answer[1]), host);
        }
    }

    @Test
    public void sandBaoCancelAndFailure() throws Exception {
        // SpsDock answers 0001 and 0002 map to the cancel and failure texts; the @After in
        // Payments sets 0002 again.
        SpsDock.setAnswer("0001");
        CashierStart host = pay("T_SDB");
        host.await();
        assertPage(error("用户取消支付"), host);

        SpsDock.setAnswer("0002");
        host = pay("T_SDB");
        host.await();
        assertPage(error("支付失败"), host);
    }

    @Test
    public void bridgeDispatchesWeChatAlipayAndSandBao() throws Exception {
        String weChat = "{\"status\":\"success\",\"funcCode\":\"02010005\"}";
        CashierStart host = pay("T_MULTI");
        bridge(cashier(host)).sdJsPassJsonToNative(weChat);
        // The whole JSON string given to the bridge comes back as tokenId, not any single field of
        // it.
        assertEquals(weChat, ((com.alibaba.fastjson.JSONObject) host.result()).getString("tokenId"));

        host = pay("T_MULTI");
        SandWebActivity cashier = cashier(host);
        bridge(cashier).sdJsPassJsonToNative("{\"status\":\"success\",\"funcCode\":\"02020006\",\"prepayData\":\"intent://pay#Intent;scheme=alipays;end\"}");
        Intent alipay = shadowOf(cashier).getNextStartedActivity();
        // The intent URI in prepayData is rewritten to a plain alipays link. The cashier closes at
        // once, and the empty answer only comes after MainActivity resumes.
        assertEquals("alipays://pay", alipay.getDataString());
        assertTrue(cashier.isFinishing());
        host.main.pause().resume();
        assertPage(EMPTY_FINISH, host);

        SpsDock.setAnswer("0000");
        host = pay("T_MULTI");
        cashier = cashier(host);
        bridge(cashier).sdJsPassJsonToNative("{\"status\":\"success\",\"funcCode\":\"02040001\",\"prepayData\":\"SAND_TN:SDB_WEB\"}");
        assertEquals("SDB_WEB", shadowOf(cashier).getNextStartedActivity().getStringExtra("tn"));
        assertTrue(cashier.isFinishing());
        // "SAND_TN:" is stripped from prepayData. With SpsDock answering 0000, the page gets
        // funcCode 02040001 with resultCode 0000.
        assertPage("{\"funcCode\":\"02040001\",\"resultCode\":\"0000\"}", host);
    }

    @Test
    public void bridgeOpensTheQuickPayPagesAndLeavesTheRest() throws Exception {
        SandWebActivity cashier = cashier(pay("T_MULTI"));
        SandWebActivity.JsBridge bridge = bridge(cashier);
        // A "fail" status, and a success for 06030003 without prepayData, are both ignored
        // silently: nothing starts and no toast shows.
        bridge.sdJsPassJsonToNative("{\"status\":\"fail\",\"funcCode\":\"06030001\",\"prepayData\":\"<p>x</p>\"}");
        bridge.sdJsPassJsonToNative("{\"status\":\"success\",\"funcCode\":\"06030003\"}");
        assertNull(shadowOf(cashier).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
        // An unknown funcCode only shows the unsupported-method toast and leaves the cashier open.
        bridge.sdJsPassJsonToNative("{\"status\":\"success\",\"funcCode\":\"09990001\"}");
        assertEquals("不支持的支付方式", ShadowToast.getTextOfLatestToast());
        assertFalse(cashier.isFinishing());

        // 06030001 opens the HTML page with prepayData as "data"; 05030001 opens the URL page with
        // it as "url".
        bridge.sdJsPassJsonToNative("{\"status\":\"success\",\"funcCode\":\"06030001\",\"prepayData\":\"<p>x</p>\"}");
        Intent h5 = shadowOf(cashier).getNextStartedActivity();
        assertEquals(H5KjWebActivity.class.getName(), h5.getComponent().getClassName());
        assertEquals("<p>x</p>", h5.getStringExtra("data"));
        bridge.sdJsPassJsonToNative("{\"status\":\"success\",\"funcCode\":\"05030001\",\"prepayData\":\"http://127.0.0.1/q\"}");
        Intent url = shadowOf(cashier).getNextStartedActivity();
        assertEquals(UrlWebActivity.class.getName(), url.getComponent().getClassName());
        assertEquals("http://127.0.0.1/q", url.getStringExtra("url"));
    }

    @Test
    public void closeBackGivesTheUserBackText() throws Exception {
        CashierStart host = pay("T_MULTI");
        SandWebActivity cashier = cashier(host);
        // closeBack reports ERR_USER_BACK's text and closes the cashier.
        bridge(cashier).closeBack();
        assertTrue(cashier.isFinishing());
        assertPage(error("用户取消支付，返回"), host);
    }

    @Test
    public void webCashierClosesOnItsSchemesAndTheBackKey() throws Exception {
        // Three URLs the cashier takes over, plus null marking the back key. Each one closes both
        // the cashier and MainActivity with the empty answer.
        for (String url : new String[] {"sandh5payres://result", "sandcashiers://close", "about:blank", null}) {
            CashierStart host = pay("T_MULTI");
            SandWebActivity cashier = cashier(host);
            if (url == null) {
                cashier.onBackPressed();
            } else {
                // An ordinary https link is left for the WebView to load.
                assertFalse(follow(cashier, "https://cashier.example/next"));
                assertTrue(follow(cashier, url));
            }
            assertTrue(cashier.isFinishing());
            assertTrue(host.main.get().isFinishing());
            assertPage(EMPTY_FINISH, host);
        }
    }

    @Test
    public void h5PageClosesOnTheBackKeyAndItsResultLink() throws Exception {
        for (boolean backKey : new boolean[] {true, false}) {
            CashierStart host = pay("T_MULTI");
            // Opening the cashier first uses up MainActivity's started intent; the HTML page is
            // then built from a separate intent.
            cashier(host);
            H5KjWebActivity page = open(H5KjWebActivity.class, new Intent().putExtra("data", "<p>x</p>"));
            if (backKey) {
                page.onBackPressed();
            } else {
                assertFalse(follow(page, "https://bank.example/next"));
                assertTrue(follow(page, "sandh5payres://done"));
            }
            assertTrue(page.isFinishing());
            // The back key and the sandh5payres link give the same answer, carrying the HTML
            // page's funcCode.
            assertPage("{\"funcCode\":\"06030001\",\"resultCode\":\"\",\"failReason\":\"\"}", host);
        }
    }

    @Test
    public void urlPageClosesOnBackAndResultSchemesAndRefusesAnEmptyUrl() throws Exception {
        // Four ways to close the URL page: its back button, the back key, and two URLs it takes
        // over.
        for (String close : new String[] {"button", "key", "sandh5payres://done", "about:blank"}) {
            CashierStart host = pay("T_MULTI");
            cashier(host);
            UrlWebActivity page = open(UrlWebActivity.class, new Intent().putExtra("url", "http://127.0.0.1/q"));
            if ("button".equals(close)) {
                page.findViewById(R.id.btn_back).performClick();
            } else if ("key".equals(close)) {
                page.onBackPressed();
            } else {
                assertFalse(follow(page, "http://127.0.0.1/next"));
                assertTrue(follow(page, close));
            }
            assertTrue(page.isFinishing());
            assertPage("{\"funcCode\":\"05030001\",\"resultCode\":\"\",\"failReason\":\"\"}", host);
        }

        CashierStart host = pay("T_YJKJ_EMPTY");
        // When the trade's URL is empty, the URL page finishes during setup, and the answer adds
        // an exception field saying why.
        UrlWebActivity page = open(UrlWebActivity.class, host.await());
        assertTrue(page.isFinishing());
        assertPage("{\"funcCode\":\"\",\"resultCode\":\"0002\",\"failReason\":\"调起支付失败\",\"exception\":\"URL为空\"}", host);
    }

    @Test
    public void tradeErrorsGiveTheirMessages() throws Exception {
        CashierStart host = pay("T_EMPTY");
        assertNull(host.await());
        assertPage(error("支付方式为空"), host);

        host = pay("T_UNSUPPORTED");
        assertNull(host.await());
        assertPage(error("不支持的支付方式"), host);

        host = pay("T_ZFB_BAD");
        assertNull(host.await());
        // A malformed intent URI is reported with the not-installed text, and the URI parse
        // error's message goes into exception.
        assertPage("{\"funcCode\":\"\",\"resultCode\":\"0002\",\"failReason\":\"未安装支付宝\",\"exception\":\"uri end not found: intent:#Intent;S.tradeNo=T_ZFB_BAD\"}", host);
    }

    @Test
    public void noConnectionGivesTheNetworkError() throws Exception {
        int port = gateway.getAddress().getPort();
        // With the server stopped, connections to its port are refused, and that connection
        // error's message becomes the exception.
        gateway.stop(0);
        try {
            CashierStart host = pay("T_WX");
            assertNull(host.await());
            assertPage("{\"funcCode\":\"\",\"resultCode\":\"0002\",\"failReason\":\"网络请求失败\",\"exception\":\"Connection refused\"}", host);
        } finally {
            // Restarting on the same port keeps the paytypesdk.baseUrl set in Payments valid for
            // later tests.
            gateway = CashierGateway.start(port, TRADES);
        }
    }

    @Test
    public void aSecondCallWithinASecondIsDropped() throws Exception {
        CashierStart host = pay("T_MULTI");
        SandWebActivity cashier = cashier(host);
        // Called straight on PayTypeSdk, skipping CashierStart's one-second wait. Every callback
        // method fails the test if the second payment answers at all.
        PayTypeSdk.getInstance().cashierPay(host.main.get(), "https://cashier.example/pay/T_WX", new CallBack() {
            public void onSuccess(String serviceCode) {
                fail(serviceCode);
            }

            public void onFinish(String serviceCode, String msg) {
                fail(serviceCode);
            }

            public void onError(String errorMsg, String exception) {
                fail(errorMsg);
            }
        });
        // The sleep and idle give a request, had one been made, time to come back before the first
        // payment is closed.
        Thread.sleep(300);
        idle();
        cashier.onBackPressed();
        // The first payment still ends with the empty answer, so the dropped call left nothing
        // behind.
        assertPage(EMPTY_FINISH, host);
    }

    @Test
    public void mainActivityTakesAnAlipayReturnWithData() throws Exception {
        CashierStart host = pay("T_MULTI");
        cashier(host);
        // A new intent without data leaves MainActivity open; only the alipays return link closes
        // it, with funcCode 02020004.
        host.main.newIntent(new Intent());
        assertFalse(host.main.get().isFinishing());
        host.main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://return")));
        assertTrue(host.main.get().isFinishing());
        assertPage("{\"funcCode\":\"02020004\",\"resultCode\":\"\",\"failReason\":\"\"}", host);
    }

    @Test
    public void aliPayActivityWithoutExtrasReportsADataError() throws Exception {
        CashierStart host = pay("T_MULTI");
        cashier(host);
        // Started with no url extra, AliPayActivity finishes during setup and reports ERR_DATA's
        // text.
        AliPayActivity aliPay = Robolectric.buildActivity(AliPayActivity.class).setup().get();
        assertTrue(aliPay.isFinishing());
        assertPage(error("数据异常"), host);
    }
}
