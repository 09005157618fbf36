/*
 * Loads typefaces from the app's assets by file name and keeps each one that loads in a static
 * table for reuse.
 */
package com.ms.unlock.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {
    public static final String DEFAULT_ROBOTO_REGULAR = "Roboto-Regular.ttf";
    public static final String DEFAULT_ROBOTO_LIGHT = "Roboto-Light.ttf";
    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    public static void init(Context context) {
        // load default font into memory
        get(DEFAULT_ROBOTO_REGULAR, context);
    }

    /**
     * A failed load returns null without caching it, so the same name is tried again on every
     * call. Hashtable is synchronized, but two threads can both miss and each create the typeface,
     * and the later put wins.
     */
    public static Typeface get(String name, Context context) {
        Typeface tf = fontCache.get(name);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                return tf;
            }
            fontCache.put(name, tf);
        }
        return tf;
    }
}
