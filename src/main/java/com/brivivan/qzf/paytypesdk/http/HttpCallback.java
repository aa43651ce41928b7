/*
 * Result interface: HttpRequest calls one of its two methods per run, always on the UI thread.
 */
package com.brivivan.qzf.paytypesdk.http;

/**
 * Called on the activity's UI thread with the reply body, or with the failure.
 */
public interface HttpCallback {
    void onFailure(Exception e);

    void onResponse(String response);
}
