package com.reactlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Callback;

/**
 * The Callback that JavaScript would pass: keeps the arguments of its call.
 */
public class RecordingCallback implements Callback {
    private static final long TIMEOUT_MILLIS = 30000;

    private volatile Object[] args;

    @Override
    public void invoke(Object... args) {
        this.args = args;
    }

    /**
     * Runs the main looper until the callback has come, as an AsyncTask hands its result there.
     */
    public Object[] await() throws InterruptedException {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (args == null) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the callback did not come within " + TIMEOUT_MILLIS + " ms");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return args;
    }
}
