package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the UnionPay payment library: it starts the UnionPay app for result with request
 * code 10 and the TN. It never answers paid itself; the app's answer (extra pay_result) comes back
 * to the activity's onActivityResult.
 */
public class UPPayAssistEx {
    public static final String ACTION_PAY = "com.unionpay.action.PAY";

    public static final int REQUEST_CODE = 10;

    public static void startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(ACTION_PAY);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }
}
