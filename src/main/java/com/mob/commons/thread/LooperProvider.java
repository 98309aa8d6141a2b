/*
 * The first getInstance call creates the only instance and starts its HandlerThread;
 * synchronization keeps concurrent first calls from starting two threads. getLooper blocks until
 * that thread has prepared its looper.
 */
package com.mob.commons.thread;

import android.os.HandlerThread;
import android.os.Looper;

/** One background looper, started on first use. */
public final class LooperProvider {
    private static LooperProvider instance;
    private final HandlerThread thread = new HandlerThread("MobLooper");

    private LooperProvider() {
        thread.start();
    }

    public static synchronized LooperProvider getInstance() {
        if (instance == null) {
            instance = new LooperProvider();
        }
        return instance;
    }

    public Looper getLooper() {
        return thread.getLooper();
    }
}
