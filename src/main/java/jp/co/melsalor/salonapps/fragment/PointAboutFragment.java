/*
 * Shows the point program's explanation texts fetched from the server. onResume sets the title,
 * hides the first menu item and runs the callback through DataHelper. doWork posts the app id and
 * the device's ANDROID_ID, parses the JSON reply, and keeps three strings from "data" when
 * error_code is "200". end closes the progress dialog, shows a timeout dialog when no error code
 * came back, and writes the three strings into TextViews. onPause re-enables nested scrolling on
 * the activity's scroll view and removes its touch listener.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.view.OkDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PointAboutFragment extends BaseFragment {
    private Activity mActivity;
    private SharedPreferences preferences;
    /**
     * Shared between doWork and end; null means no error code was read from a reply.
     */
    private String errorCode;

    public static PointAboutFragment newInstance() {
        PointAboutFragment fragment = new PointAboutFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        preferences = getSharedPreferences(mActivity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_point_about, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((FunctionActivity) getActivity()).setToolBarTitleJa(R.string.fragment_point_about_title);
        ((FunctionActivity) getActivity()).menu.getItem(0).setVisible(false);
        performFetchPointAbout();

    }

    @Override
    public void onPause() {
        super.onPause();

        // スクロールを有効に戻す
        NestedScrollView nestedScrollView = ((FunctionActivity) getActivity()).getNestedScrollView();
        // Scrolling is turned back on when leaving, so the next screen in the same scroll view can
        // scroll again.
        nestedScrollView.setNestedScrollingEnabled(true);
        nestedScrollView.setOnTouchListener(null);
    }

    private void performFetchPointAbout() {
        DataHelper dataHelper = new DataHelper(mActivity, fetchPointAbount);
        dataHelper.execute();
    }


    private CallBack fetchPointAbount = new CallBack() {
        // These start empty and live as long as the callback, so a reload that does not reach the
        // "200" branch leaves the earlier values in place.
        private String point_stock = "";
        private String point_use = "";
        private String coutions = "";

        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            // Cleared so a failed reload is not taken for the earlier fetch's success.
            errorCode = null;
            // The device is identified to the server by its ANDROID_ID setting.
            String deviceId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            // POSTするところの定義
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("method", "post"));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            // Appending an empty string makes the value a String whatever the resource returns.
            nameValuePairs.add(new BasicNameValuePair("app_id", mActivity.getResources().getString(R.string.app_id) + ""));
            nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
            // A null response skips all parsing, which leaves errorCode null and triggers the
            // dialog in end.
            String response = HttpHelper.getData("https://salon-service.example/index.php/services/point/getDetail", nameValuePairs);
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    // If "error_code" is missing, getString throws, so errorCode stays null and
                    // end shows the dialog.
                    errorCode = json.getString("error_code");


                    // Only the code "200" reads the data; any other code leaves errorCode
                    // non-null, so no dialog appears and the texts stay as they were.
                    if (errorCode != null && errorCode.equals("200")) {
                        JSONObject jsonData = json.getJSONObject("data");
                        Log.d("response", jsonData.toString());

                        // The keys are read one by one, so if a later key is missing, the fields
                        // already read keep their new values, while the rest keep old ones.
                        point_stock = jsonData.getString("point_stock");
                        point_use = jsonData.getString("point_use");
                        coutions = jsonData.getString("coutions");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void end() {
            dismissProgressDialog();

            // Only a missing code counts as a failure here; a non-"200" code shows nothing.
            if (errorCode == null) {
                new OkDialog(mActivity)
                        .setTitle("Error")
                        .setContent(mActivity.getResources().getString(R.string.network_timeout))
                        .setButton("OK",
                                null)
                        .show();
            }

            // The texts are written even after the error dialog, so a first failed load shows
            // empty strings.
            TextView comment_1 = (TextView) mActivity.findViewById(R.id.pointComment1Text);
            comment_1.setText(point_stock);
            TextView comment_2 = (TextView) mActivity.findViewById(R.id.pointComment2Text);
            comment_2.setText(point_use);

            TextView pointView = (TextView) mActivity.findViewById(R.id.pointComment3Text);
            pointView.setText(coutions);

        }
    };
}
