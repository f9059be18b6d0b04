/*
 * Shows this device's current transfer passcode and member number, lets the user copy both to the
 * clipboard, and asks the server to email the passcode to an address the user types. Each network
 * step is a CallBack handed to DataHelper. Its start shows a progress dialog, and its doWork posts
 * the request with the app id and the ANDROID_ID device id, then stores the parsed result in
 * fields. Its end reads those fields to update views or pick a dialog, then dismisses the progress
 * dialog. The passcode is fetched again on every resume. The email request reads the address that
 * the input dialog stored in mailaddress just before starting it.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.view.EditTextDialog;
import jp.co.melsalor.salonapps.view.OkDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingChangeMobileFragment extends BaseFragment {
    /**
     * Set in onCreate; the click listeners and both callbacks use it for dialogs, resources and
     * the content resolver, so they depend on onCreate having run.
     */
    private android.app.Activity mActivity;
    private EditText inputCodeView;
    private String inputTransferCode;
    private TextView Menber_noView;
    /**
     * Filled by loadDataCallBack.doWork from the first entry of the response's data array and
     * shown by its end; a failed load leaves these with their earlier values, null before any
     * success.
     */
    private String mmember_no;
    private String transferCode;
    private View copybutton;
    private View mailbutton;
    private ClipboardManager myClipboard;
    private ClipData myClip;
    private static final String emailPattern = "^[a-zA-Z0-9\\._\\-\\+]+@[a-zA-Z0-9_\\-]+\\.[a-zA-Z\\.]+[a-zA-Z]$";
    private String mailaddress;
    /**
     * Result of the last email request, reset at the start of each one: null means no response
     * arrived or no error_code could be parsed.
     */
    private String errorcode;
    /**
     * The server's data.message text, shown by sendDataCallBack.end when the code is not "200".
     */
    private String message;
    private TextView nowCodeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_change_mobile, container, false);

        nowCodeView = (TextView) view.findViewById(R.id.nowCode);
        Menber_noView = (TextView) view.findViewById(R.id.MenberNO);
        // Looked up once per view creation and reused by every copy click.
        myClipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        copybutton = view.findViewById(R.id.copy);
        copybutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log("SettingChangeMobileFragment : copybutton");
                // Copies whatever the two views currently display, so the text reflects the most
                // recent load that completed.
                String text = "アプリユーザーID: " + Menber_noView.getText().toString() + "\n引継ぎ用パスコード: " + nowCodeView.getText().toString();
                myClip = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(myClip);

                if (myClip != null) {
                    OkDialog okDialog = new OkDialog(mActivity);
                    okDialog.setTitleVisibility(false).setContent("クリップボードにコピーしました").setButton("OK", null).show();

                } else {
                    OkDialog okDialog = new OkDialog(mActivity);
                    okDialog.setTitleVisibility(false).setContent("クリップボードにコピー出来ませんでした。").setButton("OK", null).show();
                }
            }
        });


        mailbutton = view.findViewById(R.id.mail);
        mailbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log("SettingChangeMobileFragment : mailbutton");
                EditTextDialog editTextDialog = new EditTextDialog(getContext());
                // Only an address accepted by isEmail is used; it is kept in mailaddress because
                // sendDataCallBack.doWork reads it from there rather than taking a parameter.
                editTextDialog.setContent("メールアドレスを入力してください").setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS).setNegativeButton("キャンセル", null).setPositiveButton("送信", new EditTextDialog.OnClickListener() {
                    @Override
                    public void onClick(Object tag, String inputText) {
                        if (isEmail(inputText)) {
                            mailaddress = inputText;
                            performSendData();
                        } else {
                            // Clearing the field ensures a rejected entry never leaves an earlier
                            // address in place for a send.
                            mailaddress = null;
                            OkDialog okDialog = new OkDialog(mActivity);
                            okDialog.setTitleVisibility(false).setContent("メールアドレスを正しく入力してください").setButton("OK", null).show();


                        }
                    }
                }).show();

            }
        });


        return view;
    }

    /**
     * Loading here rather than in onCreateView refreshes the passcode each time the fragment
     * returns to the foreground; the cast requires the host to be a FunctionActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((FunctionActivity) getActivity()).resetBarPosition();

        performLoadData();
    }

    private void performLoadData() {
        DataHelper helper = new DataHelper(mActivity, loadDataCallBack);
        helper.execute();
    }

    private CallBack loadDataCallBack = new CallBack() {
        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            // The same ANDROID_ID value is sent by every request in this class, so the server sees
            // one device identity for loading and emailing.
            String androidId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("method", "post"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            params.add(new BasicNameValuePair("device_id", androidId));
            Log.d("request", "GET_DEVICE_TRANSFER_CODE : " + params.toString());
            String response = HttpHelper.getData("https://app-server.example/index.php/services/device/getDeviceTranferCode", params);
            // The response carries the transfer passcode, so only its presence is logged
            Log.d("response", "GET_DEVICE_TRANSFER_CODE : " + (response == null ? "null" : "received"));
            if (response == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(response);
                String code = json.getString("error_code");
                // Any code other than "200" returns early, leaving transferCode and mmember_no
                // unchanged for end to display.
                if (code == null || !code.equals("200")) {
                    return;
                }
                JSONArray datas = json.getJSONArray("data");

                // Only the first element of data is read; an empty array or missing key throws
                // JSONException, which is caught and likewise leaves both fields as they were.
                transferCode = datas.getJSONObject(0).getString("transfer_code");
                mmember_no = datas.getJSONObject(0).getString("member_no");


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void end() {
            // end runs after doWork whether or not the load succeeded, so the views are always
            // rewritten from the fields.
            nowCodeView.setText(transferCode);
            Menber_noView.setText(mmember_no);
            dismissProgressDialog();
        }
    };

    /**
     * Posts the same email request as sendDataCallBack with the given address and returns "200" on
     * success. It returns the server's message on any other code, e.g.
     * {"error_code":"400","message":"x"} yields "x", and null when there is no response or the
     * JSON cannot be read.
     */
    private String sendmail(String mail) {
        String androidId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("method", "post"));
        params.add(new BasicNameValuePair("format", "json"));
        params.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
        params.add(new BasicNameValuePair("device_id", androidId));
        params.add(new BasicNameValuePair("e_mail", "" + mail));
        Log.d("request", "SEND_MAIL_TRANSFER_CODE : " + params.toString());
        String response = HttpHelper.getData("https://app-server.example/index.php/services/device/sendMailTransferCode", params);
        Log.d("response", "SEND_MAIL_TRANSFER_CODE : " + response);
        if (response == null) {
            return null;
        }
        String code = null;
        try {
            JSONObject json = new JSONObject(response);
            code = json.getString("error_code");
            String mes = json.getString("message");
            if (!code.equals("200")) {
                return mes;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing error_code or message key lands here, so the method returns null instead
            // of a partial result.
            code = null;
        }

        return code;


    }

    private void performSendData() {
        DataHelper helper = new DataHelper(mActivity, sendDataCallBack);
        helper.execute();
    }

    private CallBack sendDataCallBack = new CallBack() {
        private String memberNo;

        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            // Clear the previous result so a failed request is not reported with stale data
            errorcode = null;
            message = null;
            String androidId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("method", "post"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            params.add(new BasicNameValuePair("device_id", androidId));
            params.add(new BasicNameValuePair("e_mail", mailaddress));
            Log.d("request", "SEND_MAIL_TRANSFER_CODE : " + params.toString());
            String response = HttpHelper.getData("https://app-server.example/index.php/services/device/sendMailTransferCode", params);
            Log.d("response", "SEND_MAIL_TRANSFER_CODE : " + response);
            if (response == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(response);
                // If error_code is present but data or data.message is missing, the JSONException
                // leaves errorcode set and message null for end.
                errorcode = json.getString("error_code");
                if (errorcode != null) {
                    JSONObject d = json.getJSONObject("data");
                    message = d.getString("message");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void end() {
            // A null code is reported as a network timeout, "200" as sent, and any other code with
            // the server's message.
            if (errorcode == null) {
                OkDialog okDialog = new OkDialog(mActivity);
                okDialog.setTitle("Error").setContent(mActivity.getResources().getString(R.string.network_timeout)).setButton("OK", null).show();
            } else if (errorcode.equals("200")) {
                OkDialog okDialog = new OkDialog(mActivity);
                okDialog.setTitleVisibility(false).setContent("送信しました").setButton("OK", null).show();
            } else {
                OkDialog okDialog = new OkDialog(mActivity);
                okDialog.setTitleVisibility(false).setContent(message).setButton("OK", null).show();
            }

            // Dismissed after the result dialog is shown, in every branch.
            dismissProgressDialog();
        }
    };

    /**
     * Compiles emailPattern on each call and uses matches, so the entire string must fit the
     * pattern, not just a part of it.
     */
    public static boolean isEmail(String email) {

        Pattern p = Pattern.compile(emailPattern);
        Matcher m = p.matcher(email);
        return m.matches();
    }

}
