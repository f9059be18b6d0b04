/*
 * Shows a loyalty-card point summary and routes to point history, a point explanation, account
 * settings and an online shop. Each action builds a CallBack that DataHelper is given: its start
 * shows a progress dialog, its doWork posts the app and device IDs to the point detail endpoint
 * and collects data into the callback's own fields, and its end dismisses the dialog and updates
 * views or adds a fragment. The point summary is fetched on every resume, and the history button
 * runs the same request but navigates instead. Both depend on a non-negative "cardNb" in
 * SharedPreferences, read in onResume and doWork.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.daasuu.cat.CountAnimationTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.model.PointHistorySearch;
import jp.co.melsalor.salonapps.model.PointSearch;
import jp.co.melsalor.salonapps.service.PointHistorySearchService;
import jp.co.melsalor.salonapps.service.PointSearchService;
import jp.co.melsalor.salonapps.view.OkDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PointDetailFragment extends BaseFragment {

    private Activity mActivity;
    private SharedPreferences preferences;
    private static final int REQUEST_CODE = 1;
    private String currentContentType;
    private TextView pointUse;

    /**
     * Arguments are an empty Bundle, so the fragment needs no parameters.
     */
    public static PointDetailFragment newInstance() {
        PointDetailFragment fragment = new PointDetailFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public PointDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Prefs are cached once here; onResume and the search callbacks read "cardNb" and
        // "companyCd" from this instance.
        preferences = getSharedPreferences(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_point_detail, container, false);

        // Kept as a field because the search callback changes its visibility and its text when the
        // count animation ends.
        pointUse = (TextView) view.findViewById(R.id.pointUseText);

        view.findViewById(R.id.what).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PointAboutFragment fragment = PointAboutFragment.newInstance();
                ((FunctionActivity) mActivity).addFragment(fragment);
            }
        });

        view.findViewById(R.id.btn_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performPointSearch(OperationFor.MOVE_TO_POINT_HISTORY);
            }
        });

        // The shop button gets a listener only when the drawer configuration enables the shop;
        // otherwise it is removed from the layout with GONE.
        ImageView shoppingPage = (ImageView) view.findViewById(R.id.btn_shoppingpage);

        if (isOnlineShopActive()) {
            shoppingPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    moveToShoppingPage();
                }
            });
        } else {
            shoppingPage.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing or negative card number leaves this screen at once, so no search is started
        // without a card.
        if (preferences.getLong("cardNb", -1) < 0) {
            ((FunctionActivity) mActivity).popBackStack();
        } else {
            ((FunctionActivity) mActivity).setToolBarTitle(R.string.fragment_point_title);
            Menu menu = ((FunctionActivity) mActivity).menu;
            if (menu != null) {
                // Item 0 of the shared activity menu is reused here as a my-page button; the shop
                // callback may later change the icon of the same item.
                menu.getItem(0).setVisible(true);
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.btn_point_mypage));
            }
            // Runs on every resume, so returning from history or settings reloads the balance and
            // expiry date.
            performPointSearch(OperationFor.DESCRIPTION_POINT_INFO);
            ((FunctionActivity) mActivity).mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Crashlytics.log("PointDetailFragment : mToolbar " + item.getItemId());
                    MypageLoginInfoChangeFragment fragment = MypageLoginInfoChangeFragment.newInstance();
                    ((FunctionActivity) mActivity).addFragment(fragment);
                    return true;
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Gives the activity's scroll view nested scrolling again and removes any touch listener
        // before another fragment takes the screen.
        NestedScrollView nestedScrollView = ((FunctionActivity) getActivity()).getNestedScrollView();
        nestedScrollView.setNestedScrollingEnabled(true);
        nestedScrollView.setOnTouchListener(null);
    }

    private void performPointSearch(OperationFor op) {
        // A new callback per call keeps each operation's results separate; the op value only
        // decides what end() does with them.
        PointSearchCallBack callback = new PointSearchCallBack(op);
        DataHelper dataHelper = new DataHelper(mActivity, callback);
        // execute data helper
        dataHelper.execute();
    }

    /**
     * ショッピングボタン押下
     */
    private CallBack loadShoppingPageCallBack = new CallBack() {

        private String online_shop_url = "";
        // 0 means the in-app shop category screen; any other value means the URL is opened
        // externally.
        private int online_shop_type = 0;

        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            // Get Android ID
            String deviceUUID = Settings.Secure.getString(mActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String response;
            List<NameValuePair> nameValuePairs = new ArrayList<>();

            nameValuePairs.add(new BasicNameValuePair("method", "post"));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            nameValuePairs.add(new BasicNameValuePair("device_id", deviceUUID));

            response = HttpHelper.getData("https://api.salon.example/index.php/services/point/getDetail"
                    , nameValuePairs);

            // On a null response or a JSON error, the type keeps its current value, which is 0 on
            // the first click, so end() falls back to the in-app shop.
            if (response != null) {
                try {
                    JSONObject jSonResultData = new JSONObject(response);
                    String error_code = jSonResultData.getString("error_code");
                    if (error_code != null) {
                        if (error_code.equals("200")) {
                            JSONObject data = jSonResultData.getJSONObject("data");
                            Log.d("response",data.toString());
                            online_shop_type = data.getInt("online_shop_type");
                            online_shop_url = data.getString("online_shop_url");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void end() {
            dismissProgressDialog();
            // Type 0 resets menu item 0 to a gray icon before adding the category fragment;
            // otherwise an ACTION_VIEW intent hands online_shop_url to whatever app handles it.
            if (online_shop_type == 0) {
                ((FunctionActivity) mActivity).menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.icon_favorite_gray));
                OnlineShopCategoryFragment fragment = OnlineShopCategoryFragment.newInstance();
                ((FunctionActivity) mActivity).addFragment(fragment);
            } else {
                Uri uri = Uri.parse(online_shop_url);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        }
    };

    private void moveToShoppingPage() {
        DataHelper dataHelper = new DataHelper(mActivity, loadShoppingPageCallBack);
        // execute data helper
        dataHelper.execute();
    }

    /**
     * Holds one request's results between doWork and end; pointHistorySearch is only filled after
     * a pointSearch without error.
     */
    private class PointSearchCallBack implements CallBack {

        private PointSearch pointSearch = null;
        private PointHistorySearch pointHistorySearch = null;
        private final OperationFor operationFor;
        /**
         * Defaults to 0, so the "points usable" line stays hidden unless the server returns a
         * non-zero value.
         */
        private int price_sentence_display;
        /**
         * Defaults to 1, so the expiry line stays visible when the server data can't be read.
         */
        private int expiration_date_display = 1;

        private PointSearchCallBack(OperationFor operationFor) {
            this.operationFor = operationFor;
        }

        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            // Get Android ID
            String deviceUUID = Settings.Secure.getString(mActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String response;
            List<NameValuePair> nameValuePairs = new ArrayList<>();

            nameValuePairs.add(new BasicNameValuePair("method", "post"));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            nameValuePairs.add(new BasicNameValuePair("device_id", deviceUUID));

            response = HttpHelper.getData("https://api.salon.example/index.php/services/point/getDetail"
                    , nameValuePairs);

            if (response != null) {
                try {
                    JSONObject jSonResultData = new JSONObject(response);
                    String error_code = jSonResultData.getString("error_code");
                    // Any code other than "200" returns before the point lookups, leaving both
                    // search results null; a JSONException is only logged, and the lookups still
                    // run.
                    if (error_code != null) {
                        if (error_code.equals("200")) {
                            JSONObject data = jSonResultData.getJSONObject("data");
                            Log.d("response",data.toString());
                            price_sentence_display = data.getInt("price_sentence_display");
                            expiration_date_display = data.getInt("expiration_date_display");
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                long cardNb = preferences.getLong("cardNb", -1);
                long companyCd = preferences.getLong("companyCd", -1);
                // companyCd may still be -1 here; only the card number is checked before the
                // lookups.
                if (cardNb >= 0) {
                    PointSearchService pointSearchService = new PointSearchService();
                    pointSearch = pointSearchService.getPointSearch(mActivity, cardNb);
                    if (pointSearch != null && !pointSearch.hasError()) {
                        PointHistorySearchService pointHistorySearchService = new PointHistorySearchService();
                        pointHistorySearch = pointHistorySearchService.getLatestPointHistorySearch(mActivity, cardNb, companyCd);
                    }
                }

            }
        }

        @Override
        public void end() {
            // The screen was left before the search ended: its views are gone.
            if (getView() == null) {
                return;
            }
            // Visibility is set before the switch, so both operations apply the server display
            // flags even when only navigating to history.
            if (price_sentence_display == 0) {
                pointUse.setVisibility(View.GONE);
            } else {
                pointUse.setVisibility(View.VISIBLE);
            }

            TextView pointPeriod = (TextView)mActivity.findViewById(R.id.pointPeriod);
            if(expiration_date_display == 0){
                pointPeriod.setVisibility(View.INVISIBLE);
            }else{
                pointPeriod.setVisibility(View.VISIBLE);
            }

            dismissProgressDialog();
            switch (operationFor) {
                case DESCRIPTION_POINT_INFO:
                    describePointInfo();
                    break;
                case MOVE_TO_POINT_HISTORY:
                    moveToPointHistory();
                    break;
            }
        }

        private void moveToPointHistory() {
            // The history screen opens only if at least one record exists; an empty, failed or
            // skipped history search shows an OK dialog instead.
            if (pointHistorySearch != null && !pointHistorySearch.hasError() && pointHistorySearch.getRecords().size() > 0) {
                PointHistoryFragment fragment = PointHistoryFragment.newInstance();
                ((FunctionActivity) mActivity).addFragment(fragment);
            } else {
                new OkDialog(mActivity).setTitle(getString(R.string.point_detail_0_history_message_title))
                        .setContent(getString(R.string.point_detail_0_history_message))
                        .setButton("OK", null).show();
            }
        }

        private void describePointInfo() {
            if (pointSearch != null && !pointSearch.hasError()) {
                // final so the animation listener below can read it when the count finishes.
                final int pointQt = pointSearch.getPointQt();

                TextView nowPoint = (TextView) mActivity.findViewById(R.id.nowPoint);
                // The plain number is set first so the font size is fitted to exactly those
                // digits; the trailing space added next is not measured.
                nowPoint.setText(pointQt + "");
                float ts = textSizeForString(nowPoint, String.valueOf(pointQt));
                nowPoint.setText(pointQt + " ");
                nowPoint.setTextSize(ts);

                // Same view as nowPoint; it counts up from 0 to the balance over 500 ms, and only
                // when it finishes is the usage line filled in.
                CountAnimationTextView countView =  (CountAnimationTextView)getView().findViewById(R.id.nowPoint);
                countView.setAnimationDuration(500L)
                        .countAnimation(0,pointQt);

                countView.setCountAnimationListener(new CountAnimationTextView.CountAnimationListener() {
                    @Override
                    public void onAnimationStart(Object o) {
                    }

                    @Override
                    public void onAnimationEnd(Object o) {
                        CharSequence operation = getString(R.string.fragment_point_use);
                        pointUse.setText(pointQt + " " + operation);
                    }
                });

            }

            if (pointHistorySearch != null && !pointHistorySearch.hasError()) {
                PointHistorySearch.Record record = pointHistorySearch.getLatestRecord();
                if (record != null) {
                    String dateStr = "";
                    try {
                        DateFormat format = new SimpleDateFormat("yyyyMMdd");
                        Calendar cal = Calendar.getInstance();
                        // getKaiageDt() is read as yyyyMMdd and moved forward 365 days; across a
                        // 29 February the result is one calendar day earlier than the same date
                        // next year.
                        cal.setTime(format.parse("" + record.getKaiageDt()));
                        cal.add(Calendar.DATE, 365);

                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                        dateStr = formatter.format(cal.getTime());
                    } catch (Exception e1) {
                    }
                    TextView pointPeriod = (TextView) mActivity.findViewById(R.id.pointPeriod);
                    CharSequence usableDate = getString(R.string.fragment_point_period);
                    pointPeriod.setText(usableDate + " " + dateStr);
                }
            }
        }
    }

    /**
     * Finds the largest size at which text fits the view's current width, working in pixels and
     * returning the sp value that matches it. Leaves the view at size 180 as a side effect; the
     * caller sets the returned size afterwards.
     */
    private float textSizeForString(TextView myTextView, String text)
    {
        float origSize = 180;
        myTextView.setTextSize(origSize);
        float currentTextSize = myTextView.getTextSize();
        // Ratio of pixels to sp at this density; for example, at a ratio of 2, size 180 gives 360
        // px, and if the text fits at 300 px the method returns 150.
        double w = currentTextSize/origSize;
        // Before layout the width is 0, no width is less than 0, and the loop runs down to the 1
        // px floor.
        float tvw = myTextView.getWidth();  //textview width
        Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float textWidth =0f;

        // shrink the size until the text fits into the view
        while(true)
        {
            myPaint.setTextSize(currentTextSize);
            textWidth = myPaint.measureText(text);

            // The text must be strictly narrower than the view; the floor of 1 px ends the loop
            // even when nothing fits.
            if(textWidth<tvw || currentTextSize <= 1)
                break;

            --currentTextSize;
        }
        return (float)(currentTextSize/w);
    }

    private enum OperationFor {
        DESCRIPTION_POINT_INFO,
        MOVE_TO_POINT_HISTORY,
        MOVE_TO_SHOPPING
    }

    /**
     * Splits the comma-separated drawer_list resource into tokens and reports whether the exact
     * token "11" is among them; spaces around a token are not removed, so " 11" does not match.
     */
    private boolean isOnlineShopActive() {
        List<String> typeList = new ArrayList<>();
        String drawerList = mActivity.getResources().getString(R.string.drawer_list);
        StringTokenizer st = new StringTokenizer(drawerList, ",");
        while (st.hasMoreTokens()) {
            typeList.add(st.nextToken());
        }
        return typeList.contains("11");
    }
}
