package com.brivivan.sandbao.spsdock;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the SandBao payment app's dock: callSps starts the app with the TN and answers
 * with a code that is not paid, unless a test's own call set another with setAnswer.
 */
public class SpsDock {
    public static final String ACTION_PAY = "com.brivivan.sandbao.action.PAY";

    private static String answer = "0002";

    private final Context context;

    public SpsDock(Context context) {
        this.context = context;
    }

    public static void setAnswer(String code) {
        answer = code;
    }

    public void callSps(String tn, ISpsListener listener) {
        context.startActivity(new Intent(ACTION_PAY).putExtra("tn", tn));
        listener.spsReturn(tn, answer);
    }
}
