/*
 * Screen where a member can enter a referral code. On each resume, loadCallBack posts the device
 * ID to the member-info endpoint and keeps the returned fields value. Tapping the next button runs
 * sendInfoCallBack, which posts the device ID and any entered code to the share-code endpoint.
 * Both requests go through DataHelper with a CallBack whose doWork stores results in fields that
 * its end then reads to update the screen. After a successful submission, whether fields was
 * loaded decides between opening MainActivity, which also clears the first-run flag, and opening
 * UserRegistrationActivity.
 */
package jp.co.melsalor.salonapps.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.model.UserInfo;
import jp.co.melsalor.salonapps.view.OkDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferralActivity extends BaseActivity {

    private LayoutInflater mInflater;
    private TextView toolbarTitle;

    private EditText introductionCodeEdit;

    private ImageView submitButton;

    private UserInfo mInfo;

    /**
     * Submits the referral code. Its own resultCode field shadows the activity's resultCode, so
     * this outcome is kept apart from the one loadCallBack records.
     */
    private CallBack sendInfoCallBack = new CallBack() {
        private String resultCode;

        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            // Cleared on every run, so a "200" from an earlier tap cannot make a failed retry look
            // successful.
            resultCode = null;
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("method", "post"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("app_id", "" + getResources().getString(R.string.app_id)));
            params.add(new BasicNameValuePair("device_id", deviceId));

            String shareCode = introductionCodeEdit.getText().toString();

            // An empty box sends no share_code parameter at all, rather than an empty value.
            if (shareCode != null && !shareCode.isEmpty()){
                params.add(new BasicNameValuePair("share_code", shareCode));
            }


            Log.d("request", "SET_SHARE_CODE : "+params.toString());
            String response = HttpHelper.getData("https://salon-api.example/index.php/services/member/setShareCode", params);

            Log.d("response", "SET_SHARE_CODE : "+response);
            // A null response, or a body without error_code, leaves resultCode null, which end
            // handles as a failure and answers with the error dialog.
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    resultCode = json.getString("error_code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void end() {
            Crashlytics.log("ChangeMobileActivity : errorCode("+resultCode+")");
            // Only the exact string "200" counts as success. Putting the literal first keeps the
            // comparison from throwing when resultCode is null.
            if ("200".equals(resultCode)) {
                OkDialog dialog = new OkDialog(ReferralActivity.this)
                        .setTitle("成功")
                        .setContent("紹介クーポンが発行されました")
                        .setButton("OK", new OkDialog.OnClickListener() {
                            @Override
                            public void onClick() {
                                // fields is set only by loadCallBack after a "200" member-info
                                // response, so null here means no load has succeeded. Null goes to
                                // the main screen; any value goes to registration with back set to
                                // false.
                                if (fields == null) {
                                    changeActivity(MainActivity.class);
                                } else {
                                    Intent intent = new Intent(
                                            ReferralActivity.this,
                                            UserRegistrationActivity.class);
                                    intent.putExtra("back", false);
                                    startActivity(intent);
                                }
                            }
                        });
                // The dialog cannot be dismissed by the back key or an outside touch, so the OK
                // handler is the only way on from a successful submission.
                dialog.setCancelable(false);
                dialog.show();
            } else {
                OkDialog dialog = new OkDialog(ReferralActivity.this)
                        .setTitle("エラー")
                        .setContent("紹介コードが正しくありません")
                        .setButton("OK", null);
                dialog.setCancelable(false);
                dialog.show();
            }
            // The progress dialog opened in start is closed after the result dialog is shown,
            // whichever branch ran.
            dismissProgressDialog();
        }
    };

    /**
     * Filled from the member-info data. Whether it is null steers the navigation after a
     * successful submission.
     */
    private String fields;
    private String is_later_registration;
    /**
     * Error code of the latest member-info request, written by loadCallBack.
     */
    private  String resultCode;

    /**
     * Fetches member info with call=1. It reruns on every onResume, so fields holds the value from
     * the most recent successful load.
     */
    private CallBack loadCallBack = new CallBack() {
        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("method", "post"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("app_id", "" + getResources().getString(R.string.app_id)));
            params.add(new BasicNameValuePair("device_id", deviceId));
            params.add(new BasicNameValuePair("call", "1"));

            Log.d("request", "GET_MEMBER_INFO : "+params.toString());
            String response = HttpHelper.getData("https://salon-api.example/index.php/services/member/getMemberInfo", params);
            Log.d("response", "GET_MEMBER_INFO : "+response);

            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    resultCode = json.getString("error_code");

                    // On any other code, fields keeps whatever it already held.
                    if (resultCode.equals("200")) {
                        JSONObject data = json.getJSONObject("data");
                        // If data lacks a key, the JSONException skips the rest. fields may
                        // already be set when only is_later_registration is missing.
                        fields = data.getString("fields");
                        is_later_registration = data.getString("is_later_registration");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void end() {
            // The title is set whatever the request returned, once the load has finished.
            if (toolbarTitle != null)
                toolbarTitle.setText("紹介コード入力");
            dismissProgressDialog();
        }
    };

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_code);

        Intent intent = getIntent();

        mInflater = getLayoutInflater();
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        introductionCodeEdit = (EditText) findViewById(R.id.introductionCode);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log("ReferralActivity : hikitugi");
                finish();
            }
        });

        // Each tap starts its own DataHelper task with the shared sendInfoCallBack.
        findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Crashlytics.log("ReferralActivity : nextButton");
                performSendInfo();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading here rather than in onCreate refreshes fields each time the screen comes back,
        // for example after UserRegistrationActivity, which is started without finishing this
        // screen, is closed.
        performLoadForm();
    }

    /**
     * Starts the given screen with extras chosen by its class. Only the MainActivity target also
     * clears the first-run flag and finishes this screen; other targets leave it on the back
     * stack.
     */
    private void changeActivity(Class activity) {
        Intent intent = new Intent(ReferralActivity.this, activity);
        if (ChangeMobileActivity.class.equals(activity)) {
            intent.putExtra("title", title);
        } else if (PrivacyActivity.class.equals(activity)) {
            intent.putExtra("title", title);
            intent.putExtra("content", mInfo.getPrivacy().getDetails());
        }
        startActivity(intent);

        if (MainActivity.class.equals(activity)) {
            // isFirstRun is written false only after the main screen has been started, and apply
            // saves it asynchronously.
            SharedPreferences pref = getSharedPreferences(ReferralActivity.this);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("isFirstRun", false);
            editor.apply();

            finish();
        }
    }

    /**
     * Each call builds a fresh DataHelper and hands it sendInfoCallBack. performLoadForm below
     * does the same with loadCallBack.
     */
    private void performSendInfo() {
        DataHelper task = new DataHelper(ReferralActivity.this, sendInfoCallBack);
        task.execute();
    }

    private void performLoadForm() {
        DataHelper task = new DataHelper(ReferralActivity.this, loadCallBack);
        task.execute();
    }

}
