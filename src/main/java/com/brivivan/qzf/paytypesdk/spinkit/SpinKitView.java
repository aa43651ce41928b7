/*
 * ProgressBar held in indeterminate mode, whose drawable getter narrows the inherited drawable to
 * Pulse.
 */
package com.brivivan.qzf.paytypesdk.spinkit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.brivivan.qzf.paytypesdk.spinkit.style.Pulse;

/**
 * The loading indicator of the web pages: a ProgressBar showing an animated {@link Pulse}.
 */
public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called after super, so indeterminate mode holds whatever the XML attributes said.
        setIndeterminate(true);
    }

    @Override
    public Pulse getIndeterminateDrawable() {
        Drawable drawable = super.getIndeterminateDrawable();
        // Gives null when the drawable is not a Pulse, so callers must check the result before
        // calling start or stop on it.
        return drawable instanceof Pulse ? (Pulse) drawable : null;
    }
}
