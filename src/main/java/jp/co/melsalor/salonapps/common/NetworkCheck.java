/*
 * Reports whether the device has an active network and, when it does not, logs to Crashlytics and
 * shows an OK dialog with the network timeout message on the given activity.
 */
package jp.co.melsalor.salonapps.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.crashlytics.android.Crashlytics;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.view.OkDialog;

public class NetworkCheck {
	/**
	 * Check the network
	 * 
	 * @return true if connected
	 */
	public static boolean isNetworkConnected(Activity mActivity) {
		boolean isConnected = true;
		ConnectivityManager cm = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		// A null active network info is the only case treated as offline; any non-null info
		// returns true, whatever its state.
		if (ni == null) {
			isConnected = false;
			Crashlytics.log("NetworkCheck : Error");
			netWorkErrorDialog(mActivity);
		}
		return isConnected;
	}

	private static void netWorkErrorDialog(Activity mActivity) {
		new OkDialog(mActivity)
				.setTitle("Error")
				.setContent(mActivity.getResources().getString(R.string.network_timeout))
				.setButton("OK", null).show();
	}
}
