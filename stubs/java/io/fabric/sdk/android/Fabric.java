/*
 * Stand-in for the Fabric SDK, which no registry serves: with() starts the given kits by logging
 * them through android.util.Log.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    /**
     * Fabric's version returns a Fabric.
     */
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", kit.getClass().getSimpleName() + " started for " + context.getPackageName());
        }
    }
}
