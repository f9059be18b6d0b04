/*
 * Stores each refreshed FCM registration token under registration_id in the pref_misepuri
 * preferences and resets finish_send_id to false alongside it.
 */
package jp.co.melsalor.salonapps.service;

import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // 登録トークン取得
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //登録IDを保持
        SharedPreferences sp = getSharedPreferences("pref_misepuri", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("finish_send_id", false);
        editor.putString("registration_id", refreshedToken);
        // Both keys go in one edit, and apply writes them in the background.
        editor.apply();
    }
}
