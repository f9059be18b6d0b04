/*
 * Lists salon staff grouped by shop, with a spinner to pick the shop and a list of that shop's
 * staff. doWork builds shopStaffList, one ShopStaff per entry of the data.staff array, and reads
 * the user's registered shop id. end fills the spinner with shop names and selects either the
 * registered shop or, after a return from a detail screen, the shop shown before. The spinner
 * listener stores the chosen index in currentShop, and changeShop rebuilds the staff list for it.
 * Tapping a staff member remembers the shop in oldPosition and opens that person's detail screen.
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
import android.widget.Spinner;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.adapter.ListStaffAdapter;
import jp.co.melsalor.salonapps.adapter.ShopSpinnerAdapter;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.model.ShopStaff;
import jp.co.melsalor.salonapps.view.ExpandableHeightListView;
import jp.co.melsalor.salonapps.view.OkDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * スタッフ一覧画面
 */
public class ListStaffFragment extends BaseFragment {

    private Activity mActivity;
    private ExpandableHeightListView mListView;
    private Spinner mSpinner;
    /**
     * One entry per shop, in server order; spinner positions index into it, and each entry's staff
     * list backs the list view.
     */
    private List<ShopStaff> shopStaffList;
    /**
     * Index into shopStaffList of the shop being shown, not a shop id.
     */
    private int currentShop;
    /**
     * -1 means no shop is remembered; it is set when a staff detail opens, so the same shop is
     * selected again after the reload in onResume.
     */
    private int oldPosition = -1;
    /**
     * Shop id from member_shop, compared against each ShopStaff id to choose the default
     * selection.
     */
    private int registeredShop;

    /**
     * Staff List取得
     */
    private CallBack loadStaffCallBack = new CallBack() {
        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            String deviceId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("method", "post"));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
            Log.d("request", "GET_STAFF_LIST : " + nameValuePairs.toString());
            String response = HttpHelper.getData("https://api.example/index.php/services/staff/getList", nameValuePairs);

            Log.d("response", "GET_STAFF_LIST : " + response);
            if (response != null) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    String errorCode = responseObject.getString("error_code");
                    if (errorCode != null && errorCode.equals("200")) {
                        Gson gson = new Gson();
                        // The list is created only after error_code is "200", so on a first load
                        // any earlier failure leaves it null and end shows the error dialog.
                        shopStaffList = new ArrayList<>();
                        JSONObject dataObject = responseObject.getJSONObject("data");
                        // getInt, getJSONObject and getJSONArray throw JSONException on a missing
                        // key, which is caught below; a failure partway through leaves the shops
                        // added so far in the list.
                        registeredShop = dataObject.getInt("member_shop");
                        JSONArray staffBaseArray = dataObject.getJSONArray("staff");
                        for (int shopCnt = 0; shopCnt < staffBaseArray.length(); shopCnt++) {
                            JSONObject staffObject = staffBaseArray.getJSONObject(shopCnt);
                            ShopStaff shopStaff = new ShopStaff();
                            shopStaff.setId(staffObject.getInt("shop_id"));
                            shopStaff.setShop_name(staffObject.getString("shop_name"));
                            // Gson maps each shop's staffs array to Staff objects; an empty array
                            // gives a shop with no staff.
                            List<ShopStaff.Staff> staffList = gson.fromJson(staffObject.getJSONArray("staffs").toString(), new TypeToken<ArrayList<ShopStaff.Staff>>() {
                            }.getType());
                            shopStaff.setStaffList(staffList);
                            shopStaffList.add(shopStaff);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void end() {
            if (shopStaffList == null) {
                // データ取得失敗
                new OkDialog(mActivity)
                        .setTitle("Error")
                        .setContent(mActivity.getResources().getString(R.string.network_timeout))
                        .setButton("OK", null)
                        .show();
            }
            if (shopStaffList != null) {
                List<String> shopNameList = new ArrayList<>();
                for (ShopStaff shopStaff : shopStaffList) {
                    shopNameList.add(shopStaff.getShop_name());
                }
                // Spinner positions match shopStaffList indexes because the names are added in the
                // same order.
                ShopSpinnerAdapter adapter = new ShopSpinnerAdapter(mActivity, shopNameList);
                mSpinner.setAdapter(adapter);
                int cnt = 0;
                // Finds the index of the registered shop. Example: with shop ids 5, 8 and 12 and
                // member_shop 8, currentShop becomes 1. If no id matches, currentShop keeps its
                // previous value, which is 0 on the first load.
                for (ShopStaff shopStaff : shopStaffList) {
                    if (shopStaff.getId() == registeredShop) {
                        currentShop = cnt;
                        break;
                    }
                    cnt++;
                }
                // A remembered shop overrides the registered one, so after viewing a staff detail
                // the user returns to the shop they were browsing.
                if (oldPosition != -1) {
                    mSpinner.setSelection(oldPosition);
                    currentShop = oldPosition;
                }
                mSpinner.setSelection(currentShop);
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

        View view = inflater.inflate(R.layout.fragment_list_staff, container, false);

        mListView = (ExpandableHeightListView) view.findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered before leaving, so end restores this shop after the next reload.
                oldPosition = currentShop;
                // position indexes the current shop's staff list because changeShop built the
                // adapter over exactly that list.
                ShopStaff.Staff staff = shopStaffList.get(currentShop).getStaffList().get(position);
                StaffDetailFragment fragment = StaffDetailFragment.newInstance(staff);
                Crashlytics.log("ListStaffFragment : " + staff.getName1() + " " + staff.getName2());
                ((FunctionActivity) mActivity).addFragment(fragment);
            }
        });
        mSpinner = (Spinner) view.findViewById(R.id.shopSpinner);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Crashlytics.log("ListStaffFragment : shopSpinner " + position);
                // User selections, and the programmatic ones the spinner reports, land here and
                // redraw the staff list.
                currentShop = position;
                changeShop();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        mSpinner.setSelection(0);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        performLoadStaff();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the adapter; onResume fetches again, and the spinner selection redraws the
        // list.
        mListView.setAdapter(null);
    }

    /**
     * 選択した店舗のスタッフ一覧を表示
     */
    private void changeShop() {
        // Requires shopStaffList to be loaded and currentShop to be within its range.
        ShopStaff shopStaff = shopStaffList.get(currentShop);
        ListStaffAdapter adapter = new ListStaffAdapter(mActivity, shopStaff.getStaffList());
        mListView.setAdapter(adapter);
    }

    /**
     * スタッフ一覧取得処理
     */
    private void performLoadStaff() {
        // A new DataHelper is made for every load, and all of them share loadStaffCallBack.
        DataHelper dataHelper = new DataHelper(mActivity, loadStaffCallBack);
        dataHelper.execute();
    }
}
