/*
 * Gates every log call on one static switch, off by default, and passes each level through write
 * to Log.println under the fixed tag or a caller's tag. trace names the calling method from a
 * fresh stack trace.
 */
package com.elvaren.base.util.log;

import android.util.Log;

/**
 * The app's log: writes to android.util.Log under one tag while enabled. The application
 * enables it for debuggable builds.
 */
public class Logger {

    private static final String TAG = "JPLog";

    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    private static void write(int priority, String tag, Object msg) {
        // String.valueOf turns a null message into the text "null".
        if (enabled)
            Log.println(priority, tag, String.valueOf(msg));
    }

    public static void e(Object msg) {
        write(Log.ERROR, TAG, msg);
    }

    public static void w(Object msg) {
        write(Log.WARN, TAG, msg);
    }

    public static void i(Object msg) {
        write(Log.INFO, TAG, msg);
    }

    public static void d(Object msg) {
        write(Log.DEBUG, TAG, msg);
    }

    public static void d(String tag, Object msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void v(Object msg) {
        write(Log.VERBOSE, TAG, msg);
    }

    public static void f(Object msg) {
        // Logs at ASSERT, the highest priority.
        write(Log.ASSERT, TAG, msg);
    }

    /** Logs the calling method, with an optional message. */
    public static void trace() {
        trace("");
    }

    public static void trace(Object msg) {
        // Returning early skips building a stack trace while logging is off.
        if (!enabled)
            return;
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // stack[0] is this method; when the no-argument trace called it, stack[1] is that
        // overload, so the caller sits one frame further.
        int i = stack.length > 1 && stack[1].getMethodName().equals("trace") ? 2 : 1;
        // A stack too short to hold the caller leaves the location empty.
        String at = stack.length > i ? stack[i].getClassName() + "." + stack[i].getMethodName() : "";
        write(Log.DEBUG, TAG, at + " " + msg);
    }
}
