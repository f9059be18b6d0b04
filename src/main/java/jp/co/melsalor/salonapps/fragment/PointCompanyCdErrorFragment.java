/*
 * Shows a fixed error page for the point feature with its own toolbar title. onResume sets the
 * title, hides the first menu item and runs a callback through DataHelper whose doWork does
 * nothing, so a run only shows and dismisses the progress dialog. onPause re-enables nested
 * scrolling on the activity's scroll view and removes its touch listener.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;

public class PointCompanyCdErrorFragment extends BaseFragment {
    private Activity mActivity;

    public static PointCompanyCdErrorFragment newInstance() {
        PointCompanyCdErrorFragment fragment = new PointCompanyCdErrorFragment();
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
        View view = inflater.inflate(R.layout.fragment_point_companycd_error, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((FunctionActivity) getActivity()).setToolBarTitleJa(R.string.fragment_point_title);
        ((FunctionActivity) getActivity()).menu.getItem(0).setVisible(false);
        performPointCompanyCdErrorFragment();

    }

    @Override
    public void onPause() {
        super.onPause();

        // スクロールを有効に戻す
        NestedScrollView nestedScrollView = ((FunctionActivity) getActivity()).getNestedScrollView();
        // Scrolling is turned back on when leaving, so later screens sharing this scroll view are
        // not left locked.
        nestedScrollView.setNestedScrollingEnabled(true);
        nestedScrollView.setOnTouchListener(null);
    }

    private void performPointCompanyCdErrorFragment() {
        DataHelper dataHelper = new DataHelper(mActivity, fetchPointCompanyCdErrorFragment);
        dataHelper.execute();
    }


    /**
     * The callback has no work to do; start and end only open and close the progress dialog.
     */
    private CallBack fetchPointCompanyCdErrorFragment = new CallBack() {
        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
        }

        @Override
        public void end() {
            dismissProgressDialog();

        }
    };
}
