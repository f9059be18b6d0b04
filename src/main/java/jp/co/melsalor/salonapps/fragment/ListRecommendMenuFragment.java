/*
 * Fetches the salon's recommended menu list on every resume and shows it in a list whose items
 * open a detail screen. performLoadMenu hands loadMenuCallBack to a new DataHelper. doWork posts
 * the app id and device id and parses the data array into menuList, and end either shows an error
 * dialog or sets an adapter over that list. menuList is shared with the item click listener, which
 * uses the list position to pick the entry to open.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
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
import jp.co.melsalor.salonapps.adapter.RecommendMenuAdapter;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.model.RecommendMenu;
import jp.co.melsalor.salonapps.view.ExpandableHeightListView;
import jp.co.melsalor.salonapps.view.OkDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * おすすめメニュー画面
 */
public class ListRecommendMenuFragment extends BaseFragment {

    private Activity mActivity;
    private ExpandableHeightListView mListView;
    /**
     * Written by doWork and read by end and by the item click listener; positions in the list view
     * index into it.
     */
    private List<RecommendMenu> menuList;

    /**
     * メニュー一覧取得
     */
    private CallBack loadMenuCallBack = new CallBack() {
        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            // ANDROID_ID identifies this device to the server, alongside the app id taken from
            // resources.
            String deviceId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("method", "post"));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
            Log.d("request", "GET_RECOMMEND_MENU_LIST : " + nameValuePairs.toString());
            String response = HttpHelper.getData("https://api.example/index.php/services/recommendMenu/getList", nameValuePairs);

            Log.d("response", "GET_RECOMMEND_MENU_LIST : " + response);
            if (response != null) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // A missing error_code or data key throws JSONException, which is caught
                    // below, and a code other than "200" skips parsing; in either case menuList
                    // keeps whatever value it already had.
                    String errorCode = responseObject.getString("error_code");
                    if (errorCode != null && errorCode.equals("200")) {
                        Gson gson = new Gson();
                        JSONArray dataArray = responseObject.getJSONArray("data");
                        // Gson maps each object of the data array to a RecommendMenu; an empty
                        // array gives an empty list, which end treats as success, showing an empty
                        // list.
                        menuList = gson.fromJson(dataArray.toString(), new TypeToken<ArrayList<RecommendMenu>>() {}.getType());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void end() {
            // The progress dialog is closed first, before any error dialog opens.
            dismissProgressDialog();
            if (menuList == null) {
                // データ取得失敗
                new OkDialog(mActivity)
                        .setTitle("Error")
                        .setContent(mActivity.getResources().getString(R.string.network_timeout))
                        .setButton("OK", null)
                        .show();
            }
            if (menuList != null) {
                RecommendMenuAdapter adapter = new RecommendMenuAdapter(mActivity, menuList, false);
                mListView.setAdapter(adapter);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list_recommend_menu, container, false);

        mListView = (ExpandableHeightListView) view.findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Crashlytics.log("ListRecommendMenuFragment : listView " + position);
                // position matches menuList because the adapter is built directly over it.
                RecommendMenuDetailFragment fragment = RecommendMenuDetailFragment.newInstance(menuList.get(position));
                ((FunctionActivity) mActivity).addFragment(fragment);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((FunctionActivity) mActivity).resetBarPosition();
        // The menu is fetched again on every resume, including on return from a detail screen,
        // right after the host activity's resetBarPosition call.
        performLoadMenu();
    }

    /**
     * メニュー取得
     */
    private void performLoadMenu() {
        // Each call makes a new DataHelper around the same callback.
        DataHelper dataHelper = new DataHelper(mActivity, loadMenuCallBack);
        dataHelper.execute();
    }
}
