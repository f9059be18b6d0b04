/*
 * Lets a logged-in member change the login email and password, or log out. The login field is
 * prefilled from the "pointLoginId" preference. Tapping change hides the keyboard and runs
 * changeLoginInfoCallBack through a DataHelper; the callback reads companyCd and cardNb from the
 * same preferences, sends the form to MypageLoginInfoChangeService, and then shows either a
 * success dialog or the error messages from the response. Logout asks for confirmation, resets
 * those three preferences and pops the back stack.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.SoapHelper;
import jp.co.melsalor.salonapps.model.MypageLoginInfoChange;
import jp.co.melsalor.salonapps.service.MypageLoginInfoChangeService;
import jp.co.melsalor.salonapps.view.OkDialog;
import jp.co.melsalor.salonapps.view.YesNoDialog;

public class MypageLoginInfoChangeFragment extends BaseFragment {
    /**
     * Error code for an email address that is already registered; for this code end shows the
     * single getErrMes text instead of the errArray list.
     */
    private static final String ERRCD_EMAIL_ADDRESS_DUPLICATED = "518";
    private Activity mActivity;
    private SharedPreferences preferences;

    public static MypageLoginInfoChangeFragment newInstance() {
        MypageLoginInfoChangeFragment fragment = new MypageLoginInfoChangeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Holds companyCd, cardNb and pointLoginId, which the view setup and the request read and
        // which logout resets.
        preferences = getSharedPreferences(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mypage_login_info_change, container, false);
        // The error block starts hidden and is shown only after a failed change.
        view.findViewById(R.id.error).setVisibility(View.GONE);

        ImageView changeBtn = (ImageView)view.findViewById(R.id.changeBtn);
        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Crashlytics.log("MypageLoginInfoChangeFragment : changeBtn");
                ((FunctionActivity) mActivity).hideIME();
                performChangeLoginInfo();
            }
        });

        String pointLoginId = preferences.getString("pointLoginId", "");
        EditText loginId = (EditText)view.findViewById(R.id.loginId);
        loginId.setText(pointLoginId);

        ImageView logoutBtn = (ImageView)view.findViewById(R.id.logoutBtn);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log("MypageLoginInfoChangeFragment : logoutBtn");
                performLogout();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((FunctionActivity)getActivity()).setToolBarTitleJa(R.string.fragment_mypage_login_info_change_bartitle);
        ((FunctionActivity) getActivity()).menu.getItem(0).setVisible(false);

        // The field is looked up through the activity's view tree, so the fragment's view must
        // already be attached by this point.
        EditText emailAd = (EditText) mActivity.findViewById(R.id.loginId);
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (!source.toString().matches("^[a-zA-Z0-9 -/:-@\\[-\\`\\{-\\~]+$"))
                {
                    return "";
                }
                return source;
            }};
        InputFilter[] filters = new InputFilter[1];
        filters[0] = inputFilter;
        // setFilters replaces the field's whole filter array, so any filter set in the layout no
        // longer applies.
        emailAd.setFilters(filters);
    }

    @Override
    public void onPause() {
        super.onPause();
        // On leaving, nested scrolling is turned back on and any touch listener on the activity's
        // NestedScrollView is removed.
        NestedScrollView nestedScrollView = ((FunctionActivity) getActivity()).getNestedScrollView();
        nestedScrollView.setNestedScrollingEnabled(true);
        nestedScrollView.setOnTouchListener(null);
    }

    private void performChangeLoginInfo() {
        DataHelper dataHelper = new DataHelper(mActivity, changeLoginInfoCallBack);
        dataHelper.execute();
    }

    private CallBack changeLoginInfoCallBack = new CallBack() {
        private MypageLoginInfoChange response;

        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            // Both default to -1 when no member is stored, which is also the value that logout
            // writes.
            long companyCd = preferences.getLong("companyCd", -1);
            long cardNb = preferences.getLong("cardNb", -1);

            // With a negative cardNb no request is made, and response keeps the value from an
            // earlier run, or null on the first run.
            if (cardNb >= 0) {
                String emailAd = ((EditText) mActivity.findViewById(R.id.loginId)).getText().toString();
                String password = ((EditText)mActivity.findViewById(R.id.loginPass)).getText().toString();

                MypageLoginInfoChangeService service = new MypageLoginInfoChangeService();
                response = service.changeLoginInfo(mActivity, cardNb, companyCd, emailAd, password);
            }
        }

        @Override
        public void end() {
            dismissProgressDialog();

            // Success needs a response whose hasError() is false: a dialog confirms the change,
            // the password field is cleared and the error block is hidden.
            if (response != null && !response.hasError()) {
                changeLoginInfoComplete();
                EditText loginPass = (EditText)mActivity.findViewById(R.id.loginPass);
                loginPass.getText().clear();
                mActivity.findViewById(R.id.error).setVisibility(View.GONE);

            } else {
                mActivity.findViewById(R.id.error).setVisibility(View.VISIBLE);
                // With no response the error block is shown, but its text keeps whatever an
                // earlier failure wrote.
                if (response == null) {
                    return;
                }
                TextView errorMessage = (TextView)mActivity.findViewById(R.id.errorMessage);
                String errcd = response.getErrCd();
                List<SoapHelper.MessageBean> errArray = response.getErrArray();
                // When the code is not the duplicate case and errArray is empty, the previous
                // message text is cleared.
                if (errcd != null && errcd.equals(ERRCD_EMAIL_ADDRESS_DUPLICATED)) {
                    errorMessage.setText(response.getErrMes() + "\n");
                } else if (errArray.size() > 0) {
                    errorMessage.setText("");
                    for (SoapHelper.MessageBean m : errArray) {
                        errorMessage.append(m.getMessage() + "\n");
                    }
                } else {
                    errorMessage.setText("");
                }
            }
        }
    };

    private void changeLoginInfoComplete() {
        new OkDialog(mActivity).setTitleVisibility(false)
                .setContent(getString(R.string.fragment_mypage_login_info_change_dialog))
                .setButton("OK", null)
                .show();
    }

    private void performLogout() {
        new YesNoDialog(mActivity)
                .setTitle(getString(R.string.mypage_logout_confirm_title))
                .setContent(getString(R.string.mypage_logout_confirm))
                .setPositiveButton("はい", new YesNoDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        // Writes the same -1 and "" values that the view setup and doWork treat as
                        // no member, so a later change request is skipped. apply saves in the
                        // background, and the screen is popped right after.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("companyCd", -1);
                        editor.putLong("cardNb", -1);
                        editor.putString("pointLoginId", "");
                        editor.apply();

                        ((FunctionActivity)mActivity).popBackStack();
                    }
                })
                .setNegativeButton("いいえ", null)
                .show();
    }
}
