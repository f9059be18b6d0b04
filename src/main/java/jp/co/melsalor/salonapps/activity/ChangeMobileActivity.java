/*
 * Moves a membership to this device once the user enters a transfer code and a member number.
 * Tapping the button reads both fields and, only when neither is empty, hands sendDataCallBack to
 * a new DataHelper. The callback posts both codes with this device's Android ID and keeps the
 * returned error code and member number in its own fields. end() then reads those fields to save
 * the result to shared preferences and to show a success or error dialog.
 */
package jp.co.melsalor.salonapps.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.view.OkDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobileActivity extends BaseActivity {
	private String inputTransferCode;
	private String inputUserCode;
	private EditText mEditinput;//引継コード入力枠
	private EditText mEdituser;//会員番号入力枠

	private ImageView hikitugibutton;

	private EditText transferCodeView;
	private EditText userCodeView;
	private TextView toolbarTitle;
	private Activity mActivity;
	private String errorcode;
	private String inputuserCode;
	private String inputtransferCode;

	//機種変更時の引継ぎコード登録処理
	private CallBack sendDataCallBack = new CallBack() {
		private String errorCode;
		private String memberNo;
		@Override
		public void start() {
			showProgressDialog();

		}
		@Override
		public void doWork() {
			String url = "https://salon.example/index.php/services/device/setTransferDeviceNew";
			String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method","post"));
			nameValuePairs.add(new BasicNameValuePair("format", "json"));
			nameValuePairs.add(new BasicNameValuePair("app_id", ""+ getResources().getString(R.string.app_id)));
			nameValuePairs.add(new BasicNameValuePair("device_id",androidId));
			nameValuePairs.add(new BasicNameValuePair("transfer_code",inputTransferCode));
			nameValuePairs.add(new BasicNameValuePair("member_no",inputUserCode));
			Log.d("request", "SET_TRANSFER_DEVICE");

			String response = HttpHelper.getData(url, nameValuePairs);
			Log.d("response","SET_TRANSFER_DEVICE : " + response);

			// A null response leaves errorCode unset, and end() treats that as a failure.
			if(response != null){
				JSONObject responseObject = null;
				try {
					responseObject = new JSONObject(response);
					errorCode = responseObject.getString("error_code");
					// member_no is read from the data object only when the code is "200"; any
					// other code leaves memberNo as it was.
					if(errorCode != null && errorCode.equals("200")){
						memberNo = responseObject.getJSONObject("data").getString("member_no");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void end() {
			Crashlytics.log("ChangeMobileActivity : errorCode(" + errorCode + ")");
			if("200".equals(errorCode)){
				// The stored device_id is the day of the year, for example 32 on 1 February, not
				// the Android ID sent in the request.
				int setDeviceID = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
				SharedPreferences pref = getSharedPreferences(ChangeMobileActivity.this);
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("device_id", setDeviceID);
				editor.putString("member_no", memberNo);
				editor.putBoolean("isFirstRun", false);
				editor.apply();

				OkDialog dialog = new OkDialog(ChangeMobileActivity.this)
					.setTitleVisibility(false)
					.setContent(getResources().getString(R.string.hikitugi_ok))
					.setButton("OK", new OkDialog.OnClickListener() {
						@Override
						public void onClick() {
							Intent intent = new Intent(ChangeMobileActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						}
					});
				dialog.setCancelable(false);//キャンセル不可にする
				dialog.show();
			} else {
				OkDialog dialog = new OkDialog(ChangeMobileActivity.this)
					.setTitleVisibility(false)
					.setContent(getResources().getString(R.string.hikitugi_error))
					.setButton("OK", null);
				dialog.setCancelable(false);
				dialog.show();
			}
			// The loading dialog opened in start() is closed in both branches, after the result
			// dialog is shown.
			dismissProgressDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_mobile);

		this.toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		if (this.toolbarTitle !=null) {
			toolbarTitle.setText("機種変更時の引継ぎ設定");
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The toolbar's back arrow closes the screen, the same as the back key in BaseActivity.
		toolbar.setNavigationIcon(R.drawable.back_arrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//引継コード入力枠を取得
		mEditinput = (EditText)findViewById(R.id.inputCode);
		mEdituser = (EditText)findViewById(R.id.inputuser);
		//OKボタンを押下した時の処理
		findViewById(R.id.hikitugiButton).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Crashlytics.log("ChangeMobileActivity : hikitugiButton");
				//テキストに入力された引継コードを取得
				inputTransferCode = mEditinput.getText().toString();
				inputUserCode = mEdituser.getText().toString();
				//両方入力されていれば送信
				if(!inputTransferCode.isEmpty() && !inputUserCode.isEmpty()){
					performSendData();
				}

			}
		});
	}
	private void performSendData(){
		// Each tap builds a new DataHelper, but the same callback object and its fields are
		// reused.
		DataHelper dataHelper = new DataHelper(this, sendDataCallBack);
		dataHelper.execute();
	}
}
