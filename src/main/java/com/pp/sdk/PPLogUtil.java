/*
 * The SDK's log: every line goes to android.util.Log at info level under the tag "pplog".
 */
package com.pp.sdk;

import android.util.Log;

public class PPLogUtil {
    public static final String TAG = "pplog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
