/*
 * Each instance holds one payment: the page, the module, the answers and the MainActivity
 * controller. Calls run in order: pay, then await, then result. The static lastPay is shared by
 * every instance, so payments in one JVM stay more than a second apart.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.brivivan.qzf.paytypesdk.activity.MainActivity;
import com.brivivan.qzf.paytypesdk.base.SandPayTypeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

/**
 * The start: the uni-app host's part and no more, under Robolectric. A plain Activity is the page;
 * it calls SandPayTypeModule.cashierPay, MainActivity runs from the intent the page started, the
 * main looper is idled until MainActivity closes or opens another screen or app, and MainActivity's
 * result goes back to the module's onActivityResult(111, ...), as the host does.
 *
 * mvn -B -q test -Dtest=CashierStart -Dcashier.url=URL -Dpaytypesdk.baseUrl=GATEWAY
 */
@RunWith(RobolectricTestRunner.class)
public class CashierStart {

    private static long lastPay;

    /**
     * The page that calls cashierPay and receives the answer.
     */
    public final Activity page = Robolectric.buildActivity(Activity.class).setup().get();

    public final SandPayTypeModule module = new SandPayTypeModule();

    /**
     * Every value the module sends to the page is appended here; result reports only the first.
     */
    public final List<Object> got = new ArrayList<>();

    public ActivityController<MainActivity> main;

    // The page calls cashierPay; MainActivity starts from the intent that the page started.
    public static CashierStart pay(String url) throws InterruptedException {
        // PayTypeSdk drops a payment within 1000 ms of the last one.
        Thread.sleep(Math.max(0, lastPay + 1001 - System.currentTimeMillis()));
        CashierStart host = new CashierStart();
        // Both fields get the same object, so whichever one the module reads, it sees this page.
        host.module.mUniSDKInstance = host.module.mWXSDKInstance = new UniSDKInstance(host.page);
        host.module.cashierPay(url, host.got::add);
        // The page's next started intent is the one cashierPay launched; setup takes MainActivity
        // through create, start and resume.
        host.main = Robolectric.buildActivity(MainActivity.class, shadowOf(host.page).getNextStartedActivity()).setup();
        lastPay = System.currentTimeMillis();
        return host;
    }

    // Idles until MainActivity closes (null) or a screen or app is started (its intent).
    public Intent await() throws InterruptedException {
        // Up to 500 rounds of idling plus 20 ms of sleep, about ten seconds in all. Idling runs
        // tasks posted to the UI thread, such as HttpRequest callbacks, and the sleep gives worker
        // threads time for network I/O.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(page).getNextStartedActivity();
            // A started intent is returned even if MainActivity is finishing as well.
            if (started != null || main.get().isFinishing()) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer from the payment");
    }

    // Hands MainActivity's result to the module and gives what the page got.
    public Object result() {
        // Uses the host's request code, 111, and whatever MainActivity passed to setResult; each
        // call delivers the result again.
        module.onActivityResult(111, shadowOf(main.get()).getResultCode(), shadowOf(main.get()).getResultIntent());
        return got.isEmpty() ? null : got.get(0);
    }

    @Test
    public void run() throws Exception {
        CashierStart host = pay(System.getProperty("cashier.url"));
        Intent started = host.await();
        if (started == null) {
            System.out.println("page got: " + host.result());
            return;
        }
        StringBuilder text = new StringBuilder("started: ");
        text.append(started.getComponent() != null ? started.getComponent().getClassName() : started.getAction());
        if (started.getDataString() != null) {
            text.append(" data=").append(started.getDataString());
        }
        Bundle extras = started.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        System.out.println(text);
    }
}
