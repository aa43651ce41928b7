package io.dcloud.feature.uniapp.common;

import android.content.Intent;

/**
 * Stand-in for the uni-app host's module base class. The host sets both instances to the page
 * that calls the module and forwards the page's activity events.
 */
public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public UniSDKInstance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }
}
