/*
 * Keeps one application context in a static field, read later through getContext, which returns
 * null until setContext has run.
 */
package com.appnext.base.location;

import android.content.Context;

/**
 * Holds the application context that the caller hands in once, before using LocationProvider.
 */
public class AppContext {

    private static Context context;

    public static void setContext(Context context) {
        AppContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
