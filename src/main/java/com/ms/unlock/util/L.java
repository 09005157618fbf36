/*
 * Logging facade whose level methods accept messages and discard them.
 */
package com.ms.unlock.util;

// Logging is disabled; all methods are no-ops.
public class L {

    private static final String TAG = "PLUSGATES";

    /**
     * Levels d, i, w, v and e each have a one-argument and a two-argument form. Callers still
     * evaluate the arguments, including any string concatenation, even though the bodies are
     * empty.
     */
    public static void d(String s) {
    }

    public static void d(String tag, String msg) {
    }

    public static void i(String s) {
    }

    public static void i(String tag, String msg) {
    }

    public static void w(String s) {
    }

    public static void w(String tag, String msg) {
    }

    public static void v(String s) {
    }

    public static void v(String tag, String msg) {
    }

    public static void e(String s) {
    }

    public static void e(String tag, String msg) {
    }
}
