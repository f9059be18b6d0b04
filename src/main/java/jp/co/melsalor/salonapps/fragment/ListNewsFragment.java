/*
 * Shows a paged list of news items and loads more as the user nears the bottom of the activity's
 * shared NestedScrollView. onResume resets the paging state and requests page 1. performLoadNews
 * hands loadNewsCallBack to a DataHelper: doWork posts the request and parses one page into
 * newsList, and end appends that page to allNewsList, rebuilds the adapter and installs the scroll
 * listener once. The scroll listener requests the next page and swallows touches until end turns
 * them back on. onPause detaches the adapter and the listener so a hidden fragment stops loading.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.NestedScrollView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.adapter.ListNewsAdapter;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.model.News;
import jp.co.melsalor.salonapps.view.ExpandableHeightListView;
import jp.co.melsalor.salonapps.view.OkDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * お知らせ一覧画面
 */
public class ListNewsFragment extends BaseFragment {

    private Activity mActivity;
    private ExpandableHeightListView mListView;
    private NestedScrollView mNestedScrollView;

    /**
     * True while a page request is in flight; the scroll listener starts no new request while it
     * is set, and end clears it.
     */
    private boolean isLoading;
    /**
     * 1-based page number sent with each request; onResume resets it to 1 and each bottom hit adds
     * 1.
     */
    private int page;
    /**
     * Every page fetched since the last onResume, in arrival order; positions in the list view
     * index into it.
     */
    private List<News> allNewsList;
    /**
     * Screen height in pixels, used as the distance from the list's end at which the next page is
     * requested.
     */
    private int displayHeight;
    /**
     * Deepest scroll offset seen since onResume, so scrolling back up never triggers a load.
     */
    private int maxScrollY;
    /**
     * Keeps the scroll listener from being added again after every page; onResume clears it so a
     * resumed fragment attaches again to the activity's scroll view.
     */
    private boolean isSetListener;

    /**
     * News取得
     */
    private CallBack loadNewsCallBack = new CallBack() {
        // Result of the latest doWork; it stays null on any failure, and end then shows the error
        // dialog.
        private List<News> newsList;

        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            // 前回の取得結果をクリア
            newsList = null;
            String deviceId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("method", "post"));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
            // Each request asks for 10 items.
            nameValuePairs.add(new BasicNameValuePair("limit", "10"));
            nameValuePairs.add(new BasicNameValuePair("page", "" + page));
            Log.d("request", "GET_LIST_MESSAGE : " + nameValuePairs.toString());
            String response = HttpHelper.getData("https://api.example/index.php/services/message/getListMessage", nameValuePairs);

            Log.d("response", "GET_LIST_MESSAGE : " + response);
            if (response != null) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // A missing error_code or data key throws JSONException, which is caught below
                    // and leaves newsList null, and a code other than "200" also leaves it null.
                    // An empty data array yields an empty list rather than null, so no error
                    // dialog appears.
                    String errorCode = responseObject.getString("error_code");
                    if (errorCode != null && errorCode.equals("200")) {
                        Gson gson = new Gson();
                        newsList = gson.fromJson(responseObject.getJSONArray("data").toString(), new TypeToken<ArrayList<News>>() {
                        }.getType());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void end() {
            // データ取得失敗
            if (newsList == null) {
                new OkDialog(mActivity)
                        .setTitle("Error")
                        .setContent(mActivity.getResources().getString(R.string.network_timeout))
                        .setButton("OK", null)
                        .show();
            }
            // データ取得成功
            if (newsList != null) {
                // Pages are appended, so the second page of 10 items lands at positions 10 to 19.
                allNewsList.addAll(newsList);
            }
            // すべてのお知らせをListViewにセット
            if (allNewsList != null) {
            	// A new adapter over the whole accumulated list is set after every request, even a
            	// failed one, so earlier pages stay visible.
            	ListNewsAdapter adapter = new ListNewsAdapter(mActivity, allNewsList);
                mListView.setAdapter(adapter);
            }
            // Cleared before the listener setup so the next bottom hit can request another page.
            isLoading = false;
            // ScrollChangeを設定
            if (!isSetListener) {
                isSetListener = true;
                if (mNestedScrollView != null) {
                    mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            // Only scrolling down past the previous maximum counts. Example: with
                            // a list 5000 px tall, a 1920 px screen and scrollY 3500, scrollValue
                            // is 1500, which is below 1920, so page goes up by one and a load
                            // starts.
                            if (scrollY >= maxScrollY) {
                                maxScrollY = scrollY;
                                int scrollValue = (mListView.getHeight() - scrollY);
                                // 一番下までスクロールした場合、追加データをロードする
                                if (!isLoading && scrollValue < displayHeight) {
                                    page++;
                                    isLoading = true;
                                    // While a page loads, nested scrolling is off and a touch
                                    // listener that returns true consumes every touch, so the user
                                    // cannot scroll and start overlapping requests; end undoes
                                    // both.
                                    mNestedScrollView.setNestedScrollingEnabled(false);
                                    mNestedScrollView.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            return true;
                                        }
                                    });
                                    performLoadNews();
                                }
                            }
                        }
                    });
                }
            }
            // Runs after every load, success or failure, to restore the scrolling blocked by the
            // listener above.
            if (mNestedScrollView != null) {
                mNestedScrollView.setNestedScrollingEnabled(true);
                mNestedScrollView.setOnTouchListener(null);
            }
            dismissProgressDialog();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list_news, container, false);

        mListView = (ExpandableHeightListView) view.findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Crashlytics.log("ListNewsFragment : listView " + position);
                // position matches allNewsList because the adapter is built over that same list.
                News news = allNewsList.get(position);
                NewsDetailFragment fragment = NewsDetailFragment.newInstance(news);
                ((FunctionActivity) mActivity).addFragment(fragment);
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Full display height in pixels, read each time the view is created.
        displayHeight = dm.heightPixels;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // All paging state is reset on each resume, so returning from a detail screen reloads from
        // page 1 instead of keeping the earlier pages.
        isSetListener = false;
        maxScrollY = 0;
        // The scroll view belongs to the host activity, which is why onPause replaces this
        // fragment's listener on it.
        mNestedScrollView = ((FunctionActivity) mActivity).getNestedScrollView();
        allNewsList = new ArrayList<News>();
        // Set before the first request so the scroll listener cannot start a second one during the
        // initial load.
        isLoading = true;
        page = 1;
        performLoadNews();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mListView != null) {
            // Detaches the adapter; onResume rebuilds the list from scratch.
            mListView.setAdapter(null);
        }
        if (mNestedScrollView != null) {
            // An empty listener replaces this fragment's listener on the shared scroll view, so
            // later scrolling there does not request news pages.
            mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // empty Event
                }
            });
            mNestedScrollView = null;
        }
    }

    /**
     * ニュース取得処理
     */
    private void performLoadNews() {
        // Each request gets a fresh DataHelper, but all of them share loadNewsCallBack and its
        // newsList field.
        DataHelper dataHelper = new DataHelper(mActivity, loadNewsCallBack);
        dataHelper.execute();
    }
}
