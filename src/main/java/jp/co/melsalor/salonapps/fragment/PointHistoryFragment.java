/*
 * Shows the logged-in user's current point total and a list of point-history rows, and reloads
 * both each time the fragment resumes. performPointHistorySearch hands pointHistorySearchCallBack
 * to DataHelper. Its doWork reads cardNb and companyCd from SharedPreferences and runs the point
 * search and then the history search, and end passes both results to updateInformation, which
 * fills the views. While the fragment is resumed, scrolling the activity's NestedScrollView fades
 * the header texts and moves them down by half the scroll distance.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.adapter.PointHistoryListAdapter;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.model.PointHistorySearch;
import jp.co.melsalor.salonapps.model.PointSearch;
import jp.co.melsalor.salonapps.model.Shop;
import jp.co.melsalor.salonapps.service.PointHistorySearchService;
import jp.co.melsalor.salonapps.service.PointSearchService;
import jp.co.melsalor.salonapps.view.ExpandableHeightListView;

/**
 * ポイント履歴取得画面
 */

public class PointHistoryFragment extends BaseFragment {

    // 変数定義
    private Activity mActivity;                 // アクティビティ
    /**
     * Obtained from FunctionActivity, which PointFragment also uses; this fragment sets a scroll
     * listener on it and scrolls it back to the top after loading.
     */
    private NestedScrollView mNestedScrollView; // NestedScrollView
    private ExpandableHeightListView historyListView;   // 履歴
    private SharedPreferences preferences;
    private int shopId;
    private Shop currentShop;
    private TextView nowPoint;
    private TextView pointText;
    private TextView pt;

    /**
     * newInstance
     */
    public static PointHistoryFragment newInstance() {

        // ポイント履歴画面を生成
        PointHistoryFragment fragment = new PointHistoryFragment();

        return fragment;
    }

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 変数初期化
        mActivity = getActivity();
        preferences = getSharedPreferences(mActivity);
    }

    /**
     * onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_point_history, container, false);

        // NestedScrollView
        mNestedScrollView = ((FunctionActivity)mActivity).getNestedScrollView();

        // 計算対象のViewを取得
        historyListView = (ExpandableHeightListView) view.findViewById(R.id.pointHistoryList);
        nowPoint = (TextView) view.findViewById(R.id.nowPoint);
        pointText = (TextView) view.findViewById(R.id.pointText);
        pt = (TextView) view.findViewById(R.id.pt);

        return view;
    }


    /**
     * onResume
     */
    @Override
    public void onResume() {
        super.onResume();

        // ToolBarのセット
        ((FunctionActivity)mActivity).setToolBarTitle(R.string.fragment_point_title);

        // ポイント時のメニューを非表示
        ((FunctionActivity)mActivity).menu.getItem(0).setVisible(false);

        // スクロールビューのスクロールに合わせて透明度を変化する
        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The fade runs over one height of nowPoint and the texts move at half the scroll
                // speed; for example, a height of 200 and scrollY 50 give alpha 0.75 and a shift
                // of 25. Integer division means scrollY 101 shifts by 50.
                float alpha = Math.min(1f, 1 - ((float) scrollY / nowPoint.getHeight()));
                pointText.setAlpha(alpha);
                pointText.setTranslationY(scrollY/2);
                nowPoint.setAlpha(alpha);
                nowPoint.setTranslationY(scrollY/2);
                pt.setAlpha(alpha);
                pt.setTranslationY(scrollY/2);
            }
        });

        // 詳細を取得する
        performPointHistorySearch();
    }

    /**
     * onDestroyView
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * updateInformation
     */
    private void updateInformation(PointSearch pointSearch, PointHistorySearch pointHistorySearch) {

        // データが存在すれば
        if (pointSearch != null && !pointSearch.hasError() && pointHistorySearch != null && !pointHistorySearch.hasError()) {

            // The text is set with a leading space, and the size below is measured with it.
            nowPoint.setText(" " + pointSearch.getPointQt());
            // 70 is the starting size in sp; the helper shrinks it until the spaced text fits the
            // view's current width.
            float ts = textSizeForString(nowPoint, " " + pointSearch.getPointQt(), 70);
            nowPoint.setTextSize(ts);

            // List
            List<String[]> pointHistoryList = new ArrayList<>();

            // An empty record list still sets an adapter, so the list shows no rows.
            for (PointHistorySearch.Record record: pointHistorySearch.getRecords()) {

                // 登録端末名を取得する
                String rejiName;
                // rejiNb values 1 to 4 name where the points were registered; any other value
                // gives a single space, so the row still has a first line.
                switch (record.getRejiNb()) {
                    case 1:
                        rejiName = "店舗";
                        break;
                    case 2:
                        rejiName = "オンラインショップ";
                        break;
                    case 3:
                        rejiName = "システム管理者";
                        break;
                    case 4:
                        rejiName = "システム";
                        break;
                    default:
                        rejiName = " ";
                        break;
                }

                // 理由
                String reason;
                // Reasons longer than 12 characters keep their first 12 and gain "..."; a
                // 15-character reason becomes 12 characters plus "...".
                if (record.getReason().length() > 12) {
                    reason = record.getReason().substring(0, 12) + "...";
                } else {
                    reason = record.getReason();
                }

                // 履歴のセット
                pointHistoryList.add(new String[]{record.getKaiageDtYYMMDD(),
                                                    rejiName + "\n" + reason,
                                                    "" + record.getAddpointQt()});
            }

            // HistoryListViewのアダプタを作成
            PointHistoryListAdapter infoAdapter = new PointHistoryListAdapter(mActivity, pointHistoryList);

            // setAdapter
            historyListView.setAdapter(infoAdapter);

            // スクロールを最上部に移動する
            mNestedScrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * CallBack
     */
    private CallBack pointHistorySearchCallBack = new CallBack() {

        // 変数定義
        private PointSearch pointSearch;
        // Both fields are not cleared when doWork starts, so an early return leaves the previous
        // run's values for end to pass on.
        private PointHistorySearch pointHistorySearch;

        /**
         * start
         */
        @Override
        public void start() {

            // ProgressDialog
            showProgressDialog();
        }

        /**
         * doWork
         */
        @Override
        public void doWork() {

            // 未ログインの場合には終了する
            long cardNb = preferences.getLong("cardNb", -1);
            long companyCd = preferences.getLong("companyCd", -1);
            // companyCd is read before this check and passed to the history search as stored, or
            // -1 if it was never saved. Only a negative cardNb stops here, so a value of 0 still
            // goes on to the searches.
            if (cardNb < 0) {
                return;
            }

            // ポイント情報を取得する
            PointSearchService pointSearchService = new PointSearchService();
            pointSearch = pointSearchService.getPointSearch(mActivity, cardNb);
            // History is requested only after the point search succeeds; otherwise
            // updateInformation gets a failed or null pointSearch and changes nothing.
            if (pointSearch == null || pointSearch.hasError()) {
                return;
            }

            // ポイント履歴を取得する
            PointHistorySearchService pointHistorySearchService = new PointHistorySearchService();
            pointHistorySearch = pointHistorySearchService.getPointHistorySearch(mActivity, cardNb, companyCd);
        }

        /**
         * end
         */
        @Override
        public void end() {

            // 取得できたものを表示する
            updateInformation(pointSearch, pointHistorySearch);

            // ProgressDialog
            dismissProgressDialog();
        }
    };

    /**
     * performPointHistorySearch
     */
    private void performPointHistorySearch() {

        // DataHelper
        DataHelper dataHelper = new DataHelper(mActivity, pointHistorySearchCallBack);
        dataHelper.execute();
    }

    // TextViewの幅に収まる文字サイズを求める
    private float textSizeForString(TextView myTextView, String s, float originalTextSize) {
        // setTextSize(float) takes sp, while getTextSize returns pixels, so ratio is pixels per sp
        // at the device density.
        myTextView.setTextSize(originalTextSize);
        float textSize = myTextView.getTextSize();
        double ratio = textSize / originalTextSize;
        float tvWidth = myTextView.getWidth();
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        while (true) {
            textPaint.setTextSize(textSize);
            // Each pass lowers the pixel size by 1 until the measured width is under the view's
            // width. If the view has not been laid out, its width is 0 and the loop runs down to a
            // size of 1 or below.
            float textWidth = textPaint.measureText(s);
            // Sizes can be fractional pixels, so the loop stops at 1 or below.
            if (textWidth < tvWidth || textSize <= 1) {
                break;
            }
            textSize = textSize - 1;
        }
        // Dividing by ratio turns the pixels back into sp for setTextSize; at a ratio of 3, a
        // start of 210 px that fits at 150 px returns 50.
        return (float) (textSize / ratio);
    }
}
