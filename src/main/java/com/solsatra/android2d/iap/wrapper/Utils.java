/*
 * Keeps one static Context set by setContext and returns it cast to Activity; before setContext is
 * called, getActivity returns null.
 */
package com.solsatra.android2d.iap.wrapper;

import android.app.Activity;
import android.content.Context;

public class Utils {
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Activity getActivity() {
        return (Activity) context;
    }
}
