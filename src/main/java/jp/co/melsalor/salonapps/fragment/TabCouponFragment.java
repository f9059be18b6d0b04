/*
 * Shows the coupon tab: it loads the coupon list and the registered beacon identities from a
 * server, pages through the coupons in a ViewPager, and keeps a row of indicator images in step
 * with the selected page. To redeem a coupon, it first looks for a nearby beacon. A ranging
 * callback records the last UUID, major and minor it saw under a shared lock, and a background
 * task polls that record. On a match with a registered beacon, the coupon is submitted with a
 * fixed code; otherwise the user is asked for a numeric code. Requests go through DataHelper with
 * CallBack objects whose start, doWork and end methods show progress, call the server and update
 * the views. onResume starts loading and ranging only when the activity's content type is "3", and
 * onPause tears the pager, child back stack and indicators down.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.MainActivity;
import jp.co.melsalor.salonapps.adapter.CouponPagerAdapter;
import jp.co.melsalor.salonapps.application.DaliaApplication;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.common.NetworkCheck;
import jp.co.melsalor.salonapps.model.BeaconInfo;
import jp.co.melsalor.salonapps.model.Coupon;
import jp.co.melsalor.salonapps.view.EditTextDialog;
import jp.co.melsalor.salonapps.view.OkDialog;
import jp.co.melsalor.salonapps.view.YesNoDialog;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields here are shared by UI callbacks, the beacon ranging callback and background work. The
 * beacon fields are guarded by mBluetoothExecSync, and the coupon fields set in useCoupon are read
 * later when the redemption request is built.
 */
public class TabCouponFragment extends BaseFragment {

    private LayoutInflater mInflater;
    private LinearLayout indicatorLinear;
    private ViewPager mViewPager;
    private CouponPagerAdapter mAdapter; // 画面移動イベント用アダプター
    /**
     * Bound to the looper of the thread that constructs the fragment; doInBackground posts the
     * confirmation step through it so the dialog and request start run there, not on the worker
     * thread.
     */
    private Handler mHandler = new Handler();
    private Activity mActivity;

    private List<Coupon> couponList; // クーポンリスト
    /**
     * -1 means no page is selected yet. Because indicator images get ids equal to their page
     * index, this value also serves as the view id of the highlighted indicator, and
     * moveToNext/moveToPrevious step from it.
     */
    private int oldIndicatorPosition; // インデックスの選択中予備変数
    private NestedScrollView mNestedScrollView;

    /**
     * 立ち上げに依存する通信のスレッドを優先させるためのロック
     */
    private final Object attachingActivityLock = new Object();

    /**
     * 立ち上げに依存する通信のスレッドを優先させるためのレバー
     */
    private boolean syncVariable = false;

    /** BeaconID */
    private ArrayList<BeaconInfo> listBeacons = new ArrayList<>();

    /** ビーコン同期用 */
    private boolean isBluetoothExecuted = false;
    /**
     * Guards mUuid, mMajor, mMinor and isBluetoothExecuted, which the ranging callback writes and
     * getBeaconInfo reads and clears, so the three ids are always read as one set.
     */
    private Object mBluetoothExecSync = new Object();

    /** UUID */
    private String mUuid = "";

    /** メジャー */
    private String mMajor = "";

    /** マイナー */
    private String mMinor = "";

    /** クーポンコード */
    private String couponCode;

    /** クーポンID */
    private int couponId;

    /** クーポン利用回数 */
    private int couponLimitNum;

    /** クーポン種別 */
    private int couponType;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * couponBase and noCoupon are toggled together in loadCouponCallBack.end, so exactly one of
     * them is visible after a load.
     */
    private View couponBase;
    private View noCoupon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached so the callbacks and the async task can reach the activity; it is cast to
        // MainActivity for tab and navigation calls.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so loadCouponCallBack.end can inflate one indicator image per coupon after the list
        // arrives.
        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_coupon, container, false);

        // Used by scrollUp and scrollDown, which null-check it because they are public and may be
        // called before the view exists.
        mNestedScrollView = (NestedScrollView) view.findViewById(R.id.couponNestedScrollView);

        // FB
        view.findViewById(R.id.facebookButton)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each share button logs a Crashlytics breadcrumb, then hands
                        // MainActivity.changeActivity a fixed string code.
                        Crashlytics.log("TabCouponFragment : facebookButton");
                        ((MainActivity) mActivity).changeActivity("20");
                    }
                });
        // ツイッター
        view.findViewById(R.id.twitterButton)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Crashlytics.log("TabCouponFragment : twitterButton");
                        ((MainActivity) mActivity).changeActivity("21");
                    }
                });
        // ライン
        view.findViewById(R.id.lineButton)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Crashlytics.log("TabCouponFragment : lineButton");
                        ((MainActivity) mActivity).changeActivity("22");
                    }
                });

        // ViewPager
        mViewPager = (ViewPager) view.findViewById(R.id.couponViewPager);
        // Keeps the indicator row and the previously shown page in step with the pager's current
        // page.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // mAdapter is null between onPause or reload and the next successful load, so page
                // events fired while the pager is being torn down are ignored.
                if (mAdapter != null) {
                    // With -1 there is no earlier page to reset. For example, swiping from page 2
                    // to page 3 restores the normal image on indicator id 2, closes page 2's
                    // detail and highlights id 3.
                    if (oldIndicatorPosition != -1) {
                        // インデックスを初期のものにする
                        ((ImageView) indicatorLinear.findViewById(oldIndicatorPosition))
                                .setImageResource(R.drawable.indicator);
                        // フラグメントマネージャーのフラグメントを取得
                        CouponItemFragment page = mAdapter.findFragmentByPosition(
                                mViewPager, oldIndicatorPosition);
                        page.closeDetail();
                    }
                    // インデックスを選択状態にする
                    ((ImageView) indicatorLinear.findViewById(position)).setImageResource(R.drawable.indicator_current);
                    // The remembered position drives the next selection change,
                    // moveToNext/moveToPrevious, and the page restored after reload.
                    oldIndicatorPosition = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This fires repeatedly while a drag is in progress, and each call jumps the outer
                // scroll view to the top and resets the header bar.
                scrollUp();
            };
        });
        // The indicator images are added in loadCouponCallBack.end with ids 0..n-1, so
        // findViewById(position) finds the image for a page.
        indicatorLinear = (LinearLayout) view.findViewById(R.id.indicator);
        // インデックス画像を複数出すのでそこに設定

        couponBase = view.findViewById(R.id.couponBase);
        noCoupon = view.findViewById(R.id.noCoupon);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // On any other content type, resuming does nothing beyond the superclass, and no load or
        // ranging starts.
        String type = ((MainActivity) mActivity).getCurrentContentType();
        if ("3".equals(type)) {
            // Old indicators are removed before the load starts, so stale images are not left
            // showing while the request is in flight.
            indicatorLinear.removeAllViews();
            // ヘッダのタブの選択位置を変更する。
            ((MainActivity) mActivity).resetBarPosition();
            // Ranging is switched to foreground mode while the tab is visible; onPause switches
            // background mode back on.
            DaliaApplication myApp = (DaliaApplication) getActivity().getApplication();

            // バックグラウンドでの範囲取得を無効にする
            myApp.beaconSetBackgroundMode(false);

            // Resetting to -1 makes the coming load select page 0.
            oldIndicatorPosition = -1; // オールドインデックスを初期化

            // クーポンリスト読み込み
            performLoadCoupon();

            // Ranging runs alongside the load; its results are only consumed later, when useCoupon
            // starts the beacon check.
            initRangeRegion();
        }
    }

    // BEACON
    private void initRangeRegion() {
        // Without Bluetooth support no notifier is registered, so getBeaconInfo keeps returning
        // null and redemption always falls back to the typed code.
        DaliaApplication myApp = (DaliaApplication) getActivity().getApplication();
        if (myApp.isBluetoothSupport) myApp.startBeaconAndSetRangeNotifer(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                // Same lock as getBeaconInfo, so a poll never sees a UUID from one beacon mixed
                // with a major or minor from another.
                synchronized (mBluetoothExecSync) {
                    // With several beacons in one ranging cycle, each overwrites the previous one,
                    // so only the last beacon in the collection is kept.
                    for (Beacon beacon : beacons) {

                        Log.d("MyActivity", "UUID:" + beacon.getId1() + ", major:" + beacon.getId2() + ", minor:" + beacon.getId3() + ", Distance:" + beacon.getDistance());

                        // The UUID is upper-cased before it is stored. The later match against
                        // listBeacons uses exact String.compareTo, so registered UUIDs must be in
                        // the same case to match.
                        mUuid = beacon.getId1().toString().toUpperCase();
                        mMajor = beacon.getId2().toString();
                        mMinor = beacon.getId3().toString();
                        // Marks a fresh reading; getBeaconInfo consumes it and clears the flag.
                        isBluetoothExecuted = true;
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Sets the lever and wakes every thread waiting on attachingActivityLock. Nothing shown
        // resets it to false, so after the first attach later waits return at once.
        synchronized(attachingActivityLock) {
            syncVariable = true;
            attachingActivityLock.notifyAll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors onResume by handing ranging back to background mode.
        DaliaApplication myApp = (DaliaApplication)getActivity().getApplication();
        // バックグラウンドでの範囲取得を有効にする
        myApp.beaconSetBackgroundMode(true);

        // アダプタをクリアする。
        if (mViewPager != null) {
            // Detaching the adapter drops the pages; because mAdapter is then nulled, the page
            // listener ignores any events that follow.
            mViewPager.setAdapter(null);
        }

        // popBackStack is asynchronous, so the entry count stays the same during the loop and one
        // pop is queued per existing entry.
        FragmentManager fragmentManager = getChildFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        // アダプタの参照を破棄する。
        if (mAdapter != null) {
            mAdapter = null;
        }
        // インジケータをクリアする。
        if (indicatorLinear != null) {
            indicatorLinear.removeAllViews();
        }
        // Reset so the next load, from onResume, starts on page 0.
        oldIndicatorPosition = -1; // オールドインデックスを初期化
    }

    /**
     * SCROLL UP
     */
    public void scrollUp() {
        if (mNestedScrollView != null) {
            // FOCUS_UP jumps straight to the top of the content; the header bar is reset with it.
            mNestedScrollView.fullScroll(View.FOCUS_UP);
            ((MainActivity) mActivity).resetBarPosition();
        }
    }

    /**
     * SCROLL DOWN
     */
    public void scrollDown() {
        if (mNestedScrollView != null) {
            // The mirror of scrollUp: it jumps to the bottom and also resets the header bar.
            mNestedScrollView.fullScroll(View.FOCUS_DOWN);
            ((MainActivity) mActivity).resetBarPosition();
        }
    }

    /**
     * MOVE TO PREVIOUS
     */
    public void moveToPrevious() {
        // 移動できるかどうか
        int moveDestination = oldIndicatorPosition - 1;
        // This lower bound blocks moves before the first page; from position 0 or -1 the
        // destination is negative and nothing happens.
        if (moveDestination >= 0) {
            // The smooth move fires onPageSelected, which updates the indicator and
            // oldIndicatorPosition.
            mViewPager.setCurrentItem(moveDestination, true);
        }
    }

    /**
     * MOVE TO NEXT
     */
    public void moveToNext() {
        // 移動できるかどうか
        int moveDestination = oldIndicatorPosition + 1;
        // With 3 coupons and position 2, the destination 3 is not below 3, so there is no move.
        if (moveDestination < couponList.size()) {
            mViewPager.setCurrentItem(moveDestination, true);
        }
    }

    /**
     * クーポンを利用する
     *
     * @param selectCoupon 利用するクーポン
     */
    public void useCoupon(Coupon selectCoupon) {
        // Copied into fields because the server request is built later in
        // useCouponCallBack.doWork, and the confirmation text depends on couponLimitNum.
        couponId = selectCoupon.getId();
        couponLimitNum = selectCoupon.getLimit_num();
        couponType = selectCoupon.getCoupon_type();
        // ビーコンを検知してからクーポン利用へ進む
        BluetoothExecAsyncTask asyncTask = new BluetoothExecAsyncTask();
        // The beacon check comes first; onPostExecute or the posted runnable decides whether the
        // coupon is submitted automatically or by typed code.
        asyncTask.execute();
    }

    /**
     * クーポンリロード
     */
    private void reload() {
        // アダプタをクリアする。
        if (mViewPager != null) {
            mViewPager.setAdapter(null);
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        // アダプタの参照を破棄する。
        if (mAdapter != null) {
            mAdapter = null;
        }
        // インジケータをクリアする。
        if (indicatorLinear != null) {
            indicatorLinear.removeAllViews();
        }
        // Unlike onPause, reload leaves oldIndicatorPosition alone, so end reselects the same page
        // if it still exists. For example, page 2 with 4 coupons stays on page 2, but with only 2
        // coupons it falls back to 0.
        performLoadCoupon();
    }

    /**
     * クーポンリスト取得
     */
    private void performLoadCoupon() {
        // A new DataHelper is built for each load, and loadCouponCallBack supplies its steps.
        DataHelper task = new DataHelper(mActivity, loadCouponCallBack);
        task.execute();
    }

    /**
     * クーポン利用
     */
    private void performUseCoupon() {
        // Offline, no request is made and no message is shown.
        if (NetworkCheck.isNetworkConnected(mActivity)) {
            DataHelper dataHelper = new DataHelper(getActivity(), useCouponCallBack);
            dataHelper.execute();
        }
    }

    /**
     * ビーコンを検知し、登録済みのビーコンならクーポン利用へ進む処理
     */
    private class BluetoothExecAsyncTask extends AsyncTask<Integer, Void, Integer> {
        /**
         * Holds the reading found by polling; it is reset to null at the start of each run.
         */
        private BeaconInfo beacon = null;

        // 非同期処理START
        @Override
        protected void onPreExecute() {
            // プログレスダイアログの表示
            showProgressDialog();
        }

        // 非同期処理(時間のかかる処理)
        @Override
        protected Integer doInBackground(Integer... param) {

            // 500ミリ秒待機する
            long nOldTime = System.currentTimeMillis();
            // Spins on the clock for at least 500 ms, giving ranging time to report a beacon
            // before the first poll.
            do {

            } while(System.currentTimeMillis() - nOldTime <= 500);

            beacon = null;

            DaliaApplication myApp = (DaliaApplication)mActivity.getApplication();

            // If the beacon service is connected, polling runs up to 4 times at 500 ms intervals,
            // about 2 s more at most, and stops at the first reading. Exceptions, including
            // interruption, are swallowed and the next attempt goes ahead.
            if (myApp.isBeaconSurviceConnected) {
                for (int i = 0; i < 4; i++) {
                    try {
                        Thread.sleep(500);
                        // Returns the latest reading recorded since the previous call, or null if
                        // there is none.
                        beacon = getBeaconInfo();
                        if (beacon != null) {
                            break;
                        }
                    } catch (Exception e) {
                    }
                }
            }

            if (beacon != null) {
                boolean  compFlag = false;

                // All three ids must match exactly. The loop does not break, but any one matching
                // entry sets the flag.
                for (int i = 0; i < listBeacons.size(); i++) {
                    //beacon検知した情報のUUID,major,minorがリストにあるのかチェック
                    if (listBeacons.get(i).getUuid().compareTo(beacon.getUuid()) == 0 &&
                            listBeacons.get(i).getMajor().compareTo(beacon.getMajor()) == 0 &&
                            listBeacons.get(i).getMinor().compareTo(beacon.getMinor()) == 0) {

                        compFlag = true;
                    }
                }

                if (compFlag) {
                    // Records the matched identity in the shared fields.
                    mUuid = beacon.getUuid();
                    mMajor = beacon.getMajor();
                    mMinor = beacon.getMinor();
                    // クーポン利用処理を行う
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been detached by the time the runnable runs;
                            // getString would then fail.
                            if (getActivity() == null) {
                                return;
                            }
                            // A limit of 0 submits straight away with the fixed code, with no
                            // confirmation. A limit of 1 uses message_1, and any other value uses
                            // message_2 formatted with the count; for example, 3 produces
                            // message_2 with 3.
                            if (couponLimitNum == 0) {
                                couponCode = "beacon_stamp";
                                performUseCoupon();
                            } else {
                                // 確認メッセージ作成
                                String message;
                                if (couponLimitNum == 1) {
                                    message = getString(R.string.tab_coupon_use_message_1);
                                } else {
                                    message = getString(R.string.tab_coupon_use_message_2, couponLimitNum);
                                }
                                YesNoDialog dialog = new YesNoDialog(mActivity);
                                dialog.setTitleVisibility(false)
                                        .setContent(message)
                                        .setNegativeButton("\u30ad\u30e3\u30f3\u30bb\u30eb", null)
                                        .setPositiveButton("OK", new YesNoDialog.OnClickListener() {

                                            @Override
                                            public void onClick() {
                                                couponCode = "beacon_stamp";
                                                performUseCoupon();
                                            }
                                        }).show();
                            }
                        }
                    });
                    // 1 tells onPostExecute the beacon path took over. 0 is returned when no
                    // reading arrived or it matched no registered beacon.
                    return 1;
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Stops if the fragment is detached, since getString and the dialogs need an attached
            // context.
            if (getActivity() == null) {
                return;
            }
            // ダイアログを閉じる
            dismissProgressDialog();

            // Offline, the task only closes the progress dialog.
            if (NetworkCheck.isNetworkConnected(mActivity)) {
                // BeaconIDが見つけられなかった場合
                if (result != 1) {
                    // 立ち上げの完了を待って
                    synchronized(attachingActivityLock) {
                        while(!syncVariable) {
                            try {
                                attachingActivityLock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // 確認メッセージ作成
                    String message;
                    // The typed-code path chooses its text by limit: 0 gives message_3, 1 gives
                    // message_1, and anything else gives message_2 with the count.
                    if (couponLimitNum == 0) {
                        message = getString(R.string.tab_coupon_use_message_3);
                    } else if (couponLimitNum == 1) {
                        message = getString(R.string.tab_coupon_use_message_1);
                    } else {
                        message = getString(R.string.tab_coupon_use_message_2, couponLimitNum);
                    }
                    // Numeric input only; whatever is entered becomes couponCode and is sent as
                    // coupon_code.
                    EditTextDialog editDialog = new EditTextDialog(mActivity);
                    editDialog.setTitle(getString(R.string.tab_coupon_use_dialog_title))
                            .setInputType(InputType.TYPE_CLASS_NUMBER)
                            .setContent(message)
                            .setPositiveButton("\u8a8d\u8a3c", new EditTextDialog.OnClickListener() {

                                @Override
                                public void onClick(Object obj, String inputText) {
                                    couponCode = inputText;

                                    // 立ち上げの完了を待って
                                    synchronized(attachingActivityLock) {
                                        while(!syncVariable) {
                                            try {
                                                attachingActivityLock.wait();
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    performUseCoupon();
                                }
                            }).setNegativeButton("\u30ad\u30e3\u30f3\u30bb\u30eb", null).show();
                }
            }
        }
    }

    /**
     * BeaconIDのデータを取っている処理
     */
    private BeaconInfo getBeaconInfo() {
        // Returns null when no new reading has arrived. Clearing the flag means each reading is
        // handed out at most once.
        BeaconInfo beacon = null;
        synchronized (mBluetoothExecSync) {
            if (isBluetoothExecuted) {
                beacon = new BeaconInfo();
                beacon.setUuid(mUuid);
                beacon.setMajor(mMajor);
                beacon.setMinor(mMinor);
                isBluetoothExecuted = false;
            }
        }
        return beacon;
    }

    /**
     * クーポンリストリスナー
     */
    private CallBack loadCouponCallBack = new CallBack() {

        // Set by getNotification during doWork and read in end, where it is passed to
        // MainActivity.setCouponNotification; it keeps its previous value if the notification call
        // fails.
        private boolean isExistCoupon;

        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            // ANDROID_ID identifies the device in both requests this callback makes.
            String androidId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("method", "post"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            params.add(new BasicNameValuePair("version", "" + mActivity.getResources().getString(R.string.api_version)));
            params.add(new BasicNameValuePair("device_id", androidId));

            Log.d("request", "GET_LIST_COUPON : " + params.toString());
            // A null response leaves couponList and listBeacons as they were and skips the
            // notification request.
            String data = HttpHelper.getData("https://api.salon.example/index.php/services/coupon/getListCoupon", params);
            Log.d("response", "GET_LIST_COUPON : " + data);
            if (data != null) {
                try {
                    JSONObject json = new JSONObject(data);
                    // With any code other than "200", nothing is parsed and both lists keep their
                    // earlier values.
                    String errorCode = json.getString("error_code");
                    if (errorCode == null) {
                        return;
                    } else if (errorCode.equals("200")) {
                        // JSONObject -> Java
                        Gson gson = new Gson();

                        // Gson maps the whole data array onto Coupon objects for couponList.
                        JSONArray jsonArrayData = json.getJSONArray("data");

                        // Coupon
                        couponList = gson.fromJson(jsonArrayData.toString(), new TypeToken<ArrayList<Coupon>>() {
                        }.getType());

                        // BeaconID
                        JSONArray jsonArrayBeacon = jsonArrayData.getJSONObject(0).getJSONArray("stamp_devices");
                        // The beacon list comes only from the first coupon's stamp_devices. If
                        // data is empty, getJSONObject(0) throws JSONException, and the catch
                        // below then nulls couponList, which end shows as "no coupon".
                        listBeacons = gson.fromJson(jsonArrayBeacon.toString(), new TypeToken<ArrayList<BeaconInfo>>() {
                        }.getType());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failure leaves couponList null, so end shows the no-coupon view.
                    couponList = null;
                }

                // 通知情報をサーバーから取得
                getNotification();
            }
        }

        @Override
        public void end() {
            // interval_xs is used as both the left and right margin of every indicator.
            int padding = mActivity.getResources().getDimensionPixelSize(R.dimen.interval_xs);

            // Offline, the views are left as they were and only the progress dialog closes.
            if (!NetworkCheck.isNetworkConnected(mActivity)) {

                dismissProgressDialog();

            } else {
                // 以前のインジケータがあればここで全て消す。
                indicatorLinear.removeAllViews();

                // A null or empty list hides the pager area and shows the no-coupon view.
                if (((couponList == null) || couponList.isEmpty())) {

                    // クーポンリストが無い場合
                    couponBase.setVisibility(View.GONE);
                    noCoupon.setVisibility(View.VISIBLE);

                } else {

                    couponBase.setVisibility(View.VISIBLE);
                    noCoupon.setVisibility(View.GONE);

                    // インデックスを出すラインを動的に作成
                    for (int i = 0; i < couponList.size(); i++) {
                        // インデックスとして使う画像を読み出し
                        ImageView indicatorImage = (ImageView) mInflater.inflate(R.layout.item_photo_slide_indicator, null);
                        // The id equals the page index, which onPageSelected and the highlight
                        // below depend on.
                        indicatorImage.setId(i);
                        // リニアレイアウトに加えていく
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(padding, 0, padding, 0);
                        // With width 0 and the same weight on every image, the row's width is
                        // split evenly among the indicators.
                        params.weight = 0.03f;
                        indicatorLinear.addView(indicatorImage, params);
                    }

                    // The child fragment manager holds the page fragments, which is why onPause
                    // and reload pop its back stack.
                    mAdapter = new CouponPagerAdapter(getChildFragmentManager());
                    // アダプターで商品データ初期化
                    mAdapter.initItem(couponList);
                    // ViewPagerにアダプター設定
                    mViewPager.setAdapter(mAdapter);

                    // A kept position is reused only while still in range. For example, position 3
                    // with 3 coupons fails the size check and falls back to page 0.
                    if (oldIndicatorPosition != -1 && couponList.size() > oldIndicatorPosition) {
                        mViewPager.setCurrentItem(oldIndicatorPosition);
                    } else {
                        oldIndicatorPosition = 0; // オールドインデックスを初期化
                        mViewPager.setCurrentItem(0);
                    }
                    // 現在のインデックスを選択状態にする
                    ((ImageView) indicatorLinear.findViewById(oldIndicatorPosition)).setImageResource(R.drawable.indicator_current);

                    ((MainActivity) mActivity).setCouponNotification(isExistCoupon);
                }

                // The progress dialog is dismissed on both the empty and non-empty paths.
                dismissProgressDialog();
            }
        }

        // A GET with app_id and device_id in the query string; it only sets isExistCoupon when the
        // code is "200" and coupon_count parses.
        private void getNotification() {
            String androidId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String url = "https://api.salon.example/index.php/services/default/notification?";
            url = url + "app_id=" + getResources().getString(R.string.app_id) + "&";
            url = url + "device_id=" + androidId;
            Log.d("request", "NOTIFICATION : " + url);
            String data = HttpHelper.getData(url);
            Log.d("response", "NOTIFICATION : " + data);
            if (data != null) {
                try {
                    JSONObject json = new JSONObject(data);
                    String errorCode = json.getString("error_code");
                    if (errorCode != null && errorCode.equals("200")) {
                        JSONObject jsonData = json.getJSONObject("data");
                        int couponNum = jsonData.getInt("coupon_count");
                        // Any count above 0 marks coupons as present; 0 clears the flag.
                        isExistCoupon = (couponNum > 0) ? true : false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * クーポン利用リスナー
     */
    private CallBack useCouponCallBack = new CallBack() {

        // Cleared in start so a success from an earlier use cannot leak into this one; null in end
        // counts as failure.
        private String errorCode;

        @Override
        public void start() {
            errorCode = null;
            showProgressDialog();
        }

        @Override
        public void doWork() {

            // 立ち上げの完了を待って
            synchronized(attachingActivityLock) {
                // Blocks until onAttach has set syncVariable.
                while(!syncVariable) {
                    try {
                        attachingActivityLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            String androidId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("method", "post"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("device_id", androidId));
            params.add(new BasicNameValuePair("app_id", getResources().getString(R.string.app_id)));
            // couponCode is either the fixed beacon code or the number the user typed, and
            // couponType comes from the coupon passed to useCoupon.
            params.add(new BasicNameValuePair("coupon_id", "" + couponId));
            params.add(new BasicNameValuePair("coupon_code", couponCode));
            params.add(new BasicNameValuePair("coupon_type", "" + couponType));

            Log.d("request", "SET_USE_COUPON : " + params.toString());
            String data = HttpHelper.getData("https://api.salon.example/index.php/services/coupon/setUseCoupon", params);
            Log.d("response", "SET_USE_COUPON : " + data);
            // With no response, errorCode stays null and end shows the failure dialog.
            if (data == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(data);
                errorCode = json.getString("error_code");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void end() {
            dismissProgressDialog();

            // Only "200" counts as success. Any other code, a parse failure or no response falls
            // to the false_code dialog.
            if ("200".equals(errorCode)) {
                // After a coupon with limit 1, the position is reset so the reload opens page 0
                // instead of the same index.
                if (couponLimitNum == 1) {
                    // オールドインデックスを初期化
                    oldIndicatorPosition = -1;
                }
                OkDialog dialog = new OkDialog(mActivity);
                dialog.setTitleVisibility(false)
                        .setContent(getString(R.string.tab_coupon_used_message_1))
                        .setButton("OK", new OkDialog.OnClickListener() {

                            @Override
                            public void onClick() {
                                // Confirming re-fetches the list through reload.
                                reload();
                            }
                        }).show();
            } else {
                OkDialog dialog = new OkDialog(mActivity);
                dialog.setTitleVisibility(false)
                        .setContent(getString(R.string.false_code))
                        .setButton("OK", null).show();
            }
        }
    };
}
