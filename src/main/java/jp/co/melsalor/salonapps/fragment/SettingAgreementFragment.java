/*
 * Shows the terms of use. onCreate reads agreement.txt from assets once and replaces each "アプリ名"
 * with the app name. onCreateView puts the text into a TextView, and onResume scrolls the host
 * back to the top.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;

public class SettingAgreementFragment extends BaseFragment {

	private Activity mActivity;

	private String text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = getActivity();

		try {
			String app_name = getResources().getString(R.string.app_name);

			// 利用規約をassetsから読み込み、「アプリ名」をアプリ名に置き換える
			text = "";
			BufferedReader br = new BufferedReader(new InputStreamReader(
					(getActivity().getAssets().open("agreement.txt"))));
			String line;
			try {
				while ((line = br.readLine()) != null) {
					line = line.replaceAll("アプリ名", app_name);
					// Each line gets a "\n" added back, so the text always ends with a newline.
					text += line + "\n";
				}
			} finally {
				// Closed in finally even if readLine throws, and the outer catch then handles that
				// IOException.
				br.close();
			}
		}

		catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_setting_agreement, container, false);

		TextView txt = (TextView) view.findViewById(R.id.content);
		txt.setText(text);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		((FunctionActivity) mActivity).getNestedScrollView().scrollTo(0, 0);
		((FunctionActivity) mActivity).resetBarPosition();
	}

}
