/*
 * Stand-in for Firebase Instance ID, which no registry serves for this support library era: the
 * registration token is made once per install and kept in the app's own preferences file.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private static final String KEY_TOKEN = "token";

    // Set by FirebaseInstanceIdService, the caller of getToken.
    static Context context;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Makes the token at once; Firebase returns null until one is ready.
     */
    public synchronized String getToken() {
        SharedPreferences prefs = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
