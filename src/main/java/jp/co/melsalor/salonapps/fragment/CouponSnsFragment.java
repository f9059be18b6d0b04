/*
 * Lists the coupons that can be shared on one social network and hands the text the user edits to
 * that network's app. Each time the fragment resumes, performLoadMenu runs a DataHelper with
 * loadMenuCallBack: start clears couponList, doWork fills it from the server's JSON reply, and end
 * shows an error when it is still null and then installs a new adapter. Tapping a row opens a
 * ShareDialog; its positive button checks that the app is installed and then opens it through a
 * custom URI scheme with startActivityForResult, using the type as the request code.
 * onActivityResult then adds a thank-you fragment, and onResume reloads the list.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.adapter.ListCouponSnsAdapter;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.model.Coupon;
import jp.co.melsalor.salonapps.view.ExpandableHeightListView;
import jp.co.melsalor.salonapps.view.OkDialog;
import jp.co.melsalor.salonapps.view.ShareDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponSnsFragment extends BaseFragment {
    /**
     * These values come in through the "type" argument and are also used as request codes for
     * startActivityForResult, which onActivityResult matches.
     */
    public final static int TYPE_FACEBOOK = 1;
    public final static int TYPE_TWITTER = 2;
    public final static int TYPE_LINE = 3;

    private Activity mActivity;
    private ExpandableHeightListView mListView;
    /**
     * Written by loadMenuCallBack and read by the row click handler; it stays null after a failed
     * load.
     */
    private List<Coupon> couponList;
    private ShareDialog mDialog;
    private int type;

    public static CouponSnsFragment newInstance(int type) {
        CouponSnsFragment f = new CouponSnsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon_share, container, false);
        mListView = (ExpandableHeightListView) view.findViewById(R.id.listView);
        // The handler reads the type field at click time, so type being assigned from the
        // arguments further down still happens before any tap.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Crashlytics.log("CouponSnsFragment : ListView(" + type + ")");
                final Coupon coupon = couponList.get(position);
                // 各SNSでのタイトル名を設定
                String snsTitle = "";

                if (type == TYPE_FACEBOOK) {
                    // Facebookでは共有ダイアログを表示しない
                    return;
                } else if (type == TYPE_TWITTER) {
                    // Twitterアプリ : com.twitter.android
                    snsTitle = "Twitter";
                } else if (type == TYPE_LINE) {
                    // LINEアプリ : jp.naver.line.android
                    snsTitle = "LINE";
                }
                mDialog = new ShareDialog(mActivity, R.layout.share_dialog);
                mDialog.setTitle(getString(R.string.coupon_sns_dialog_title, snsTitle));
                // LINE gets its own share text field; Twitter and any other type use the general
                // one.
                if (type == TYPE_TWITTER) {
                    mDialog.setShareText(coupon.getShare_content());
                } else if (type == TYPE_LINE) {
                    mDialog.setShareText(coupon.getShare_content_line());
                } else {
                    mDialog.setShareText(coupon.getShare_content());
                }
                mDialog.setPositiveButton(null, new ShareDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        // The text is read when the button is pressed, so any edits made in the
                        // dialog are what gets shared.
                        String result = mDialog.getShareText();
                        if (type == TYPE_TWITTER) {
                            try {
                                // getApplicationInfo is used only as an installed check: it throws
                                // NameNotFoundException when the package is absent, which leads to
                                // the failure dialog.
                                mActivity.getPackageManager().getApplicationInfo("com.twitter.android", PackageManager.GET_META_DATA);
                                Intent tweetIntent = new Intent(Intent.ACTION_VIEW);
                                // Uri.encode percent-escapes the text so spaces and line breaks
                                // survive inside the URI; for example, "a b" becomes "a%20b".
                                String query = Uri.encode(result);
                                tweetIntent.setData(Uri.parse("twitter://post?message=" + query));
                                startActivityForResult(tweetIntent, type);
                            } catch (PackageManager.NameNotFoundException e) {
                                new OkDialog(mActivity)
                                        .setTitle(getString(R.string.coupon_sns_dialog_title_fail))
                                        .setContent(getString(R.string.coupon_sns_dialog_fail_message, "Twitter"))
                                        .setButton("OK", null)
                                        .show();
                            }
                        } else if (type == TYPE_LINE) {
                            try {
                                mActivity.getPackageManager().getApplicationInfo("jp.naver.line.android", PackageManager.GET_META_DATA);
                                Intent lineIntent = new Intent();
                                lineIntent.setAction(Intent.ACTION_VIEW);
                                String query = Uri.encode(result);
                                lineIntent.setData(Uri.parse("line://msg/text/" + query));
                                startActivityForResult(lineIntent, type);
                            } catch (PackageManager.NameNotFoundException e) {
                                new OkDialog(mActivity)
                                        .setTitle(getString(R.string.coupon_sns_dialog_title_fail))
                                        .setContent(getString(R.string.coupon_sns_dialog_fail_message, "LINE"))
                                        .setButton("OK", null)
                                        .show();
                            }
                        }
                    }
                });
                mDialog.setCancelable(false);
                mDialog.show();
            }
        });

        // The type chooses the header image; a value outside the three constants leaves the
        // layout's own image.
        type = getArguments().getInt("type");
        if (type == TYPE_FACEBOOK) {
            ((ImageView) view.findViewById(R.id.snsImage)).setImageResource(R.drawable.share_facebook);
        } else if (type == TYPE_TWITTER) {
            ((ImageView) view.findViewById(R.id.snsImage)).setImageResource(R.drawable.share_twitter);
        } else if (type == TYPE_LINE) {
            ((ImageView) view.findViewById(R.id.snsImage)).setImageResource(R.drawable.share_line);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((FunctionActivity) mActivity).resetBarPosition();
        // Runs on every resume, including the return from the social network app, so the list is
        // fetched again each time.
        performLoadMenu();
    }

    private CallBack loadMenuCallBack = new CallBack() {
        @Override
        public void start() {
            // Clearing the list first lets end tell a failed load apart from the result of an
            // earlier load.
            couponList = null;
            showProgressDialog();
        }

        @Override
        public void doWork() {
            // 端末識別番号の取得
            String deviceId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            List<NameValuePair> data = new ArrayList<>();
            data.add(new BasicNameValuePair("method", "post"));
            data.add(new BasicNameValuePair("format", "json"));
            data.add(new BasicNameValuePair("app_id",  "" + mActivity.getResources().getString(R.string.app_id)));
            data.add(new BasicNameValuePair("device_id", deviceId));
            Log.d("request", "GET_LIST_SHARE_COUPON : " + data.toString());
            String response = HttpHelper.getData("https://salon.example/index.php/services/coupon/getListShareCoupon", data);
            Log.d("response", "GET_LIST_SHARE_COUPON : " + response);

            // A null response, an error_code other than "200", or a JSONException when reading
            // error_code or data all leave couponList null.
            if (response != null) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    String responseCode = jobj.getString("error_code");
                    if (responseCode != null && responseCode.equals("200")) {
                        Gson gson = new Gson();
                        JSONArray data1 = jobj.getJSONArray("data");
                        // Gson maps each element of the data array to a Coupon through the
                        // TypeToken, giving an ArrayList<Coupon>.
                        couponList = gson.fromJson(data1.toString(), new TypeToken<ArrayList<Coupon>>() {
                        }.getType());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void end() {
            // A null list is reported as a network timeout, and the adapter below is still rebuilt
            // and the progress dialog dismissed.
            if (couponList == null) {
                new OkDialog(mActivity)
                        .setTitle("Error")
                        .setContent(mActivity.getResources().getString(R.string.network_timeout))
                        .setButton("OK", null)
                        .show();
            }
            ListCouponSnsAdapter adapter = new ListCouponSnsAdapter(mActivity, couponList);
            mListView.setAdapter(adapter);
            dismissProgressDialog();
        }
    };

    /**
     * Each call builds a new DataHelper around the same shared callback.
     */
    private void performLoadMenu() {
        DataHelper hepler = new DataHelper(mActivity, loadMenuCallBack);
        hepler.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so the thank-you fragment is added whenever the Twitter or
        // LINE activity returns, whether or not anything was posted.
        if (requestCode == TYPE_LINE || requestCode == TYPE_TWITTER) {
            ((FunctionActivity) mActivity).addFragment(new CouponSnsThankFragment());
        }
    }
}
