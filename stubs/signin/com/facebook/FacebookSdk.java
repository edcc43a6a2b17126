/*
 * Stand-in for the Facebook SDK, a sign-in service that can't run here. The app only initialises
 * it; there is nothing to set up.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
