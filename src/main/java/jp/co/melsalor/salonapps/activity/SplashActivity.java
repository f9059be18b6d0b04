/*
 * Launch screen that registers the device with the backend and then routes to the first real
 * screen. With an active network it first sends the device ID to the question-display check. Only
 * when the server reports device_exists_flg as 0 does a setDevice call follow, which stores the
 * returned member number in preferences. Unless the timeout has fired first, both paths end in
 * changeActivityWithDelay, which picks InitialActivity or MainActivity from
 * question_display_check. A 60-second timer, shared through loadTimer60 and timeOutFlag, stops
 * both paths and shows an error dialog that exits the app. Having no network at start shows the
 * same dialog at once.
 */
package jp.co.melsalor.salonapps.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.view.OkDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    private SharedPreferences mPreferences;
    private Intent mIntent;
    /**
     * One-shot timeout timer, cancelled and nulled by changeActivityWithDelay once navigation is
     * scheduled.
     */
    private Timer loadTimer60;
    private Handler mHandler = new Handler();
    private long startTime;
    /**
     * Set only by the timeout. Both callbacks' end methods check it before navigating.
     */
    private boolean timeOutFlag;

    /**
     * 2 is neither 0 nor 1, so if the check request fails these defaults skip setDevice and open
     * MainActivity after 2000 ms.
     */
    private int device_exists_flg = 2;
    private int question_display_check = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // クラッシュレポート機能（Crashlytics）を起動
        Fabric.with(this, new Crashlytics());

        // The Crashlytics calls below depend on the Fabric.with call above having run first.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Crashlytics.setString("ANDROID_ID", deviceId);

        // アプリ識別IDをデバイスIDと紐づける
        Crashlytics.setUserIdentifier(deviceId);

        // Kept so the setDevice callback can store member_no and the day-of-year value.
        mPreferences = getSharedPreferences(SplashActivity.this);

        if (isNetworkConnected()) {
            Crashlytics.log("SplashActivity : isNetworkConnected(OK)");
            // ウエルカムJSONの取得処理
            performSendDataWelcom();

            // loadTimer60 exists only on this branch. changeActivityWithDelay, which dereferences
            // it, is reached only from callbacks started here.
            loadTimer60 = new Timer();
            // 60 * 1000 ms is 60 s counted from onCreate, covering both requests together.
            loadTimer60.schedule(new TimerTask() {
                @Override
                public void run() {
                    // A TimerTask runs on the Timer's own thread, so the dialog is posted to
                    // mHandler, which was created with the activity on the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Set before the dialog, so a callback whose end runs later sees it
                            // and does not navigate.
                            timeOutFlag = true;

                            networkError(getResources().getString(R.string.network_error));
                            Log.d("loadTimer60", "loadTimer60");
                        }
                    });
                }
            }, 60 * 1000);

        } else {
            // ネットワーク接続なし
            networkError(getResources().getString(R.string.network_error));
        }
    }

    /*
    * JSON：ウエルカムの送信処理
    * */
    private CallBack sendDataCallBackWelcom = new CallBack() {
        @Override
        public void start() {
        }

        @Override
        public void doWork() {
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("method", "post"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("app_id", "" + getResources().getString(R.string.app_id)));
            params.add(new BasicNameValuePair("device_id", deviceId));

            Log.d("request", "QUESTION_DISPLAY_CHECK : "+params.toString());
            String response = HttpHelper.getData("https://salon-api.example/index.php/services/device/question_display_check", params);
            Log.d("response", "QUESTION_DISPLAY_CHECK : "+response);
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    String errorCode = json.getString("error_code");

                    // The flags are only read on "200"; otherwise both keep their default 2.
                    if (errorCode.equals("200")) {

                        // getInt throws if a key is missing or not a number. device_exists_flg may
                        // then be updated while question_display_check stays 2.
                        device_exists_flg = json.getInt("device_exists_flg");
                        question_display_check = json.getInt("question_display_flg");
                        Crashlytics.log("SplashActivity device: " + device_exists_flg);
                        Crashlytics.log("SplashActivity question: " + question_display_check);
                        Crashlytics.setInt("device_exists_flg", device_exists_flg);
                        Crashlytics.setInt("question_display_check", question_display_check);
                        Log.d("device_exists_flg", "" + device_exists_flg);
                        Log.d("question_display_check", "" + question_display_check);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void end() {
            // After a timeout the exiting error dialog is already up, so no navigation happens.
            if (!timeOutFlag) {
                // A value of 0 leads to setDevice. startTime is taken just before it so the splash
                // delay can subtract that request's duration. Any other value, including the
                // default 2, goes straight to a 2000 ms delay.
                if (device_exists_flg == 0) {
                    startTime = System.currentTimeMillis();
                    performSendData();
                } else {
                    changeActivityWithDelay(2000);
                }
            }
        }
    };

    private void performSendDataWelcom() {
        DataHelper task = new DataHelper(SplashActivity.this, sendDataCallBackWelcom);
        task.execute();
    }

    /*
    * JSON：デバイスIDの送信処理
    * */
    private CallBack sendDataCallBack = new CallBack() {
        @Override
        public void start() {}

        @Override
        public void doWork() {

            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("method", "post"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("device_id", deviceId));
            params.add(new BasicNameValuePair("type", "0"));
            params.add(new BasicNameValuePair("app_id", "" + getResources().getString(R.string.app_id)));

            Log.d("request", "SET_DEVICE_ID : "+params.toString());
            String response = HttpHelper.getData("https://salon-api.example/index.php/services/device/setDevice", params);
            Log.d("response", "SET_DEVICE_ID : "+response);
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    String errorCode = json.getString("error_code");

                    if (errorCode.equals("200")) {
                        JSONObject data = json.getJSONObject("data");
                        String memberNo = data.getString("member_no");
                        // The key "device_id" holds the day of the year (1 to 366) at
                        // registration, not the Android ID. member_no is saved beside it.
                        int setucreateDeviceId = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putInt("device_id", setucreateDeviceId);
                        editor.putString("member_no", memberNo);
                        editor.apply();
                        Crashlytics.setString("MEMBER_NO", memberNo);

                        Log.d("SET DEVICE ID", "================================== deviceId = " + deviceId);
                        Log.d("SET DEVICE ID", "================================== Date set deviceId = " + setucreateDeviceId);
                        Log.d("GET MEMBER NO", "================================== memberNo = " + memberNo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void end() {
            if (!timeOutFlag) {
                // diffTime is how long setDevice took. For example, 600 ms gives a 1400 ms wait,
                // while 2500 ms gives -500 and the next screen opens at once. The screen moves on
                // whether or not registration succeeded.
                long endTime = System.currentTimeMillis();
                int diffTime = (int)(endTime-startTime);

                changeActivityWithDelay(2000 - diffTime);
            }
        }
    };

    /**
     * Non-cancelable dialog whose OK button ends the whole process through System.exit(0). It is
     * used both when there is no network and on the 60 s timeout.
     */
    private void networkError(String msg) {
        Crashlytics.log("SplashActivity : networkError");
        Resources res = this.getResources();
        OkDialog dialog = new OkDialog(SplashActivity.this)
                .setTitleVisibility(false)
                .setTitle(res.getString(R.string.error_title))
                .setContent(msg)
                .setButton("OK", new OkDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        System.exit(0);
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Cancels the timeout first so it cannot fire after navigation has been scheduled. A time of
     * zero or less starts the next screen immediately. Otherwise a one-shot Timer posts the start
     * back to the main thread after that many milliseconds.
     */
    private void changeActivityWithDelay(int time) {

        // 質問表示フラグが1ならInitialActivity、それ以外はMainActivityを開く
        if (question_display_check == 1) {
            Log.d("question_display_check", "InitialActivity");
            mIntent = new Intent(SplashActivity.this, InitialActivity.class);
        } else {
            Log.d("question_display_check", "MainActivity");
            mIntent = new Intent(SplashActivity.this, MainActivity.class);
        }

        loadTimer60.cancel();
        loadTimer60 = null;

        if (time <= 0) {
            startActivity(mIntent);
            finish();
        } else {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(mIntent);
                            finish();
                        }
                    });
                }
            }, time);
        }
    }

    /**
     * Only checks that an active network entry exists; its isConnected state is not consulted.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null;
    }

    /**
     * Started only from the check callback's end when device_exists_flg is 0.
     */
    private void performSendData() {
        DataHelper task = new DataHelper(SplashActivity.this, sendDataCallBack);
        task.execute();
    }
}
