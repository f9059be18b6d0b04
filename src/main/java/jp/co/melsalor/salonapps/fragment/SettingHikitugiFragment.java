/*
 * Moves an account onto this device: the user enters a member number and a transfer passcode,
 * which are posted with the app id and ANDROID_ID to the server. The button stores both inputs in
 * fields and starts DataHelper with sendDataCallBack. That callback's doWork reads those fields
 * and stores the response's error_code, and its end chooses a dialog from that code. On success
 * the dialog can only be closed with OK, which opens MainActivity and finishes the current
 * activity.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.activity.MainActivity;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.view.OkDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingHikitugiFragment extends BaseFragment {
    private Activity mActivity;
    private View hikitugibutton;
    /**
     * Snapshots of the two inputs taken at click time; doWork reads these fields rather than the
     * views.
     */
    private String inputuserCode;
    private String inputtransferCode;
    private EditText transferCodeView;
    private EditText userCodeView;
    /**
     * Null means no response or no parsable error_code; end treats that as a network timeout.
     */
    private String errorcode;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_hikitugi, container, false);

        hikitugibutton = view.findViewById(R.id.hikitugiButton);



        userCodeView = (EditText) view.findViewById(R.id.inputuser);
        transferCodeView = (EditText) view.findViewById(R.id.inputCode);


        hikitugibutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log("SettingHikitugiFragment : hikitugibutton");
                // Inputs are sent as typed with no local check, so an empty field reaches the
                // server as an empty string and the returned error_code decides the outcome.
                inputuserCode = userCodeView.getText().toString();
                inputtransferCode = transferCodeView.getText().toString();
                performSendData();
                //送信処理
            }


        });
        return view;
    }

    /**
     * Nothing is loaded here; only the bar position is reset, and the cast requires the host to be
     * a FunctionActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((FunctionActivity)getActivity()).resetBarPosition();

    }

    private void performSendData(){
        DataHelper helper = new DataHelper(mActivity,sendDataCallBack);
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
            // Clear the previous result so a failed request is not reported with a stale code
            errorcode = null;
            String androidId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("method", "post"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("app_id", ""+mActivity.getResources().getString(R.string.app_id)));
            params.add(new BasicNameValuePair("device_id", androidId));
            params.add(new BasicNameValuePair("transfer_code",inputtransferCode));
            params.add(new BasicNameValuePair("member_no",inputuserCode));
            // The parameters include the transfer passcode, so they are not logged
            Log.d("request", "SET_TRANSFER_DEVICE");
            String response = HttpHelper.getData("https://app-server.example/index.php/services/device/setTransferDeviceNew", params);
            Log.d("response", "SET_TRANSFER_DEVICE : "+response);
            // Returning with errorcode still null makes end show the network-timeout dialog.
            if (response==null){return;}
            try {
                JSONObject json = new JSONObject(response);
                errorcode = json.getString("error_code");
                if (errorcode != null) {
                    errorcode.equals("200");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void end() {
            // Four outcomes: null shows the network-timeout error, "200" confirms the transfer,
            // "302" has its own message, and any other code shows the generic transfer error.
            if (errorcode == null) {
                OkDialog okDialog = new OkDialog(mActivity);
                okDialog.setTitle("Error").setContent(mActivity.getResources().getString(R.string.network_timeout)).setButton("OK", null).show();
            } else if (errorcode.equals("200")) {
                final OkDialog okDialog = new OkDialog(mActivity);
                okDialog.setTitleVisibility(false).setContent(getResources().getString(R.string.hikitugi_ok)).setButton("OK", new OkDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        // Starting MainActivity and finishing the host removes this settings
                        // screen from the back stack after a successful transfer.
                        Intent intent=new Intent(mActivity, MainActivity.class);
                        startActivity(intent);
                        mActivity.finish();
                    }
                });
                // Not cancelable, so the user has to press OK, which is what triggers the switch
                // to MainActivity.
                okDialog.setCancelable(false);
                okDialog.show();



            }else if(errorcode.equals("302")) {
                final OkDialog okDialog = new OkDialog(mActivity);
                // The error dialogs pass no click listener, so pressing OK performs no navigation
                // and leaves the user on this screen to correct the inputs and try again.
                okDialog.setTitleVisibility(false).setContent(getResources().getString(R.string.hikitugi_error302)).setButton("OK",null);
                okDialog.setCancelable(false);
                okDialog.show();
            }else {
                final OkDialog okDialog = new OkDialog(mActivity);
                okDialog.setTitleVisibility(false).setContent(getResources().getString(R.string.hikitugi_error)).setButton("OK", null);
                okDialog.setCancelable(false);
                okDialog.show();
            }


            // Dismissed after the result dialog is shown, whichever branch was taken.
            dismissProgressDialog();
        }


    };
}
