/*
 * Shows the app's entry screen. It sizes its images and divider lines to fractions of the display
 * width, and on each resume runs loadCallBack through a DataHelper task. That callback's hooks
 * show a progress dialog, request member info and parse it into resultCode, fields and
 * is_later_registration, then blank the toolbar title and dismiss the dialog. When the start
 * button is released, fields and resultCode decide between the registration screen and the main
 * screen. The button's touch listener and the activity's onTouchEvent share the anime and end
 * flags, so the press-down shrink is undone by whichever handler sees the release first.
 */
package jp.co.melsalor.salonapps.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class InitialActivity extends BaseActivity {

    /**
     * Rebuilt on every press or release and started on the start button; it is kept in a field
     * only so the newest animation can be replaced.
     */
    private ScaleAnimation scaleAnimation;

    /**
     * anime becomes true when the button shrinks on press, and end becomes true once the grow-back
     * animation has started; onTouchEvent restores the size only while anime is true and end is
     * false.
     */
    private boolean anime;
    private boolean end;

    private TextView toolbarTitle;

    private ImageView start;

    private ImageView welcome;

    private ImageView registration;

    private ImageView hikitugi;

    private View Line1;
    private View Line2;
    private View Line3;

    private LayoutInflater mInflater;
    private UserInfo mInfo;
    /**
     * Written by doWork; fields and is_later_registration are set only when error_code is "200"
     * and are never cleared, so a later failed request leaves values from an earlier success in
     * place.
     */
    private String resultCode;
    private String fields;
    private String is_later_registration;
    private String title;
    private CallBack loadCallBack = new CallBack() {

        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            // The device's ANDROID_ID is sent as device_id, so the server looks up the member by
            // device rather than by login.
            String android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("method", "post"));
            nameValuePairs.add(new BasicNameValuePair("format","json"));
            nameValuePairs.add(new BasicNameValuePair("app_id", getResources().getString(R.string.app_id)+""));
            nameValuePairs.add(new BasicNameValuePair("device_id",android_id));
            nameValuePairs.add(new BasicNameValuePair("call","1"));
            Log.d("request","GET_MEMBER_INFO : "+nameValuePairs.toString());
            String response = HttpHelper.getData("https://salon.example/index.php/services/member/getMemberInfo", nameValuePairs);
            Log.d("response","GET_MEMBER_INFO : "+response);
            // A null response skips parsing and leaves resultCode and fields as they were.
            if(response != null) {
                try {
                    JSONObject js = new JSONObject(response);
                    // getString throws JSONException when a key is absent; the catch below then
                    // leaves the remaining fields unchanged.
                    resultCode = js.getString("error_code");
                    if (resultCode.equals("200")) {
                        JSONObject data = js.getJSONObject("data");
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
            if (toolbarTitle != null) {
                toolbarTitle.setText(" ");
            }
            dismissProgressDialog();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial);

        mInflater = getLayoutInflater();

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        start = (ImageView) findViewById(R.id.newUser);
        welcome = (ImageView) findViewById(R.id.welcome);
        registration = (ImageView) findViewById(R.id.registration);
        hikitugi = (ImageView) findViewById(R.id.hikitugi);
        Line1 = findViewById(R.id.line1);
        Line2 = findViewById(R.id.line2);
        Line3 = findViewById(R.id.line3);


        setImageViewsize(start.getLayoutParams(), start, 0.5);
        setImageViewsize(welcome.getLayoutParams(), welcome, 0.8);
        setImageViewsize(registration.getLayoutParams(), registration, 0.8);
        setImageViewsize(hikitugi.getLayoutParams(), hikitugi, 0.8);
        setViewsize(Line1.getLayoutParams(), Line1, 0.8);
        setViewsize(Line2.getLayoutParams(), Line2, 0.8);
        setViewsize(Line3.getLayoutParams(), Line3, 0.8);

        start.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handledHere = false;

                final int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        // Shrinks the button to 80% about its centre in 100 ms; fillAfter keeps it
                        // shrunk until the release animation grows it back.
                        scaleAnimation  = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimation.setDuration(100);
                        scaleAnimation.setRepeatCount(0);
                        scaleAnimation.setFillAfter(true);
                        start.startAnimation(scaleAnimation);
                        anime = true;
                        end = false;
                        // Returning true for ACTION_DOWN is what lets this listener receive the
                        // later ACTION_UP for the same gesture.
                        handledHere = true;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        scaleAnimation  = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimation.setDuration(100);
                        scaleAnimation.setRepeatCount(0);
                        scaleAnimation.setFillAfter(true);
                        start.startAnimation(scaleAnimation);
                        // Setting end to true here stops onTouchEvent from running a second
                        // grow-back animation for this release.
                        anime = false;
                        end = true;


                        // 登録項目が取得できた場合は会員登録画面、それ以外はメイン画面に遷移
                        if(fields != null && resultCode.equals("200")) {
                            Crashlytics.log("InitialActivity : start(UserRegistrationActivity)");
                            changeActivity(UserRegistrationActivity.class);
                        } else {
                            Crashlytics.log("InitialActivity : start(MainActivity)");
                            changeActivity(MainActivity.class);
                        }
                        handledHere = true;
                        break;
                    }
                    // A cancelled gesture leaves anime true and end false, the state onTouchEvent
                    // looks for before growing the button back.
                    case MotionEvent.ACTION_CANCEL: {
                        break;
                    }
                    default:
                        break;
                }

                return handledHere;
            }
        });

        findViewById(R.id.registration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Crashlytics.log("InitialActivity : registration");
                changeActivity(ReferralActivity.class);
            }
        });

        findViewById(R.id.hikitugi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Crashlytics.log("InitialActivity : hikitugi");
                changeActivity(ChangeMobileActivity.class);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Receives touches that no view consumed; both ACTION_UP and ACTION_MOVE restore the
        // button if it is still shrunk, and it always returns false.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                if ((anime == true) && (end != true)){

                    scaleAnimation  = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(100);
                    scaleAnimation.setRepeatCount(0);
                    scaleAnimation.setFillAfter(true);
                    start.startAnimation(scaleAnimation);
                    anime = false;
                    end = true;
                }

                break;
            case MotionEvent.ACTION_MOVE:

                if ((anime == true) && (end != true)){

                    scaleAnimation  = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(100);
                    scaleAnimation.setRepeatCount(0);
                    scaleAnimation.setFillAfter(true);
                    start.startAnimation(scaleAnimation);
                    anime = false;
                    end = true;
                }

                break;
            case MotionEvent.ACTION_OUTSIDE:
                if (anime == true)
                {

                }
                break;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the request runs on every resume, member info is fetched again each time the
        // user comes back to this screen.
        performLoadForm();
    }

    /**
     * The display width times s is truncated to an int and set as the view's width; the height in
     * params is left untouched.
     */
    private void setImageViewsize(ViewGroup.LayoutParams params, ImageView img, double s){
        WindowManager wm = getWindowManager();
        Display disp = wm.getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        // For example, with a 720-pixel-wide display and s = 0.8, widthimg is 576.0 and the width
        // becomes 576.
        double widthimg = size.x * s;
        params.width = (int) widthimg;
        img.setLayoutParams(params);
    }

    /**
     * Same width calculation as setImageViewsize, applied to the divider lines, which are plain
     * views.
     */
    private void setViewsize( ViewGroup.LayoutParams params, View line,double s){
        WindowManager wm = getWindowManager();
        Display disp = wm.getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        double widthimg = size.x * s;
        params.width = (int) widthimg;
        line.setLayoutParams(params);
    }

    /**
     * 画面遷移
     * @param target Activity
     */
    private void changeActivity(Class target) {
        Intent intent = new Intent(this, target);
        // Only ChangeMobileActivity and PrivacyActivity receive extras; PrivacyActivity also gets
        // the privacy details read from mInfo.
        if (ChangeMobileActivity.class.equals(target)) {
            intent.putExtra("title", title);
        } else if (PrivacyActivity.class.equals(target)) {
            intent.putExtra("title", title);
            intent.putExtra("content",mInfo.getPrivacy().getDetails());
        }
        startActivity(intent);
        // Only going to MainActivity clears the isFirstRun flag and closes this screen; the other
        // targets leave this activity on the back stack.
        if (MainActivity.class.equals(target)) {
            SharedPreferences preferences = getSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isFirstRun",false);
            // apply() saves the preference change asynchronously, so finish() does not wait for it
            // to reach storage.
            editor.apply();
            //　戻る時一画面に戻る防止
            finish();
        }
    }
    private void performLoadForm() {
        // A new DataHelper is created for each load, bound to this activity and the shared
        // loadCallBack.
        DataHelper task = new DataHelper(InitialActivity.this, loadCallBack);
        task.execute();
    }

}
