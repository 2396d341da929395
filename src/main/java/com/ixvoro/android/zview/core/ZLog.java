/*
 * Wraps android.util.Log behind one process-wide threshold and a common tag prefix. Each level
 * method builds the tag, and printLog or printLogWithStack then prints only when the message's
 * priority is at or above logLevel. The stack variants append the throwable's trace after a
 * newline.
 */
package com.ixvoro.android.zview.core;

import android.util.Log;

public final class ZLog {

    /**
     * These values equal android.util.Log's priority constants, so they pass straight to
     * Log.println.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;

    /**
     * Shared by every caller and also settable directly. It starts at WARN, so d, i and v output
     * is dropped until the level is lowered.
     */
    public static int logLevel = WARN;

    /**
     * A null or empty tag gives "ZView", and "Camera" gives "ZView.Camera".
     */
    public static String buildTag(String tag) {
        if (tag == null || tag.isEmpty()) {
            return "ZView";
        }
        return "ZView." + tag;
    }

    public static void setLogLevel(int level) {
        // DEBUG and VERBOSE are raised to INFO, so this setter never enables debug or verbose
        // output; unknown values fall back to WARN.
        switch (level) {
            case DEBUG:
            case VERBOSE:
                logLevel = INFO;
                break;
            case INFO:
            case WARN:
            case ERROR:
            case ASSERT:
                logLevel = level;
                break;
            default:
                logLevel = WARN;
        }
    }

    public static void printLog(int tagLevel, String tag, String msg) {
        // With logLevel at WARN, a WARN message prints and an INFO one is skipped.
        if (logLevel <= tagLevel) {
            Log.println(tagLevel, tag, msg);
        }
    }

    public static void printLogWithStack(int tagLevel, String tag, String msg, Throwable e) {
        if (logLevel <= tagLevel) {
            Log.println(tagLevel, tag, msg + "\n" + Log.getStackTraceString(e));
        }
    }

    public static void d(String tag, String msg) {
        printLog(DEBUG, buildTag(tag), msg);
    }

    public static void d(String tag, String msg, Throwable e) {
        printLogWithStack(DEBUG, buildTag(tag), msg, e);
    }

    public static void i(String tag, String msg) {
        printLog(INFO, buildTag(tag), msg);
    }

    public static void i(String tag, String msg, Throwable e) {
        printLogWithStack(INFO, buildTag(tag), msg, e);
    }

    public static void v(String tag, String msg) {
        printLog(VERBOSE, buildTag(tag), msg);
    }

    public static void v(String tag, String msg, Throwable e) {
        printLogWithStack(VERBOSE, buildTag(tag), msg, e);
    }

    public static void w(String tag, String msg) {
        printLog(WARN, buildTag(tag), msg);
    }

    public static void w(String tag, String msg, Throwable e) {
        printLogWithStack(WARN, buildTag(tag), msg, e);
    }

    public static void e(String tag, String msg) {
        printLog(ERROR, buildTag(tag), msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        printLogWithStack(ERROR, buildTag(tag), msg, e);
    }

    public static void wtf(String tag, String msg) {
        printLog(ASSERT, buildTag(tag), msg);
    }

    public static void wtf(String tag, String msg, Throwable e) {
        printLogWithStack(ASSERT, buildTag(tag), msg, e);
    }

}
