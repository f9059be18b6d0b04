/*
 * Shows one staff member's profile: photo, name, post, description, buttons for reservation and
 * social or blog links, and a grid of style thumbnails. A caller builds the fragment with
 * newInstance, passing either a full Parcelable staff or just an id. onCreateView reads those
 * arguments and binds the views. Each onResume sends a request through DataHelper with
 * loadDataCallBack; the callback parses the reply into mStaff and then calls updateViews to fill
 * the screen. Tapping a thumbnail opens HairCatalogDetailFragment with every style id and the
 * tapped position.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.common.ImageTransformer;
import jp.co.melsalor.salonapps.model.ShopStaff;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffDetailFragment extends BaseFragment {

    /**
     * Set in onCreate and used for the request parameters, inflation, Picasso and the casts to
     * FunctionActivity, so the host activity must be a FunctionActivity.
     */
    private Activity mActivity;
    private ImageView imageView;
    private TextView nameEn;
    private TextView nameJa;
    private TextView staffPost;
    private TextView staffContent;
    private View reservationButton;
    private View instagramButton;
    private View facebookButton;
    private View twitterButton;
    private View blogButton;
    /**
     * Comes from the staff_id argument, or from the passed staff's id when one is given; it is 0
     * when neither is supplied.
     */
    private int staffId;
    /**
     * Starts as the Parcelable argument, if any, and is replaced by the server's copy only when a
     * reply carries error_code 200.
     */
    private ShopStaff.Staff mStaff;
    private LinearLayout stylesLinear;


    /**
     * Handed to a new DataHelper on each load; start shows the progress dialog and end dismisses
     * it.
     */
    private CallBack loadDataCallBack = new CallBack() {
        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            // The request carries fixed method and format values, the app id from resources, the
            // device's ANDROID_ID and the staff id.
            String deviceId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method", "post"));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
            nameValuePairs.add(new BasicNameValuePair("staff_id", staffId + ""));

            Log.d("request", "GET_STAFF_DETAIL : " + nameValuePairs.toString());

            String resString = HttpHelper.getData("https://salon.example/index.php/services/staff/getDetail", nameValuePairs);

            Log.d("response", "GET_STAFF_DETAIL : " + resString);

            // A null reply skips parsing, so mStaff keeps whatever it held before.
            if (resString != null) {
                JSONObject resJson;
                try {
                    resJson = new JSONObject(resString);
                    // The code is compared as the string "200"; any other value leaves mStaff
                    // unchanged. A missing key throws JSONException, which is caught below.
                    String errorCode = resJson.getString("error_code");
                    if ("200".equals(errorCode)) {
                        JSONObject dataJson = resJson.getJSONObject("data");
                        Gson gson = new Gson();
                        // Gson fills ShopStaff.Staff from the data object by matching field names.
                        mStaff = gson.fromJson(dataJson.toString(), ShopStaff.Staff.class);
                    }
                } catch (JSONException e) {
                    // Parse failures are only printed and doWork returns normally, so the earlier
                    // mStaff is kept.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void end() {
            // When the fragment was built from a staff object, the views still fill from that
            // argument copy if the fetch fails; when it was built from an id alone, the views stay
            // as inflated.
            if (mStaff != null) {
                updateViews();
            }

            dismissProgressDialog();
        }
    };

    /**
     * The id is not stored here; onCreateView later takes it from staff.getId().
     */
    public static StaffDetailFragment newInstance(ShopStaff.Staff staff) {
        StaffDetailFragment fragment = new StaffDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("staff", staff);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With only an id, the screen stays empty until the first fetch succeeds.
     */
    public static StaffDetailFragment newInstance(int staffId) {
        StaffDetailFragment fragment = new StaffDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("staff_id", staffId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_staff_detail, container, false);

        // Both keys are read and a staff argument wins. For example, newInstance(staff with id 7)
        // leaves staff_id absent, so the read gives 0 and it is then overwritten with 7.
        mStaff = getArguments().getParcelable("staff");
        staffId = getArguments().getInt("staff_id", 0);
        if (mStaff != null) {
            staffId = mStaff.getId();
        }

        imageView = (ImageView) rootView.findViewById(R.id.staffImage);
        nameEn = (TextView) rootView.findViewById(R.id.staffNameEn);
        nameJa = (TextView) rootView.findViewById(R.id.staffNameJa);
        staffPost = (TextView) rootView.findViewById(R.id.staffPost);
        staffContent = (TextView) rootView.findViewById(R.id.staffContent);
        reservationButton = rootView.findViewById(R.id.reservation);
        instagramButton = rootView.findViewById(R.id.instagram);
        facebookButton = rootView.findViewById(R.id.facebook);
        twitterButton = rootView.findViewById(R.id.twitter);
        blogButton = rootView.findViewById(R.id.blog);

        stylesLinear = (LinearLayout) rootView.findViewById(R.id.staffStyles);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((FunctionActivity) mActivity).resetBarPosition();
        ((FunctionActivity) mActivity).setToolBarTitle(R.string.fragment_staff_title);
        // Loading runs on every resume, so returning from another screen refetches and redraws.
        performLoadData();
    }

    private void updateViews() {
        // The path is trimmed and appended to a fixed host prefix; a null or empty path skips the
        // load.
        if (mStaff.getImage() != null && !mStaff.getImage().isEmpty()) {
            ImageTransformer imageTransformer = new ImageTransformer(mActivity, 0.6);
            Picasso.with(mActivity).load("http://salon.example/" + mStaff.getImage().trim()).transform(imageTransformer).into(imageView);
        }

        // Names made only of basic Latin characters use the English name view
        boolean alphabet = true;
        // NFKC folds full-width Latin letters into basic Latin, so a name typed in full-width
        // letters still counts as alphabetic. For example, "Yuki"+"Tanaka" stays entirely in
        // BASIC_LATIN and uses nameEn, while any kana character switches to nameJa. Empty names
        // count as alphabetic.
        String label = Normalizer.normalize(mStaff.getName1() + mStaff.getName2(), Normalizer.Form.NFKC);
        for (int i = 0; i < label.length(); i++) {
            if (Character.UnicodeBlock.of(label.charAt(i)) != Character.UnicodeBlock.BASIC_LATIN) {
                alphabet = false;
                break;
            }
        }
        if (alphabet) {
            nameEn.setVisibility(View.VISIBLE);
            nameJa.setVisibility(View.GONE);
            nameEn.setText(mStaff.getName1() + " " + mStaff.getName2());
        } else {
            nameEn.setVisibility(View.GONE);
            nameJa.setVisibility(View.VISIBLE);
            nameJa.setText(mStaff.getName1() + " " + mStaff.getName2());
        }

        staffPost.setText(mStaff.getPost());
        staffContent.setText(mStaff.getContent());
        // Each link button is shown, with a listener, only when its URL is non-empty, and hidden
        // otherwise. The listener reads the URL from mStaff at click time.
        if (mStaff.getReserve_url() != null && !mStaff.getReserve_url().isEmpty()) {
            reservationButton.setVisibility(View.VISIBLE);
            reservationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Crashlytics.log("StaffDetailFragment : reservationButton");
                    ((FunctionActivity) mActivity).changeWebViewActivity(mStaff.getReserve_url());
                }
            });
        } else {
            reservationButton.setVisibility(View.GONE);
        }
        if (mStaff.getInstagram_url() != null && !mStaff.getInstagram_url().isEmpty()) {
            instagramButton.setVisibility(View.VISIBLE);
            instagramButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Crashlytics.log("StaffDetailFragment : instagramButton");
                    ((FunctionActivity) mActivity).changeWebViewActivity(mStaff.getInstagram_url());
                }
            });
        } else {
            instagramButton.setVisibility(View.GONE);
        }
        if (mStaff.getFacebook_url() != null && !mStaff.getFacebook_url().isEmpty()) {
            facebookButton.setVisibility(View.VISIBLE);
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Crashlytics.log("StaffDetailFragment : facebookButton");
                    ((FunctionActivity) mActivity).changeWebViewActivity(mStaff.getFacebook_url());
                }
            });
        } else {
            facebookButton.setVisibility(View.GONE);
        }
        if (mStaff.getTwitter_url() != null && !mStaff.getTwitter_url().isEmpty()) {
            twitterButton.setVisibility(View.VISIBLE);
            twitterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Crashlytics.log("StaffDetailFragment : twitterButton");
                    ((FunctionActivity) mActivity).changeWebViewActivity(mStaff.getTwitter_url());
                }
            });
        } else {
            twitterButton.setVisibility(View.GONE);
        }
        if (mStaff.getBlog_url() != null && !mStaff.getBlog_url().isEmpty()) {
            blogButton.setVisibility(View.VISIBLE);
            blogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Crashlytics.log("StaffDetailFragment : blogButton");
                    ((FunctionActivity) mActivity).changeWebViewActivity(mStaff.getBlog_url());
                }
            });
        } else {
            blogButton.setVisibility(View.GONE);
        }
        // The style grid is rebuilt last, after all the scalar fields.
        setupStyles();
    }

    private void setupStyles() {
        // Clearing first matters because updateViews runs again on every resume; without it, rows
        // would pile up.
        stylesLinear.removeAllViews();
        // One row is inflated before the loop, so even an empty style list adds a single blank row
        // at the end.
        LinearLayout styleLinear = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.row_staff_styles, null, false);

        List<ShopStaff.Style> styleList = mStaff.getStyles();
        for (int i = 0; i < styleList.size(); i++) {
            // A new row starts every four styles. For example, with 6 styles, indices 0 to 3 fill
            // row one, row one is added when i is 4, and indices 4 and 5 go into row two, which is
            // added after the loop. Unused slots keep their layout defaults.
            if (i % 4 == 0 && i != 0) {
                stylesLinear.addView(styleLinear);
                styleLinear = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.row_staff_styles, null, false);
            }

            ShopStaff.Style style = styleList.get(i);
            ImageView imageView = null;

            // The slot within the row is i % 4, which maps to image1 through image4.
            switch (i % 4) {
                case 0:
                    imageView = (ImageView) styleLinear.findViewById(R.id.image1);
                    break;
                case 1:
                    imageView = (ImageView) styleLinear.findViewById(R.id.image2);
                    break;
                case 2:
                    imageView = (ImageView) styleLinear.findViewById(R.id.image3);
                    break;
                case 3:
                    imageView = (ImageView) styleLinear.findViewById(R.id.image4);
                    break;
            }

            if (imageView != null) {
                // The style id is stored as a string tag and parsed back when the image is tapped.
                imageView.setTag("" + style.getId());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener rebuilds the id list in style order and finds the tapped
                        // style's position by its id. If an id repeats, the last match wins; if
                        // none matches, the index stays 0.
                        int id = Integer.parseInt(v.getTag().toString());
                        ArrayList<Integer> ids = new ArrayList<Integer>();
                        int index = 0;
                        for (int i = 0; i < mStaff.getStyles().size(); i++) {
                            ShopStaff.Style s = mStaff.getStyles().get(i);
                            ids.add(s.getId());
                            if (s.getId() == id) {
                                index = i;
                            }
                        }
                        // The full id list and the tapped index are handed over, so the detail
                        // screen can move between all of this staff member's styles.
                        HairCatalogDetailFragment fragment = HairCatalogDetailFragment.newInstance(ids, index, true, false);
                        Crashlytics.log("StaffDetailFragment : style (ImageNumber " + index + " )");
                        ((FunctionActivity) mActivity).addFragment(fragment);
                    }
                });

                // The thumbnail is loaded only when its path is non-empty; unlike the staff photo,
                // its path is not trimmed.
                ImageTransformer imageTransformer = new ImageTransformer(mActivity, 0.25);
                if (style.getThumbnail() != null && !style.getThumbnail().isEmpty()) {
                    Picasso.with(mActivity).load("http://salon.example/" + style.getThumbnail()).transform(imageTransformer).into(imageView);
                }
            }
        }

        // Adds the final row, which may be only partly filled.
        stylesLinear.addView(styleLinear);
    }

    /**
     * A fresh DataHelper is made on each call, while loadDataCallBack, and the mStaff it writes,
     * are shared across calls.
     */
    private void performLoadData() {
        DataHelper dataHelper = new DataHelper(mActivity,
                loadDataCallBack);
        dataHelper.execute();
    }
}
