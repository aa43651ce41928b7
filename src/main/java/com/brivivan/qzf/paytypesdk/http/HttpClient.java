/*
 * One cached thread pool, shared through a static field and created when the class loads; idle
 * threads are reused.
 */
package com.brivivan.qzf.paytypesdk.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {
    public static final ExecutorService executor = Executors.newCachedThreadPool();
}
