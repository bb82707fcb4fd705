/*
 * Stand-in for the Crashlytics crash-reporting SDK, which no registry here serves. It keeps the
 * one member the app calls and writes each reported exception to the log instead of sending it.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
