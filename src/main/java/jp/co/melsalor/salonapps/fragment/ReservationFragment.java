/*
 * Shows the list of reservation links for this device. Every onResume posts the app and device ids
 * to getReserveList. The first element of the reply's data array holds reserve_list_disp and
 * reserve_non_text, and the whole array is parsed into Reservation objects, keeping only entries
 * with a URL. The end step then shows the list, the no-reservation text or an error dialog. When
 * exactly one entry remains, it opens that URL directly, and backpage makes the next such load
 * finish the activity instead.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.adapter.ReservationListAdapter;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.model.Reservation;
import jp.co.melsalor.salonapps.view.ExpandableHeightListView;
import jp.co.melsalor.salonapps.view.OkDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservationFragment extends BaseFragment {

    /**
     * The message shown when the list is turned off; it comes from the first data element.
     */
    private String reserve_non_text;
    /**
     * The display flag from the last reply: null after a failed load, "1" to show the list, and
     * anything else to show reserve_non_text.
     */
    private String reserve_list_disp;

    private Activity mActivity;

    /**
     * After filtering, every entry has a non-empty URL, and the adapter and the item click share
     * these positions.
     */
    private List<Reservation> reservationList;

    private LinearLayout reservation_on_Linear;
    private LinearLayout reservation_off_Linear;
    private TextView non_Text;

    private ExpandableHeightListView mExpandableHeightListView;

    /**
     * Set after the single reservation is opened automatically; the next load that finds exactly
     * one entry clears it and finishes the activity, so coming back from the web view leaves the
     * screen rather than reopening the page.
     */
    public boolean backpage;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_reservation, container, false);

        reservation_on_Linear = (LinearLayout) view.findViewById(R.id.reservation_on);
        reservation_off_Linear = (LinearLayout) view.findViewById(R.id.reservation_off);
        non_Text = (TextView)view.findViewById(R.id.non_text);

        mExpandableHeightListView = (ExpandableHeightListView) view.findViewById(R.id.shopList);
        mExpandableHeightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Crashlytics.log("ReservationFragment : onItemClick(position " + position + ")");

                // The position indexes reservationList, the same list that backs the adapter.
                Reservation reservation = reservationList.get(position);
                if(reservation.getUrl() != null && !reservation.getUrl().isEmpty()) {
                    ((FunctionActivity) mActivity).changeWebViewActivity(reservation.getUrl());
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((FunctionActivity) getActivity()).resetBarPosition();

        // Reloads on every resume, which is what lets backpage act after returning from the web
        // view.
        performLoadData();
    }


    private void performLoadData() {
        DataHelper dataHelper = new DataHelper(mActivity, loadDataCallBack);
        dataHelper.execute();
    }

    private CallBack loadDataCallBack = new CallBack() {

        public void start() {

            // Cleared so that end can tell a failed load, which leaves it null, from a successful
            // one.
            reserve_list_disp = null;
            showProgressDialog();
        }

        public void doWork() {

            String android_id = Settings.Secure.getString(
                    mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            // http引数配列
            List<NameValuePair> nameValuePairs;

            // =============================================
            // ==　予約一覧データ
            // =============================================
            nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("method", "post"));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("app_id", ""
                    + mActivity.getResources().getString(R.string.app_id)));
            nameValuePairs.add(new BasicNameValuePair("device_id", android_id));

            Log.d("request", "GET_RESERVE_LIST : " + nameValuePairs.toString());
            String response = HttpHelper.getData("https://salon-api.example/index.php/services/shop/getReserveList", nameValuePairs);
            Log.d("response", "GET_RESERVE_LIST : " + response);

            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    String error = json.getString("error_code");

                    if (error != null && error.equals("200")) {
                        Gson gson = new Gson();

                        JSONArray objData = json.getJSONArray("data");

                        // getJSONObject(0) throws JSONException on an empty array; the catch then
                        // leaves reserve_list_disp null and end shows the error dialog.
                        JSONObject param_data = objData.getJSONObject(0);

                        reserve_list_disp = param_data.getString("reserve_list_disp");
                        reserve_non_text = param_data.getString("reserve_non_text");

                        // The whole array is deserialized, including element 0 that also carried
                        // the display flags.
                        reservationList = gson.fromJson(objData.toString(),
                                new TypeToken<ArrayList<Reservation>>(){}.getType());

                        //空のものは削除
                        for(int i=reservationList.size()-1; 0 <= i; i--){
                            Reservation reservation = reservationList.get(i);
                            if(reservation.getUrl() == null || reservation.getUrl().isEmpty()){
                                reservationList.remove(i);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        public void end() {

            // Null here means no reply, a code other than "200", or a JSON error.
            if (reserve_list_disp == null) {

                new OkDialog(mActivity)
                        .setTitle("Error")
                        .setContent(mActivity.getResources().getString(R.string.network_timeout))
                        .setButton("OK", null)
                        .show();

            } else if (reserve_list_disp.equals("1")) {

                // Exactly one entry with a URL triggers the automatic open or, on the way back,
                // the finish.
                if(reservationList.size() == 1){

                    if(backpage){
                        backpage = false;
                        mActivity.finish();

                    }else {
                        Reservation reservation = reservationList.get(0);
                        if (reservation.getUrl() != null && !reservation.getUrl().isEmpty()) {
                            ((FunctionActivity) mActivity).changeWebViewActivity(reservation.getUrl());
                            backpage = true;
                        }
                    }
                }

                // The list is still filled in even after an automatic open or a finish call.
                reservation_on_Linear.setVisibility(View.VISIBLE);
                reservation_off_Linear.setVisibility(View.GONE);
                non_Text.setVisibility(View.GONE);
                mExpandableHeightListView.setVisibility(View.VISIBLE);
                ReservationListAdapter adapter = new ReservationListAdapter(mActivity, reservationList);
                mExpandableHeightListView.setAdapter(adapter);

            } else {

                // Any flag value other than "1" shows the server's no-reservation text instead of
                // the list.
                reservation_off_Linear.setVisibility(View.VISIBLE);
                reservation_on_Linear.setVisibility(View.GONE);
                non_Text.setVisibility(View.VISIBLE);
                mExpandableHeightListView.setVisibility(View.GONE);
                non_Text.setText(reserve_non_text);
            }

            dismissProgressDialog();
        }
    };

}
