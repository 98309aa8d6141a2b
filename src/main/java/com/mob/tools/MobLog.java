/*
 * One shared instance, with both methods logging under one tag: d logs the throwable's text with
 * its stack trace at debug level, and w logs the throwable at warning level.
 */
package com.mob.tools;

import android.util.Log;

/** The SDK's log, written to android.util.Log. */
public final class MobLog {
    private static final String TAG = "MobLog";
    private static final MobLog INSTANCE = new MobLog();

    public static MobLog getInstance() {
        return INSTANCE;
    }

    public void d(Throwable t) {
        Log.d(TAG, String.valueOf(t), t);
    }

    public void w(Throwable t) {
        Log.w(TAG, t);
    }
}
