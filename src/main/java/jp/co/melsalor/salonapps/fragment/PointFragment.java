/*
 * Shows the point-card login form, and replaces itself with the point detail screen once a card
 * number is stored. The login and forgotten-password actions each hand a CallBack to DataHelper.
 * Each callback's doWork first posts the device's ANDROID_ID and app_id to fetch the company code.
 * Login then saves companyCd, cardNb and pointLoginId to SharedPreferences, while the password
 * action opens the returned page with a view intent. A stored cardNb above 0 counts as logged in,
 * and onResume, both doWork methods and the login end all test it. onResume blocks touch scrolling
 * of the activity's NestedScrollView and onPause restores it, so the two must stay paired.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.NestedScrollView;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.model.Login;
import jp.co.melsalor.salonapps.service.LoginService;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ポイント画面
 */

public class PointFragment extends BaseFragment {

    // 変数定義
    private Activity mActivity;                 // アクティビティ
    private SharedPreferences preferences;      // SharedPreferences
    /**
     * Written by passwordCallBack's lookup and read later in the same doWork; it stays empty until
     * a reply reaches the password_forget_url key.
     */
    String url = "";                            // パスワードフォーゲットのURL

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 変数初期化
        mActivity = getActivity();
        // Obtained here so that onResume and both callbacks, which all read cardNb, have it before
        // any view exists.
        preferences = getSharedPreferences(mActivity);
    }

    /**
     * onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_point_login, container, false);

        // ActionBarのサイズを取得する
        TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
        // getDimension gives the theme's action bar height in pixels, or 0 if the attribute is
        // absent, and the cast drops the fraction.
        int actionBarSize = (int) styledAttributes.getDimension(0, 0);
        // The TypedArray must be recycled once read, because the framework pools these arrays.
        styledAttributes.recycle();

        // 端末画面サイズを取得
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int winW = dm.widthPixels;      // 横幅
        // Two action bar heights are taken off the screen height and 96% of the rest is kept; for
        // example, 1920 px with a 168 px bar gives (1920 - 336) * 0.96 = 1520.64, cast to 1520.
        int winH = (int)((dm.heightPixels - actionBarSize * 2) * 0.96);     // 縦幅 96%

        // スクロールビューのサイズを調整する
        view.setLayoutParams(new LinearLayout.LayoutParams(winW, winH));

        // 画像にリスナを追加する
        ImageView loginButton = (ImageView)view.findViewById(R.id.loginBtn);
        // The tap hides the keyboard and then starts loginCallBack; the id and password are read
        // later inside doWork, not captured here.
        view.findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Crashlytics.log("PointFragment : loginBtn");

                // キーボードを消す
                ((FunctionActivity)mActivity).hideIME();

                // ログイン処理を行う
                performLogin();
            }
        });

        // パスワードフォーゲット押下時のリスナを追加する
        view.findViewById(R.id.passwordForget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Crashlytics.log("PointFragment : passwordForget");

                // パスワードフォーゲットのURLを取得して開く
                performPassword();
            }
        });

        // エラー項目非表示
        view.findViewById(R.id.error).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.errorComment1)).setText("");
        ((TextView)view.findViewById(R.id.errorComment2)).setText("");

        // The view is returned with the error layer hidden and both messages empty; only
        // loginCallBack's end makes the layer visible again.
        return view;
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        // When cardNb is already stored the detail fragment is added, but the rest of this method
        // still runs, so the filter, scroll lock and cleared fields are applied either way.
        super.onResume();

        // ToolBarのセット
        ((FunctionActivity)mActivity).setToolBarTitle(R.string.fragment_point_title);

        // バーのポジション設定 標準サイズに
        ((FunctionActivity)mActivity).resetBarPosition();

        // ログイン済みの場合にはポイント画面に遷移する
        if (preferences.getLong("cardNb", -1) > 0) {

            // フラグメントを作成する
            PointDetailFragment newFragment = PointDetailFragment.newInstance();

            // フラグメントを追加する
            ((FunctionActivity) mActivity).addFragment(newFragment);
        }

        // 入力文字をロケール依存しない半角英数記号をマッチする文字種制限を定義する
        EditText emailAd = (EditText) mActivity.findViewById(R.id.loginId);
        // An inserted chunk is kept only if every character is a letter, a digit or a printable
        // ASCII symbol from the ranges space to '/', ':' to '@', '[' to '`' and '{' to '~'. One
        // character outside these ranges drops the whole chunk, so pasting "abc" followed by a
        // full-width character inserts nothing. A deletion has an empty source, which fails the
        // '+' and returns "", so deleting still works.
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return source.toString().matches("^[a-zA-Z0-9 -/:-@\\[-\\`\\{-\\~]+$") ? source : "";
            }
        };

        // setFilters
        InputFilter[] filters = {inputFilter};
        // setFilters replaces the field's whole filter array, so any filter already set on the
        // field is dropped.
        emailAd.setFilters(filters);

        // FunctionActivityのNestedScrollViewを取得する
        NestedScrollView nestedScrollView = ((FunctionActivity)mActivity).getNestedScrollView();

        // スクロールを禁止する
        nestedScrollView.setNestedScrollingEnabled(false);
        nestedScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so drags never scroll this view while the
                // screen is resumed.
                return true;
            }
        });

        // NavigationIconのリスナを設定する
        ((FunctionActivity)mActivity).mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            // The navigation icon pops the back stack; this listener is set again on each resume
            // and is not removed in onPause.
            @Override
            public void onClick(View view) {

                // バックスタックさせる
                ((FunctionActivity)mActivity).popBackStack();
            }
        });

        // 入力値を消す
        ((EditText) mActivity.findViewById(R.id.loginId)).setText("");
        ((EditText) mActivity.findViewById(R.id.loginPass)).setText("");
    }

    /**
     * onPause
     */
    @Override
    public void onPause() {
        super.onPause();

        // FunctionActivityのNestedScrollViewを取得する
        NestedScrollView nestedScrollView = ((FunctionActivity)mActivity).getNestedScrollView();

        // スクロールを許可してタッチリスナを削除する
        nestedScrollView.setNestedScrollingEnabled(true);
        // Undoes both parts of the lock set in onResume; leaving either in place would stop other
        // screens that use the same NestedScrollView from scrolling.
        nestedScrollView.setOnTouchListener(null);
    }

    /**
     * errMes carries the outcome from doWork to end: empty means no error, and end then moves to
     * the detail screen only if a cardNb above 0 is stored.
     */
    private CallBack loginCallBack = new CallBack() {

        // 変数定義
        private String errMes = "";     // エラーメッセージ

        /**
         * start
         */
        @Override
        public void start() {

            // ProgressDialog
            showProgressDialog();
        }

        /**
         * doWork
         */
        @Override
        public void doWork() {

            // Each attempt starts with no error, so end never shows one from an earlier attempt.
            errMes = "";

            // 既にログイン済みの場合には終了する
            if (preferences.getLong("cardNb", -1) > 0) {
                // When already logged in, end moves to the detail screen.
                return;
            }

            // company_code_ec取得
            long companyCd = getCompanyCodeEc();
            // getCompanyCodeEc returns -1 on any failure, which shows the company-code error
            // screen. doWork then ends with errMes empty, so end shows no error layer and, with no
            // cardNb stored, adds no fragment.
            if (companyCd < 0) {

                // エラー画面に遷移する
                PointCompanyCdErrorFragment newFragment = PointCompanyCdErrorFragment.newInstance();

                // フラグメントを追加する
                ((FunctionActivity) mActivity).addFragment(newFragment);

                return;
            }

            // login_id、login_pass取得
            String emailAd = ((EditText) mActivity.findViewById(R.id.loginId)).getText().toString();
            // Both fields are read here, when the work runs, rather than when the button was
            // tapped.
            String password = ((EditText) mActivity.findViewById(R.id.loginPass)).getText().toString();

            // LoginServiceクラス
            LoginService loginService = new LoginService();
            // A null result is reported as a network timeout; a result that has an error shows the
            // server's own message.
            Login login = loginService.getLogin(mActivity, companyCd, emailAd, password);

            // ログイン情報が取得できていれば
            if (login != null && !login.hasError()) {

                // エラー内容をクリアする
                errMes = "";

                // 情報をプリファレンスに保存する
                SharedPreferences.Editor editor = preferences.edit();

                // company_codeとcard_nbを保存する
                editor.putLong("companyCd", companyCd);
                // Storing cardNb is what marks the user as logged in: end and later onResume calls
                // compare it with 0. apply writes to disk later but updates the in-memory values
                // at once, so end's read already sees the new value.
                editor.putLong("cardNb", login.getCardNb());
                editor.putString("pointLoginId", emailAd);  // メールアドレスも保存
                editor.apply();

            } else if (login == null) {
                // No readable reply, for example when the request failed.
                errMes = mActivity.getString(R.string.network_timeout);
            } else {
                Log.d("response", login.getErrMes());

                // エラー内容を設定する
                errMes = login.getErrMes();
            }
        }

        /**
         * getCompanyCodeEc
         */
        private long getCompanyCodeEc() {

            // 変数
            long result = -1;

            // ANDROID_IDの取得
            String deviceUuid = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            // HTTP POST
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // The device is identified by ANDROID_ID and the app by its app_id string. The result
            // is data.company_code_ec only when error_code is the string "200"; no reply,
            // unparsable JSON, a missing key or any other code leaves it at -1.
            nameValuePairs.add(new BasicNameValuePair("method", "post"));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            nameValuePairs.add(new BasicNameValuePair("device_id", deviceUuid));
            String jsonString = HttpHelper.getData("https://salon-api.example/index.php/services/point/getCompanyCodeEc", nameValuePairs);

            // 文字列があれば
            if (jsonString != null) {

                try {

                    // JSONObjectのセット
                    JSONObject jsonObject = new JSONObject(jsonString);

                    // error_code
                    String checkError = jsonObject.getString("error_code");
                    if (checkError != null && checkError.equals("200")) {

                        // JSONObjectのセット
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        result = dataObject.getLong("company_code_ec");
                    }

                } catch (JSONException e) {

                    // The exception is only logged, which leaves result at -1 so the caller shows
                    // the company-code error screen.
                    e.printStackTrace();
                }
            }

            return result;
        }

        /**
         * end
         */
        @Override
        public void end() {

            // ProgressDialog
            dismissProgressDialog();

            // エラーメッセージが設定されていればエラーレイヤを表示する
            if (errMes.length() > 0) {

                // エラー表示
                mActivity.findViewById(R.id.error).setVisibility(View.VISIBLE);

                // Only errorComment1 gets the message; errorComment2 keeps the empty text set in
                // onCreateView.
                TextView errorComment1 = (TextView) mActivity.findViewById(R.id.errorComment1);
                errorComment1.setText(errMes);

            } else {

                // cardNbが取得できていれば
                if (preferences.getLong("cardNb", -1) > 0) {

                    // フラグメントを作成する
                    PointDetailFragment newFragment = PointDetailFragment.newInstance();

                    // フラグメントを追加する
                    ((FunctionActivity) mActivity).addFragment(newFragment);
                }
            }
        }
    };

    /**
     * Calls the same company-code endpoint as loginCallBack, but also stores password_forget_url
     * in url and then opens it with an ACTION_VIEW intent; end only closes the progress dialog.
     */
    private CallBack passwordCallBack = new CallBack() {

        // 変数定義
        private String errMes = "";     // エラーメッセージ

        /**
         * start
         */
        @Override
        public void start() {

            // ProgressDialog
            showProgressDialog();
        }

        /**
         * doWork
         */
        @Override
        public void doWork() {

            // 既にログイン済みの場合には終了する
            long cardNb = preferences.getLong("cardNb", -1);
            // A stored card number skips the lookup, so the password page opens only while the
            // user is logged out.
            if (cardNb > 0) {
                return;
            }

            // company_code_ec取得
            long companyCd = getPasswrodForgetUrl();
            if (companyCd < 0) {

                // エラー画面に遷移する
                PointCompanyCdErrorFragment newFragment = PointCompanyCdErrorFragment.newInstance();

                // フラグメントを追加する
                ((FunctionActivity) mActivity).addFragment(newFragment);
                return;
            }

            // Uriオブジェクトの作成とインテントオブジェクトの作成
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

        /**
         * getPasswrodForgetUrl
         */
        private long getPasswrodForgetUrl() {

            // 変数
            long result = -1;

            // ANDROID_IDの取得
            String deviceUuid = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            // HTTP POST
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("method", "post"));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            nameValuePairs.add(new BasicNameValuePair("device_id", deviceUuid));
            String jsonString = HttpHelper.getData("https://salon-api.example/index.php/services/point/getCompanyCodeEc", nameValuePairs);

            // 文字列があれば
            if (jsonString != null) {

                try {

                    // JSONObjectのセット
                    JSONObject jsonObject = new JSONObject(jsonString);

                    // error_code
                    String checkError = jsonObject.getString("error_code");
                    if (checkError != null && checkError.equals("200")) {

                        // JSONObjectのセット
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // url is assigned before company_code_ec is read, so a reply that has the
                        // URL but no readable code leaves url set while result stays -1 and the
                        // error screen is shown.
                        url = dataObject.getString("password_forget_url");
                        result = dataObject.getLong("company_code_ec");
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }

            return result;
        }

        /**
         * end
         */
        @Override
        public void end() {

            // ProgressDialog
            dismissProgressDialog();
        }
    };

    /**
     * performLogin
     */
    private void performLogin() {

        // DataHelper
        DataHelper dataHelper = new DataHelper(mActivity, loginCallBack);
        // Each tap makes a new DataHelper, but loginCallBack is one shared instance; its errMes is
        // reset at the top of doWork.
        dataHelper.execute();
    }

    /**
     * performPassword
     */
    private void performPassword() {

        // DataHelper
        DataHelper dataHelper = new DataHelper(mActivity, passwordCallBack);
        dataHelper.execute();
    }
}
