/*
 * Builds and fills the home tab: inflates a layout holding two top-image pagers, three
 * recommendation and news lists, and five function buttons configured from a comma-separated
 * string resource. On a resume while the main activity's content type is "1", it registers a
 * news-push receiver and hands one CallBack to a DataHelper. That CallBack's start step reads
 * device and preference values, its doWork step makes four server calls, and its end step fills
 * the views. Results pass through fields shared by the fragment and the callback, and through
 * Common.appInfo and Common.onlineShop, which the function buttons read later. onPause undoes what
 * onResume set up and saves the scroll offset that end restores.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.deploygate.sdk.DeployGate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.MainActivity;
import jp.co.melsalor.salonapps.adapter.ListNewsAdapter;
import jp.co.melsalor.salonapps.adapter.PhotoSlidePagerAdapter;
import jp.co.melsalor.salonapps.adapter.RecommendItemAdapter;
import jp.co.melsalor.salonapps.adapter.RecommendMenuAdapter;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.Common;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.common.JSONParser;
import jp.co.melsalor.salonapps.model.AppInfo;
import jp.co.melsalor.salonapps.model.Image_Top;
import jp.co.melsalor.salonapps.model.News;
import jp.co.melsalor.salonapps.model.OnlineShop;
import jp.co.melsalor.salonapps.model.RecommendItem;
import jp.co.melsalor.salonapps.model.RecommendMenu;
import jp.co.melsalor.salonapps.view.CustomTextView;
import jp.co.melsalor.salonapps.view.ExpandableHeightListView;
import jp.co.melsalor.salonapps.view.NonSwipeableViewPager;
import jp.co.melsalor.salonapps.view.OkDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabHomeFragment extends BaseFragment {
    /**
     * Written by getTopInfo on a "200" reply and read both by end and by the news click listener,
     * whose position index must line up with the list given to ListNewsAdapter.
     */
    private List<News> newsList;
    private List<RecommendItem> itemList;
    private List<RecommendMenu> menuList;
    // Recommend lists
    private LinearLayout itemBase;
    private LinearLayout menuBase;
    private LinearLayout newsBase;
    private ExpandableHeightListView itemListView;
    private ExpandableHeightListView menuListView;
    private ExpandableHeightListView newsListView;
    private CustomTextView itemMoreView;

    /**
     * Created with the fragment, so it posts to the looper of the thread that built it; the slide
     * timer uses it so pager changes do not run on the Timer thread.
     */
    private Handler mHandler = new Handler();
    private NestedScrollView mNestedScrollView;
    private ViewPager mViewPager;
    /**
     * Shows the top image when at most one image arrived; mViewPager is used when there are two or
     * more.
     */
    private NonSwipeableViewPager mNonswipe;
    private PhotoSlidePagerAdapter mAdapter;
    /**
     * Non-null only while auto-slide is scheduled; startAutoSlideTask tests it to avoid a second
     * schedule, and onPause cancels and clears it.
     */
    private Timer mTimer;
    private Activity mActivity;
    private SharedPreferences mPreferences;

    private BroadcastReceiver mNewsReceiver;
    private ImageView mTopimage;
    /**
     * Set in onCreateView only when a configured function token is "2", otherwise left null, which
     * is why the receiver and end check it before use.
     */
    private View newsNotification;
    private View couponNotification;
    /**
     * Written by getNotification; a failed request or a non-"200" code keeps the values from the
     * previous run.
     */
    private boolean isExistNews;
    private boolean isExistCoupon;
    /**
     * Chooses which pager the scroll listener fades and moves; set in end from the image count.
     */
    private boolean isSwipe;

    /**
     * Saved in onPause and restored by end unless the tab was just selected.
     */
    private int oldScrollY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every listener and callback casts this to MainActivity, so the fragment must be hosted
        // by that activity.
        mActivity = getActivity();
        mPreferences = getSharedPreferences(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        Log.d("LOGLOG", "TabHome create");

        mNestedScrollView = (NestedScrollView) view.findViewById(R.id.homeNestedScrollView);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mNonswipe = (NonSwipeableViewPager) view.findViewById(R.id.TopImage);

        itemBase = (LinearLayout) view.findViewById(R.id.recommendItemBase);
        menuBase = (LinearLayout) view.findViewById(R.id.recommendMenuBase);
        newsBase = (LinearLayout) view.findViewById(R.id.newsBase);

        itemListView = (ExpandableHeightListView) view.findViewById(R.id.recommendItemList);
        menuListView = (ExpandableHeightListView) view.findViewById(R.id.recommendMenuList);
        newsListView = (ExpandableHeightListView) view.findViewById(R.id.newsList);

        itemMoreView = (CustomTextView) view.findViewById(R.id.recommendItemMore);

        // Position i indexes menuList directly; it is the same list that end passed to
        // RecommendMenuAdapter.
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Crashlytics.log("TabHomeFragment : recommendMenu " + i);
                ((MainActivity) mActivity).resetBarPosition();
                ((MainActivity) mActivity).changeActivity("18", menuList.get(i));
            }
        });
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Crashlytics.log("TabHomeFragment : recommendNews " + i);
                ((MainActivity) mActivity).resetBarPosition();
                ((MainActivity) mActivity).changeActivity("19", newsList.get(i));
            }
        });

        view.findViewById(R.id.recommendItemMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Crashlytics.log("TabHomeFragment : recommendItemMore");
                ((MainActivity) mActivity).resetBarPosition();
                ((MainActivity) mActivity).changeActivity("31");
            }
        });
        view.findViewById(R.id.recommendMenuMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Crashlytics.log("TabHomeFragment : recommendMenuMore");
                ((MainActivity) mActivity).resetBarPosition();
                ((MainActivity) mActivity).changeActivity("17");
            }
        });
        view.findViewById(R.id.newsMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Crashlytics.log("TabHomeFragment : newsMore");
                ((MainActivity) mActivity).changeActivity("2");
                ((MainActivity) mActivity).resetBarPosition();
            }
        });

        Resources res = getResources();
        String functions = res.getString(R.string.selected_functions);
        // Each token becomes one function slot in order; for example, "2,9,11" puts the news
        // drawable in function_image_1, the reserve drawable in function_image_2 and the
        // online-shop drawable in function_image_3.
        StringTokenizer st = new StringTokenizer(functions, ",");
        int cnt = 0;
        while (st.hasMoreTokens()) {
            String function = st.nextToken();
            // Resolves view ids by name at runtime, so a slot number k+1 needs
            // function_image_{k+1}, its _notification view and function_{k+1} in the layout.
            int imageViewId = res.getIdentifier("function_image_" + (cnt + 1), "id", mActivity.getPackageName());
            int notificationId = res.getIdentifier("function_image_" + (cnt + 1) + "_notification", "id", mActivity.getPackageName());
            // A token missing from the switch leaves resId at 0.
            int resId = 0;
            switch (function) {
                case "2":
                    resId = R.drawable.top_btn_whatsnew03;
                    // Only the slot holding "2" provides the badge view; with "2" as the first
                    // token this is function_image_1_notification.
                    newsNotification = view.findViewById(notificationId);
                    break;
                case "7":
                    resId = R.drawable.top_btn_haircatalog03;
                    break;
                case "8":
                    resId = R.drawable.top_btn_memberscard03;
                    break;
                case "9":
                    resId = R.drawable.top_btn_reserve03;
                    break;
                case "10":
                    resId = R.drawable.top_btn_stamp03;
                    break;
                case "11":
                    resId = R.drawable.top_btn_onlineshop03;
                    break;
                case "12":
                    resId = R.drawable.top_btn_point03;
                    break;
                case "13":
                    resId = R.drawable.top_btn_moviechannnel03;
                    break;
                case "14":
                    resId = R.drawable.top_btn_staff03;
                    break;
                case "15":
                    resId = R.drawable.top_btn_karte03;
                    break;
                case "28":
                    resId = R.drawable.top_btn_blog;
                    break;
                case "29":
                    resId = R.drawable.top_btn_website;
                    break;
            }
            ImageView functionView = (ImageView) view.findViewById(imageViewId);
            functionView.setImageResource(resId);

            int linearId = res.getIdentifier("function_" + (cnt + 1), "id", mActivity.getPackageName());
            // The token string stored as tag is what the shared click listener reads to choose a
            // destination.
            view.findViewById(linearId).setTag(function);

            cnt++;
        }

        // Dispatches on the slot's tag. "28" opens the blog URL when it is non-empty and otherwise
        // shows a dialog. "29" opens the first web link, but only once appInfo is loaded. "11"
        // opens the online shop by its type. Any other tag goes to changeActivity unchanged.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = view.getTag().toString();
                Crashlytics.log("TabHomeFragment : function(" + tag + ")");
                if (tag.equals("28")) {
                    if (Common.appInfo != null && Common.appInfo.getBlog_url() != null && Common.appInfo.getBlog_url().length() != 0) {
                        ((MainActivity) mActivity).changeWebViewActivity(Common.appInfo.getBlog_url());
                    } else {
                        new OkDialog(mActivity)
                                .setTitleVisibility(false)
                                .setContent("現在ブログ機能は使用できません")
                                .setButton("OK", null)
                                .show();
                    }
                } else if (tag.equals("29")) {
                    // Common.appInfo is set only by a successful getTopInfo, so before that a tap
                    // on this slot does nothing.
                    if (Common.appInfo != null)
                        ((MainActivity) mActivity).changeWebViewActivity(Common.appInfo.getWeb_link1());
                } else if (tag.equals("11")) {
                    OnlineShop online_shop = Common.onlineShop;
                    if (online_shop.getOnline_shop_type() == 1) {
                        // External shop: open in the browser
                        Uri uri = Uri.parse(online_shop.getOnline_shop_url());
                        // ACTION_VIEW hands the shop URL to whatever app handles it; NO_HISTORY
                        // keeps that screen off the back stack and NEW_TASK starts it in its own
                        // task.
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } else {
                        ((MainActivity) mActivity).changeActivity(tag, Common.onlineShop);
                    }
                } else {
                    ((MainActivity) mActivity).changeActivity(tag);
                }
            }
        };

        // All five slots share one listener; the tag set in the loop is what tells them apart.
        view.findViewById(R.id.function_1).setOnClickListener(listener);
        view.findViewById(R.id.function_2).setOnClickListener(listener);
        view.findViewById(R.id.function_3).setOnClickListener(listener);
        view.findViewById(R.id.function_4).setOnClickListener(listener);
        view.findViewById(R.id.function_5).setOnClickListener(listener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        String contentType = ((MainActivity) mActivity).getCurrentContentType();
        Log.d("LOGLOG", "TabHome resume " + contentType);
        // On any other content type it returns before registering the receiver or loading, so
        // onPause then finds mNewsReceiver null and skips removal.
        if (!("1".equals(contentType))) {
            return;
        }

        //BroadcastReceivers
        mNewsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The push only ever shows the badge; hiding it is left to end after the next
                // load.
                if (newsNotification != null)
                    newsNotification.setVisibility(View.VISIBLE);
            }
        };
        ((MainActivity) mActivity).setBroadCastReceiver("news_push", mNewsReceiver);

        ((MainActivity) mActivity).setToolBarLogo();

        Log.d("LOGLOG", "TabHome performLoadData " + contentType);
        // Loads on every qualifying resume, because onPause has already cleared the adapters and
        // the timer.
        performLoadData();

        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!isSwipe) {
                    // Fades and shifts the visible pager for a parallax effect; with a pager
                    // height of 600 and scrollY 300, alpha is 0.5 and translation is 150. Math.min
                    // caps alpha at 1 when scrollY is negative.
                    float alpha = Math.min(1, 1 - (float) scrollY / mNonswipe.getHeight());
                    mNonswipe.setAlpha(alpha);
                    // Integer division halves the offset, so scrollY 301 moves the image by 150
                    // and it travels at half the scroll speed.
                    mNonswipe.setTranslationY(scrollY / 2);
                } else {
                    float alpha = Math.min(1, 1 - (float) scrollY / mViewPager.getHeight());
                    mViewPager.setAlpha(alpha);
                    mViewPager.setTranslationY(scrollY / 2);
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Nulling after removal stops a later pause from removing the same receiver twice.
        if (mNewsReceiver != null) {
            ((MainActivity) mActivity).removeBroadCastReceiver(mNewsReceiver);
            mNewsReceiver = null;
        }
        // Kept so end can put the scroll position back after the reload on the next resume.
        if (mNestedScrollView != null)
            oldScrollY = mNestedScrollView.getScrollY();

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // Detaching both adapters lets the pagers drop their pages; end builds a new adapter on
        // every load.
        if (mViewPager != null) {
            mViewPager.setAdapter(null);
        }

        if (mNonswipe != null)
            mNonswipe.setAdapter(null);

        FragmentManager manager = getChildFragmentManager();
        // Issues one pop request per back-stack entry counted at this moment, so the child stack
        // is emptied.
        for (int i = 0; i < manager.getBackStackEntryCount(); ++i) {
            manager.popBackStack();
        }

        if (mAdapter != null) {
            mAdapter = null;
        }
    }

    /**
     * Advances mViewPager by one page with animation every 4000 ms, starting after a first 4000 ms
     * delay, from the item 500 that end sets.
     */
    private void startAutoSlideTask() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's own thread, so the page change is posted
                    // through mHandler instead of touching the view directly.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mViewPager != null) {
                                int position = mViewPager.getCurrentItem();
                                mViewPager.setCurrentItem(position + 1, true);
                            }
                        }
                    });
                }
            }, 4000L, 4000L);
        }
    }

    private void performLoadData() {
        // A new DataHelper is made each time, but every run shares the single loadDataCallBack, so
        // its fields are overwritten by the latest run.
        DataHelper dataHelper = new DataHelper(getActivity(), loadDataCallBack);
        dataHelper.execute();
    }

    /**
     * Holds per-run state: start fills the ids and flags, doWork's helpers fill netWorkCheck,
     * imageTops and the fragment's lists and flags, and end reads them.
     */
    private CallBack loadDataCallBack = new CallBack() {
        private String androidId;
        private String appId;
        private String mRegistrationId;
        private boolean finishSending;
        private List<Image_Top> imageTops;
        // Reflects only getTopInfo; failures in the image or notification calls do not change it.
        boolean netWorkCheck;
        @Override
        public void start() {
            // The dialog opened here is dismissed at the end of end on both its branches.
            showProgressDialog();
            androidId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            appId = getResources().getString(R.string.app_id);
            // The empty default means no token is stored, and doWork then skips sendDeviceToken.
            mRegistrationId = mPreferences.getString("registration_id", "");
            finishSending = mPreferences.getBoolean("finish_send_id", false);

            Log.d("FCM RegistrationId", mRegistrationId);
            DeployGate.logDebug("(Log by Morita) RegistrationId : " + mRegistrationId);
        }

        // The four requests run in a fixed order and only store results in fields; none of them
        // touches a view.
        @Override
        public void doWork() {
            //Gui token den server neu chua gui
            if (mRegistrationId != null && !mRegistrationId.isEmpty() && !finishSending)
                sendDeviceToken();

            //Lay thong tin tong quan cua app
            netWorkCheck = getTopInfo();

            //Lay image top
            getTopImages();

            //Lay so luong notification
            getNotification();
        }

        @Override
        public void end() {
            // When top info failed, only the error dialog is shown; the pagers, lists, badges and
            // scroll position keep their old state.
            if(!netWorkCheck){
                new OkDialog(mActivity)
                        .setTitle("Error")
                        .setContent(mActivity.getResources().getString(R.string.network_timeout))
                        .setButton("OK", null)
                        .show();
            }else{
                //Add top image
                FragmentManager manager = TabHomeFragment.this.getChildFragmentManager();
                // getTopImages always starts imageTops as a new empty list, so a failed image
                // request gives zero here and no adapter is built.
                if (imageTops.size() != 0) {
                    mAdapter = new PhotoSlidePagerAdapter(manager);
                    mAdapter.initItem(imageTops);
                    // For example, three images go to mViewPager, set isSwipe to true and start
                    // auto-slide; one image goes to mNonswipe; zero shows an empty mNonswipe.
                    if (imageTops.size() <= 1) {
                        mNonswipe.setAdapter(mAdapter);
                        mNonswipe.setCurrentItem(500);
                    } else {
                        mViewPager.setAdapter(mAdapter);
                        mViewPager.setCurrentItem(500);
                    }
                    mAdapter.notifyDataSetChanged();
                }

                if (imageTops.size() <= 1) {
                    isSwipe = false;
                    mViewPager.setVisibility(View.GONE);
                    mNonswipe.setVisibility(View.VISIBLE);
                } else {
                    isSwipe = true;
                    mViewPager.setVisibility(View.VISIBLE);
                    mNonswipe.setVisibility(View.GONE);
                }

                if (itemList != null && itemList.size() > 0) {
                    itemBase.setVisibility(View.VISIBLE);
                    RecommendItemAdapter adapter = new RecommendItemAdapter(mActivity, itemList);
                    itemListView.setAdapter(adapter);
                    // With exactly 6 items the more link is hidden; with 7 it stays visible.
                    if (itemList.size() <= 6)//Display more button only if more than 6 items
                        itemMoreView.setVisibility(View.GONE);
                } else {
                    itemBase.setVisibility(View.GONE);
                }
                if (menuList != null && menuList.size() > 0) {
                    menuBase.setVisibility(View.VISIBLE);
                    RecommendMenuAdapter adapter = new RecommendMenuAdapter(mActivity, menuList, true);
                    menuListView.setAdapter(adapter);
                } else {
                    menuBase.setVisibility(View.GONE);
                }
                if (newsList != null && newsList.size() > 0) {
                    newsBase.setVisibility(View.VISIBLE);
                    ListNewsAdapter adapter = new ListNewsAdapter(mActivity, newsList);
                    newsListView.setAdapter(adapter);
                } else {
                    newsBase.setVisibility(View.GONE);
                }

                //Auto change top image
                if (imageTops.size() > 1)
                    startAutoSlideTask();

                //update notification icon
                if (newsNotification != null) {
                    if (isExistNews)
                        newsNotification.setVisibility(View.VISIBLE);
                    else
                        newsNotification.setVisibility(View.GONE);
                }

                if (couponNotification != null) {
                    if (isExistCoupon)
                        couponNotification.setVisibility(View.VISIBLE);
                    else
                        couponNotification.setVisibility(View.GONE);
                }
                ((MainActivity)mActivity).setCouponNotification(isExistCoupon);

                // Scroll to top when the tab was selected, otherwise restore the previous position
                if (((MainActivity) mActivity).isTabSelected()) {
                    mNestedScrollView.scrollTo(0, 0);
                } else {
                    mNestedScrollView.scrollTo(0, oldScrollY);
                }
                ((MainActivity) mActivity).setIsTabSelected(false);
            }

            dismissProgressDialog();
        }

        // Posts the device id and push token; only a "200" reply stores finish_send_id, so a null
        // reply or any other code leaves it false and the next load tries again.
        private void sendDeviceToken() {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("method", "post"));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("device_id", androidId));
            nameValuePairs.add(new BasicNameValuePair("device_token", mRegistrationId));
            nameValuePairs.add(new BasicNameValuePair("app_id", getString(R.string.app_id)));

            Log.d("request", "SET_DEVICE_TOKEN : " + nameValuePairs.toString());
            String result = HttpHelper.getData("https://salon-service.example/index.php/services/device/setDeviceToken", nameValuePairs);
            Log.d("response", "SET_DEVICE_TOKEN : " + result);

            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);

                    String errorCode = json.getString("error_code");
                    if (errorCode.equals("200")) {
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putBoolean("finish_send_id", true);
                        editor.apply();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Returns false for a null reply, text that is not JSON, or a "200" reply missing any of
        // the data keys, since getJSONObject and getJSONArray throw then. A non-"200" code returns
        // true but leaves every list and the Common values as they were.
        private boolean getTopInfo() {
            boolean netWork = true;
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("method", "post"));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("device_id", androidId));
            nameValuePairs.add(new BasicNameValuePair("app_id", appId));

            Log.d("request", "GET_TOP_INFO : " + nameValuePairs.toString());
            String result = HttpHelper.getData("https://salon-service.example/index.php/services/app/getTopInfo", nameValuePairs);
            Log.d("response", "GET_TOP_INFO : " + result);
            //Neu khong ket noi dc vs server
            if(result == null)
                netWork = false;
            else {
                try {
                    JSONObject json = new JSONObject(result);
                    String error_code = json.getString("error_code");
                    if(error_code == null)
                        netWork = false;
                    else if (error_code.equals("200")) {
                        JSONObject data = json.getJSONObject("data");
                        JSONObject infoJson = data.getJSONObject("app_info");
                        JSONArray itemJson = data.getJSONArray("recommend_item");
                        JSONArray menuJson = data.getJSONArray("recommend_menu");
                        JSONArray newsJson = data.getJSONArray("news");

                        JSONObject online_shopJSON = data.getJSONObject("online_shop");

                        // Gson maps each section onto its model type; appInfo and onlineShop go
                        // into Common, where the function buttons read them.
                        Gson gson = new Gson();
                        Common.appInfo = gson.fromJson(infoJson.toString(), AppInfo.class);
                        itemList = gson.fromJson(itemJson.toString(), new TypeToken<ArrayList<RecommendItem>>() {
                        }.getType());
                        menuList = gson.fromJson(menuJson.toString(), new TypeToken<ArrayList<RecommendMenu>>() {
                        }.getType());
                        newsList = gson.fromJson(newsJson.toString(), new TypeToken<ArrayList<News>>() {
                        }.getType());
                        Common.onlineShop = gson.fromJson(online_shopJSON.toString(), OnlineShop.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    netWork = false;
                }
            }
            return netWork;
        }

        // Resetting first means end never sees images left over from an earlier run when this
        // request fails.
        private void getTopImages() {
            imageTops = new ArrayList<>();

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("method", "post"));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            nameValuePairs.add(new BasicNameValuePair("device_id", androidId));

            Log.d("request", "GET_LIST_IMAGE_TOP : " + nameValuePairs.toString());
            String result = HttpHelper.getData("https://salon-service.example/index.php/services/image/getListImageNew", nameValuePairs);
            Log.d("response", "GET_LIST_IMAGE_TOP : " + result);

            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);

                    String errorCode = json.getString("error_code");
                    if (errorCode != null && errorCode.equals("200")) {
                        // Once the code is "200", the whole reply is parsed again by JSONParser
                        // instead of reusing the json object.
                        imageTops = JSONParser.getListTopImage(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Sends a GET with app_id and device_id appended to the query string, then splits the
        // reported total into news and coupon counts.
        private void getNotification() {
            // Reads ANDROID_ID again into a local variable that shadows the field filled in start.
            String androidId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            String url;
            url = "https://salon-service.example/index.php/services/default/notification?";
            url += "app_id=" + getResources().getString(R.string.app_id) + "&";
            url += "device_id=" + androidId;

            Log.d("request", "NOTIFICATION : " + url);

            String result = HttpHelper.getData(url);
            Log.d("response", "NOTIFICATION : " + result);

            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);

                    String error_code = json.getString("error_code");

                    if (error_code != null && error_code.equals("200")) {
                        JSONObject data = json.getJSONObject("data");

                        int total = data.getInt("total");
                        int couponCount = data.getInt("coupon_count");

                        // For example, total 5 with coupon_count 2 gives 3 news, so both flags are
                        // true; total 2 with coupon_count 2 gives 0 news, so only the coupon flag
                        // is set.
                        int news = total - couponCount;

                        isExistNews = news > 0;
                        isExistCoupon = couponCount > 0;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
