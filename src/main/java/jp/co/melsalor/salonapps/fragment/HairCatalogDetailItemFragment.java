/*
 * Shows one hair catalog entry (photo, titles, stylist, like count and tag chips). From it the
 * user can like or unlike the entry, open the stylist, open a tag's list, or step to neighbouring
 * entries through the parent HairCatalogDetailFragment. onCreateView only binds views and
 * listeners from the arguments. The content is fetched in onResume by a DataHelper running
 * loadHairDetailCallBack, whose end step fills the views and sets staffId, isLiked and fcount. The
 * heart then runs the send or remove favorite callback based on isLiked. Each of those changes the
 * fields and the count label only when the server answers error code "200".
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Layout;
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

import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.common.ImageTransformer;
import jp.co.melsalor.salonapps.model.HairCatalog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HairCatalogDetailItemFragment extends BaseFragment {

    private Activity mActivity;
    /**
     * Entry id, sent as hair_id in the load, like and unlike requests alike.
     */
    private int hairId;

    private TextView jTitle;
    private TextView eTitle;
    private TextView staffName;
    private TextView staffPost;
    private ImageView staffImage;
    private ImageView imageView;
    private ImageView heartImage;
    private TextView likeCount;
    private View staffBase;
    private View backArrow;
    private View nextArrow;

    /**
     * Used only to decide which arrows are visible; the actual navigation is done by the parent's
     * own index.
     */
    private int position;

    /**
     * Stylist id from the last successful load. It is 0 until then and is passed to
     * StaffDetailFragment when the stylist area is tapped.
     */
    private int staffId;
    /**
     * Whether this device has liked the entry, as last reported or confirmed by the server. It
     * picks which request the heart sends.
     */
    private boolean isLiked;
    /**
     * Local copy of the like count, moved by one after each successful like or unlike instead of
     * being fetched again.
     */
    private int fcount;

    private LinearLayout tagBase;

    /**
     * position and itemNum only drive arrow visibility here; hairId selects what is loaded.
     */
    public static HairCatalogDetailItemFragment newInstance(int hairId, int position, int itemNum){
        HairCatalogDetailItemFragment fragment = new HairCatalogDetailItemFragment();
        Bundle args = new Bundle();
        args.putInt("hair_id", hairId);
        args.putInt("position", position);
        args.putInt("item_num", itemNum);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hair_catalog_detail_item, container, false);

        hairId = getArguments().getInt("hair_id");
        position = getArguments().getInt("position");
        int itemNum = getArguments().getInt("item_num");

        jTitle = ((TextView) view.findViewById(R.id.jTitle));
        eTitle  = ((TextView) view.findViewById(R.id.eTitle));
        staffName = ((TextView) view.findViewById(R.id.staffName));
        staffPost = ((TextView) view.findViewById(R.id.staffPost));
        staffImage = ((ImageView) view.findViewById(R.id.staffImage));
        imageView = ((ImageView) view.findViewById(R.id.image));
        heartImage = ((ImageView) view.findViewById(R.id.heartImage));
        likeCount = ((TextView) view.findViewById(R.id.likeCount));
        staffBase = view.findViewById(R.id.staffBase);
        tagBase = ((LinearLayout) view.findViewById(R.id.tagBase));


        heartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Crashlytics.log("HairCatalogDetailItemFragment : FavoriteImage");

                // isLiked changes only in a successful end step, so a failed request leaves the
                // heart ready to send the same request again.
                if(!isLiked) performSendFavorite();
                else performRemoveFavorite();
            }
        });

        backArrow = view.findViewById(R.id.back_arrow);
        nextArrow = view.findViewById(R.id.next_arrow);
        // Both arrows cast getParentFragment to HairCatalogDetailFragment, so this fragment must
        // sit in that parent's child container, as its replaceFragment arranges.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HairCatalogDetailFragment)getParentFragment()).moveToLeft();
            }
        });
        nextArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HairCatalogDetailFragment)getParentFragment()).moveToRight();
            }
        });

        // With itemNum 5, position 0 hides the back arrow and position 4 hides the next arrow;
        // with itemNum 1 both are hidden. INVISIBLE keeps their space in the layout.
        if(position == 0) {
            backArrow.setVisibility(View.INVISIBLE);
        }

        if(position == itemNum-1) {
            nextArrow.setVisibility(View.INVISIBLE);
        }

        staffBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Crashlytics.log("HairCatalogDetailItemFragment : staffBase "+staffId);

                StaffDetailFragment fragment = StaffDetailFragment.newInstance(staffId);
                ((FunctionActivity)mActivity).addFragment(fragment);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((FunctionActivity)getActivity()).resetBarPosition();

        // The entry is loaded on every resume, so coming back from the stylist or tag screen
        // refreshes the like state and count.
        performLoadHairDetail();
    }


    private void setUpTags(List<HairCatalog.Tag> tags) {
        // lay the tags out in rows, wrapping when a row exceeds the container width
        tagBase.removeAllViews();
        LinearLayout row = new LinearLayout(mActivity);

        // Half of interval_s goes on each side, so two neighbouring chips are about one interval_s
        // apart.
        int margin = getResources().getDimensionPixelSize(R.dimen.interval_s) /2;
        int pW = getResources().getDimensionPixelSize(R.dimen.interval_s);
        int pH = getResources().getDimensionPixelSize(R.dimen.interval_xs);

        float lgth = 0;

        for(HairCatalog.Tag tag : tags) {
            final TextView t = new TextView(mActivity);
            t.setText(tag.getTitle());
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p.setMargins(margin, 0, margin, 0);

            t.setPadding(pW, pH, pW, pH);
            t.setTextColor(getResources().getColor(R.color.fragment_hair_catalog_tag_text));
            t.setBackgroundResource(R.drawable.hair_catalog_tag_background);
            // The Tag object rides on the view itself, so the shared-style listener reads back the
            // right tag for whichever chip was tapped.
            t.setTag(tag);
            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HairCatalog.Tag tag = (HairCatalog.Tag)v.getTag();
                    HairCatalogListFragment f = HairCatalogListFragment.newInstance(tag);
                    ((FunctionActivity)mActivity).addFragment(f);
                }
            });

            // Full chip width is text width plus both margins plus both side paddings. For
            // example, 100 px of text with interval_s 16 gives margin 8 and pW 16, so 100 + 16 +
            // 32 = 148.
            float textLength = Layout.getDesiredWidth(t.getText(), t.getPaint());
            float selfLgth = textLength + (margin*2) + pW * 2;

            // The check uses tagBase's width at call time. If this chip would push the running
            // total past it, the filled row is attached, and a fresh row starts with this chip and
            // a zero total.
            if(lgth + selfLgth > tagBase.getWidth()) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.interval_s), 0, 0);
                tagBase.addView(row, lp);
                row = new LinearLayout(mActivity);

                lgth = 0;
            }

            row.addView(t, p);
            lgth += selfLgth;
        }

        // The last row is always attached, so an empty tag list still adds one empty row below the
        // top spacing.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.interval_s), 0, 0);
        tagBase.addView(row, lp);

    }



    private CallBack loadHairDetailCallBack = new CallBack() {

        // null means the load failed. start clears it so a result from an earlier load is never
        // applied again.
        private HairCatalog.Hair hair;

        @Override
        public void start() {
            hair = null;
            showProgressDialog();
        }

        @Override
        public void doWork() {

            // The device's ANDROID_ID identifies whose likes the server reports, together with the
            // app id and hair id.
            String device_id = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("method", "post"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("app_id", mActivity.getResources().getString(R.string.app_id)+""));
            params.add(new BasicNameValuePair("device_id",device_id));
            params.add(new BasicNameValuePair("hair_id", hairId+""));

            Log.d("request", "GET_HAIR_DETAIL : "+params.toString());

            String response = HttpHelper.getData("https://hairsalon.example/index.php/services/hair/getDetail", params);

            Log.d("response", "GET_HAIR_DETAIL : "+response);

            // hair is filled only when error_code is "200". A missing key or a bad body throws
            // JSONException, which is caught and leaves hair null.
            if(response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    String errorCode = json.getString("error_code");
                    if(errorCode!=null && errorCode.equals("200")) {
                        Gson gson = new Gson();
                        hair = gson.fromJson(json.getJSONObject("data").toString(), HairCatalog.Hair.class);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void end() {

            // On failure the views keep whatever they showed before, and only the progress dialog
            // is closed.
            if(hair == null) {
                dismissProgressDialog();
                return;
            }

            // Image paths in the response are relative and are prefixed with the image host; both
            // pictures share one transformer.
            ImageTransformer t = new ImageTransformer(mActivity, 1.0);

            if(hair.getImage()!=null && !hair.getImage().isEmpty())
                Picasso.with(mActivity).load("http://hairsalon.example/" + hair.getImage()).transform(t).into(imageView);

            // Null or empty fields are skipped, leaving the text the view already had instead of
            // blanking it.
            if(hair.getTitle()!=null && !hair.getTitle().isEmpty())
                jTitle.setText(hair.getTitle());
            if(hair.getE_title()!=null && !hair.getE_title().isEmpty())
                eTitle.setText(hair.getE_title());
            if(hair.getStylist()!=null && !hair.getStylist().isEmpty())
                staffName.setText(hair.getStylist());
            if(hair.getPost()!=null && !hair.getPost().isEmpty())
                staffPost.setText(hair.getPost());

            if(hair.getStylist_image()!=null && !hair.getStylist_image().isEmpty())
                Picasso.with(mActivity).load("http://hairsalon.example/" + hair.getStylist_image()).transform(t).into(staffImage);
            
            staffId = hair.getStylist_id();

            // A like value of 1 means liked; any other value is treated as not liked.
            if(hair.getLike() == 1) {
                isLiked = true;
                heartImage.setImageResource(R.drawable.icon_heart_black_on);
            } else {
                isLiked = false;
                heartImage.setImageResource(R.drawable.icon_heart_black);
            }

            likeCount.setText(hair.getLike_count()+"");
            fcount = hair.getLike_count();

            setUpTags(hair.getTag());

            dismissProgressDialog();
        }
    };

    private void performLoadHairDetail() {
        DataHelper helper = new DataHelper(mActivity,loadHairDetailCallBack);
        helper.execute();
    }

    private CallBack sendFavoriteCallBack = new CallBack() {

        // null until a response is parsed. "200".equals(errorCode) below is false for null, so a
        // network or parse failure changes nothing.
        private String errorCode;
        @Override
        public void start() {
            errorCode = null;
            showProgressDialog();
        }

        @Override
        public void doWork() {
            String device_id = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("method", "post"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("app_id", mActivity.getResources().getString(R.string.app_id)+""));
            params.add(new BasicNameValuePair("device_id",device_id));
            params.add(new BasicNameValuePair("hair_id", hairId+""));

            Log.d("request", "SET_HAIR_FAVORITE : "+params.toString());

            String response = HttpHelper.getData("https://hairsalon.example/index.php/services/hair/setFavorite", params);

            Log.d("response", "SET_HAIR_FAVORITE : "+response);

            if(response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    errorCode = json.getString("error_code");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void end() {
            // Only a "200" answer turns the heart on and adds one to the local count. For example,
            // 7 becomes 8 without another load.
            if("200".equals(errorCode)) {
                heartImage.setImageResource(R.drawable.icon_heart_black_on);
                isLiked = true;
                fcount++;
                likeCount.setText(fcount+"");
            }

            dismissProgressDialog();
        }
    };

    private void performSendFavorite() {
        DataHelper helper = new DataHelper(mActivity, sendFavoriteCallBack);
        helper.execute();
    }

    private CallBack removeFavoriteCallBack = new CallBack() {

        private String errorCode;

        @Override
        public void start() {
            errorCode = null;
            showProgressDialog();
        }

        @Override
        public void doWork() {
            String device_id = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("method", "post"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("app_id", mActivity.getResources().getString(R.string.app_id)+""));
            params.add(new BasicNameValuePair("device_id",device_id));
            params.add(new BasicNameValuePair("hair_id", hairId+""));

            Log.d("request", "UNSET_HAIR_FAVORITE : "+params.toString());

            String response = HttpHelper.getData("https://hairsalon.example/index.php/services/hair/delFavorite", params);

            Log.d("response", "UNSET_HAIR_FAVORITE : "+response);

            if(response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    errorCode = json.getString("error_code");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void end() {
            // Only a "200" answer turns the heart off and takes one off the local count. For
            // example, 8 becomes 7.
            if("200".equals(errorCode)) {
                heartImage.setImageResource(R.drawable.icon_heart_black);
                isLiked = false;
                fcount--;
                likeCount.setText(fcount+"");
            }

            dismissProgressDialog();
        }
    };

    private void performRemoveFavorite() {
        DataHelper helper = new DataHelper(mActivity, removeFavoriteCallBack);
        helper.execute();
    }

}
