/*
 * Displays text passed through newInstance in the agreement layout's content view. On each resume
 * it scrolls the host's NestedScrollView to the top and resets the bottom bar.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;

/**
 * プライバシーポリシーの表示 (利用規約と同じレイアウト)
 */
public class SettingPrivacyFragment extends BaseFragment {

	private Activity mActivity;

	/**
	 * The text goes into the arguments Bundle, which the framework restores when it recreates the
	 * fragment; a plain constructor leaves getArguments() null, and onCreateView then throws.
	 */
	public static SettingPrivacyFragment newInstance(String details) {
		SettingPrivacyFragment fragment = new SettingPrivacyFragment();
		Bundle bundle = new Bundle();
		bundle.putString("details", details);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_setting_agreement, container, false);

		TextView txt = (TextView) view.findViewById(R.id.content);
		txt.setText(getArguments().getString("details"));

		return view;
	}

	@Override
	public void onResume() {
		// mActivity is set in onCreate, which always runs before onResume, so the casts below see
		// a non-null activity.
		super.onResume();

		((FunctionActivity) mActivity).getNestedScrollView().scrollTo(0, 0);
		((FunctionActivity) mActivity).resetBarPosition();
	}

}
