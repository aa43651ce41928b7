/*
 * Plain static string; each assignment replaces the previous one.
 */
package com.brivivan.qzf.paytypesdk.utils;

public class LogUtils {
    // The last message logged by the SDK.
    public static String lastLog;
}
