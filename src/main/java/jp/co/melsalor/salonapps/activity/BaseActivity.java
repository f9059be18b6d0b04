/*
 * Gives activities a shared loading dialog that cannot be cancelled, a back key that closes the
 * screen, and access to one private preferences store. The dialog is created in onCreate and
 * recreated when needed, and the show and dismiss calls check its state first, so calling them
 * again does no harm.
 */
package jp.co.melsalor.salonapps.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import jp.co.melsalor.salonapps.R;

/**
 * Activityの基本クラス
 */
public class BaseActivity extends AppCompatActivity {

	/**
	 * ローディング画面
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ローディング画面の設定
		mProgressDialog = new ProgressDialog(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key finishes the activity and returns false, so the key is not reported as
		// consumed; other keys go to the default handling.
		boolean result = false;
		switch ( keyCode ) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	/**
	 *	ProgressDialogが表示されているかの判定
	 * @return true : 表示中
	 *			  false : 表示されていない
	 */
	public boolean isShowningDialog() {
		// Before onCreate has run there is no dialog yet, so this returns false instead of
		// failing.
		if ( mProgressDialog == null ) {
			return false;
		}
		return mProgressDialog.isShowing();
	}

	/**
	 * ProgressDialogを表示
	 */
	public void showProgressDialog() {
		showProgressDialog(getResources().getString(R.string.loading));
	}

	/**
	 * ProgressDialogを表示
	 *  @param message ローディングメッセージ
	 */
	public void showProgressDialog(String message) {
		if ( mProgressDialog == null ) {
			mProgressDialog = new ProgressDialog(this);
		}
		if ( message != null ) {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.setCancelable(false);
		// Showing only when hidden stops repeated calls from showing it again; a null message
		// keeps the text set earlier.
		if ( !mProgressDialog.isShowing() ) {
			mProgressDialog.show();
		}
	}

	/**
	 * ProgressDialogを非表示
	 */
	public void dismissProgressDialog() {
		if ( mProgressDialog == null || !mProgressDialog.isShowing() ) {
			return;
		}
		mProgressDialog.dismiss();
	}

	/**
	 * SharedPreferencesを取得
	 * @param activity
	 */
	public SharedPreferences getSharedPreferences(Activity activity) {
		// Any activity passed here reads the same private file, so values one screen writes are
		// seen by the others.
		return activity.getSharedPreferences("pref_misepuri", MODE_PRIVATE);
	}

}
