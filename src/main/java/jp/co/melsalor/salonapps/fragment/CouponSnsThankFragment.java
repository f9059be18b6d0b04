/*
 * Shows a static thank-you layout after a coupon share and, each time it resumes, asks the
 * FunctionActivity host to reset the bottom bar.
 */
package jp.co.melsalor.salonapps.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;

/**
 * Thank-you page shown after a coupon was shared.
 */
public class CouponSnsThankFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon_sns_thank, container, false);
    }

    @Override
    public void onResume() {
        // The host cast in the next step throws ClassCastException under any other activity.
        super.onResume();
        ((FunctionActivity) getActivity()).resetBarPosition();
    }
}
