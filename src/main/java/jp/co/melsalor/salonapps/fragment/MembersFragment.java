/*
 * Shows the member card for this device: on each resume it posts the app id and the Android device
 * id to the member-card service, then fills in the member name, rank name, a QR code image and a
 * rank-coloured background. performLoadMemberData hands loadMemberDataCallBack to a DataHelper.
 * The callback's doWork stores the parsed reply in its own fields and in the fragment's
 * description, rankContents and errorCode, and end copies them into the views. The description and
 * rank list are kept for the whatRank button, which opens a MembersRankFragment with them. While
 * the card shows, the activity's shared NestedScrollView is locked against touch, and onPause
 * unlocks it.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.NestedScrollView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.common.ImageTransformer;
import jp.co.melsalor.salonapps.model.RankContent;
import jp.co.melsalor.salonapps.view.OkDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembersFragment extends BaseFragment {

    /**
     * Captured in onCreate and used by every callback here; the FunctionActivity casts need the
     * host activity to be a FunctionActivity.
     */
    private Activity mActivity;

    private TextView name;
    private TextView rank;
    private ImageView qrImage;
    private ImageView background;

    /**
     * Set only by a reply with error code "200" and passed on to MembersRankFragment; both stay
     * null until such a reply arrives.
     */
    private String description;
    private ArrayList<RankContent> rankContents;

    /**
     * Result code of the latest request; null stands for no reply, a missing field or an
     * unparsable reply, and end() shows the error dialog only in that case.
     */
    String errorCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_members, container, false);

        TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        // Resolves the theme's action bar height in pixels, falling back to 0 if the attribute is
        // not set.
        int mActionBarSize = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        // The card takes the full screen width and 96% of the height left after two action-bar
        // heights; for example 1920 px with a 168 px bar gives (1920 - 336) * 0.96 = 1520.64,
        // truncated to 1520.
        int h = (int)((dm.heightPixels - mActionBarSize * 2) * 0.96);
        view.setLayoutParams(new LinearLayout.LayoutParams(w, h));

        name = (TextView)view.findViewById(R.id.name);
        rank = (TextView)view.findViewById(R.id.rank);
        background = (ImageView)view.findViewById(R.id.background);
        qrImage = (ImageView)view.findViewById(R.id.qrImage);

        view.findViewById(R.id.whatRank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log("MembersFragment : whatRank");

                // Passes whatever the last successful load left; before one, both values are null.
                MembersRankFragment fragment = MembersRankFragment.newInstance(description, rankContents);
                ((FunctionActivity) mActivity).addFragment(fragment);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((FunctionActivity) mActivity).setToolBarTitle(R.string.fragment_members_title);
        ((FunctionActivity) mActivity).resetBarPosition();

        // Reloads on every resume, so returning from the rank screen fetches the card again.
        performLoadMemberData();

        NestedScrollView nestedScrollView = ((FunctionActivity) mActivity).getNestedScrollView();
        nestedScrollView.setNestedScrollingEnabled(false);
        // Returning true consumes every touch, so the shared scroll view cannot be dragged; with
        // nested scrolling also off, the card stays fixed.
        nestedScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes both changes from onResume, because the scroll view belongs to the activity and
        // other screens also use it.
        NestedScrollView nestedScrollView = ((FunctionActivity) mActivity).getNestedScrollView();
        nestedScrollView.setNestedScrollingEnabled(true);
        nestedScrollView.setOnTouchListener(null);
    }

    // ユーザー情報読み込み処理
    private CallBack loadMemberDataCallBack = new CallBack() {

        // Hand-off fields written by doWork and read by end; they are not cleared between loads,
        // so a failed reload leaves the previous card's values in place.
        private String qrImageUrl;
        private String nameText;
        private String rankText;
        private int rankColorId;

        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            // Cleared so a failed reload is not taken for the earlier load's success.
            errorCode = null;
            // Identifies the member by device: the request carries only the method, format, app id
            // and this Android id.
            String androidId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("method", "post"));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            nameValuePairs.add(new BasicNameValuePair("device_id", androidId));

            Log.d("request", "GET_MEMBERS_CARD : " + nameValuePairs.toString());
            String result = HttpHelper.getData("https://salon.example/index.php/services/member/getMemberCard", nameValuePairs);
            Log.d("response", "GET_MEMBERS_CARD : " + result);

            // A null result leaves errorCode null, which end() reports as a network failure.
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);

                    // JSONから値取得、取得失敗の場合は例外発生
                    errorCode = json.getString("error_code");

                    // Only "200" counts as success; any other code skips parsing and, being
                    // non-null, shows no error dialog either.
                    if (errorCode != null && errorCode.equals("200")) {
                        JSONObject dataObj = json.getJSONObject("data");

                        qrImageUrl = dataObj.getString("qrcode");
                        nameText = dataObj.getString("member_name");
                        rankText = dataObj.getString("rank_name");
                        // rank_id selects the background drawable in end().
                        rankColorId = dataObj.getInt("rank_id");
                        description = dataObj.getString("content");

                        Gson gson = new Gson();
                        JSONArray rankContentJson = dataObj.getJSONArray("rank_content");
                        // Gson turns each element of rank_content into a RankContent; the
                        // TypeToken supplies the generic list type, which a plain class literal
                        // cannot express.
                        rankContents = gson.fromJson(rankContentJson.toString(), new TypeToken<ArrayList<RankContent>>() {}.getType());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply missing a card field is shown as a failure.
                    errorCode = null;
                }
            }
        }

        @Override
        public void end() {
            dismissProgressDialog();

            // 通信失敗
            if (errorCode == null) {
                OkDialog con = new OkDialog(mActivity);
                con.setTitle("Error")
                        .setContent(mActivity.getResources().getString(R.string.network_timeout))
                        .setButton("OK", null)
                        .show();
            }

            // Runs even after an error, so the views show the last values the callback held, or
            // nothing after a first failed load.
            name.setText(nameText);
            rank.setText(rankText);

            // QRコード
            if (qrImageUrl != null && !qrImageUrl.equals("")) {
                // Passes factor 0.5 to ImageTransformer before Picasso sets the image; the reply's
                // path is joined to the site root.
                ImageTransformer transformer = new ImageTransformer(mActivity, 0.5);
                Picasso.with(mActivity).load("https://salon.example/" + qrImageUrl).transform(transformer).into(qrImage);
            }

            // Rank ids 1 to 9 each pick a coloured card background; any other id, including 0
            // before any reply is parsed, leaves imageId at 0.
            int imageId = 0;
            switch (rankColorId) {
                case 1: //Platinum
                    imageId = R.drawable.bg_platinum;
                    break;
                case 2: //Gold
                    imageId = R.drawable.bg_gold;
                    break;
                case 3: //Silver
                    imageId = R.drawable.bg_silver;
                    break;
                case 4: //Bronze
                    imageId = R.drawable.bg_blonze;
                    break;
                case 5: //Green
                    imageId = R.drawable.bg_green;
                    break;
                case 6: //Pink
                    imageId = R.drawable.bg_pink;
                    break;
                case 7: //Blue
                    imageId = R.drawable.bg_blue;
                    break;
                case 8: //Purple
                    imageId = R.drawable.bg_purple;
                    break;
                case 9: //Orange
                    imageId = R.drawable.bg_orange;
                    break;
            }
            background.setImageResource(imageId);

        }
    };

    private void performLoadMemberData () {
        // A new DataHelper is built for each load, but the same callback instance and its fields
        // are reused across loads.
        DataHelper dataHelper = new DataHelper(mActivity, loadMemberDataCallBack);
        dataHelper.execute();
    }

}
