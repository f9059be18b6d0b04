/*
 * Stand-in for the DeployGate SDK (test distribution service), which no registry serves: install
 * and the remote debug log go to android.util.Log.
 */
package com.deploygate.sdk;

import android.app.Application;
import android.util.Log;

public class DeployGate {

    private static final String TAG = "DeployGate";

    public static void install(Application application) {
        Log.i(TAG, "installed for " + application.getPackageName());
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }
}
