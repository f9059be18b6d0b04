/*
 * Handles each incoming FCM data message by reading its body, cp and total fields. It sends the
 * news_push and/or copupon_push broadcasts depending on those counts. It then posts a notification
 * that opens SplashActivity, vibrates, and plays the default notification sound. Every message
 * reuses notification ID 0, so a new push replaces the previous one while it is still shown.
 */
package jp.co.melsalor.salonapps.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.deploygate.sdk.DeployGate;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.SplashActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    // プッシュを受け取った時に軽くバイブさせる
    private Vibrator vibrator;
    private static final int NOTIFICATION_ID = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FCM Received", remoteMessage.getData().toString());
        DeployGate.logDebug("(Log by Yamada) Received : " + remoteMessage.getData().toString());
        Map<String, String> mRemoteData = remoteMessage.getData();
        // The notification text comes from the data key body. If that key is absent, the
        // notification has null content text.
        String title = mRemoteData.get("body");
        String cp = mRemoteData.get("cp");
        String total = mRemoteData.get("total");

        int cpNum = 0;
        int totalNum = 0;
        if(cp != null && !cp.isEmpty())
        {
            // parseInt throws NumberFormatException on non-numeric cp or total. Nothing here
            // catches it, so the rest of the handling for that message is skipped.
            cpNum = Integer.parseInt(cp);
        }
        if(total != null && !total.isEmpty())
        {
            totalNum = Integer.parseInt(total);
        }

        // 総件数からクーポン件数を引いた値を新着件数とし、
        // 新着・クーポンがそれぞれ1件以上あれば点滅させるためbroadcastを送る
        int newsNum = totalNum - cpNum;
        // Example: total 5 and cp 2 give newsNum 3, so both broadcasts are sent. Total 2 and cp 2
        // give newsNum 0, so only the coupon broadcast is sent. Missing values count as 0.
        if(newsNum > 0) {
            Intent intent = new Intent();
            intent.setAction("news_push");
            getBaseContext().sendBroadcast(intent);
        }
        if(cpNum > 0) {
            Intent intent = new Intent();
            intent.setAction("copupon_push");
            getBaseContext().sendBroadcast(intent);
        }
        // 通知をタップ時、起動するアクティビティを指定
        Intent onTap = new Intent(this, SplashActivity.class);
        // Every push uses request code 0 with no flags, so they all resolve to the same
        // PendingIntent for SplashActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, onTap, 0);
        // 通知の生成
        NotificationCompat.Builder notificationCompat =
                new NotificationCompat.Builder(getApplicationContext())
                        .setStyle(new NotificationCompat.BigTextStyle())
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(title)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent);
        // 通知をマネージャに流す
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        notificationManager.notify(NOTIFICATION_ID, notificationCompat.build());

        // バイブ
        if(vibrator == null){
            // getSystemService is called only when the field is still null.
            vibrator = (Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        // 0.5秒、バイブを鳴らす。
        vibrator.vibrate(500);
        //音を出す処理
        try
        {
            Uri notifyUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone notificationRingtone = RingtoneManager.getRingtone (getApplicationContext(), notifyUri);
            // A failure getting or playing the ringtone is only printed. The notification and
            // vibration have already happened by then.
            notificationRingtone.play();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
