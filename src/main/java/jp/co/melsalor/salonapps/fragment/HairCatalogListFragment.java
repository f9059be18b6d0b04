/*
 * Shows hair-style images in three columns, filled from one of three sources: a category that
 * carries its own hairs, a plain list of hairs, or a tag whose hairs are loaded from the server.
 * Each newInstance variant stores exactly one of the three arguments and nulls the other two.
 * onCreateView reads them back, picks the header, and builds the images at once unless a tag was
 * given. For a tag, onResume starts a load whose callback replaces mCategory with the server
 * result and then builds the images. Tapping an image opens a detail fragment, and the ladies,
 * mens and favorite buttons store a type in the host activity and remove this fragment.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.NestedScrollView;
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

public class HairCatalogListFragment extends BaseFragment
{
    // ==========================================================================
    // Fields
    // ==========================================================================

    private Activity mActivity;

    /**
     * Faded and shifted by the scroll listener set in onResume, so it must be assigned before any
     * scrolling happens.
     */
    private View header;

    /**
     * The three image columns: the item at index i goes into column i % 3.
     */
    private LinearLayout contentsBase1;
    private LinearLayout contentsBase2;
    private LinearLayout contentsBase3;

    private ImageView headerImage;

    private LinearLayout headerMasking;
    private TextView categoryTitle;
    private TextView categorySubTitle;

    private ImageView ladiesButton;
    private ImageView mensButton;
    private ImageView favoriteButton;

    private TextView tagTitle;

    /**
     * Whichever newInstance was used, only one of these three starts non-null; for a tag fragment,
     * the tag load later fills mCategory.
     */
    private HairCatalog.Category mCategory;
    private List<HairCatalog.Hair> mHairList;
    private HairCatalog.Tag mTag;

    // ==========================================================================
    // Constructors
    // ==========================================================================

    public HairCatalogListFragment()
    {
    }

    /**
     * Category source: its hairs are shown, and its header image and titles fill the header.
     */
    public static HairCatalogListFragment newInstance(HairCatalog.Category category)
    {
        HairCatalogListFragment fragment = new HairCatalogListFragment();
        Bundle args = new Bundle();
        args.putParcelable("category", category);
        args.putParcelableArrayList("hair", null);
        args.putParcelable("tag", null);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Plain hair-list source: shows a fixed header image and no titles.
     */
    public static HairCatalogListFragment newInstance(ArrayList<HairCatalog.Hair> hairList)
    {
        HairCatalogListFragment fragment = new HairCatalogListFragment();
        Bundle args = new Bundle();
        args.putParcelable("category", null);
        args.putParcelableArrayList("hair", hairList);
        args.putParcelable("tag", null);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tag source: images are not built here but after the tag load run from onResume.
     */
    public static HairCatalogListFragment newInstance(HairCatalog.Tag tag)
    {
        HairCatalogListFragment fragment = new HairCatalogListFragment();
        Bundle args = new Bundle();
        args.putParcelable("category", null);
        args.putParcelableArrayList("hair", null);
        args.putParcelable("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    // ==========================================================================
    // Public methods
    // ==========================================================================

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    @SuppressWarnings("ResourceType")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_hair_catalog_list, container, false);

        // The cast requires the host activity to be a FunctionActivity; the value decides which
        // selector button is shown as current.
        int type = ((FunctionActivity)mActivity).getHairCatalogType();

        mCategory = getArguments().getParcelable("category");
        mHairList = getArguments().getParcelableArrayList("hair");
        mTag = getArguments().getParcelable("tag");

        header = view.findViewById(R.id.header);

        contentsBase1 = (LinearLayout)view.findViewById(R.id.contentsBase1);
        contentsBase2 = (LinearLayout)view.findViewById(R.id.contentsBase2);
        contentsBase3 = (LinearLayout)view.findViewById(R.id.contentsBase3);

        headerMasking = (LinearLayout)view.findViewById(R.id.headerMasking);

        ladiesButton = (ImageView)view.findViewById(R.id.ladiesButton);
        mensButton = (ImageView)view.findViewById(R.id.mensButton);
        favoriteButton = (ImageView)view.findViewById(R.id.favoriteButton);

        ladiesButton.setOnClickListener(categorySelectListener);
        mensButton.setOnClickListener(categorySelectListener);
        favoriteButton.setOnClickListener(categorySelectListener);

        // All three buttons are first reset to light and enabled, so only the current type's
        // button ends up dark and unclickable; a type outside 1–3 leaves all three enabled.
        ladiesButton.setImageResource(R.drawable.btn_ladies_light);
        ladiesButton.setEnabled(true);
        mensButton.setImageResource(R.drawable.btn_mens_light);
        mensButton.setEnabled(true);
        favoriteButton.setImageResource(R.drawable.btn_favorit_white);
        favoriteButton.setEnabled(true);

        // 1: ladies, 2: mens, 3: favorite
        if (type == 1)
        {
            ladiesButton.setImageResource(R.drawable.btn_ladies_dark);
            ladiesButton.setEnabled(false);
        }
        else if (type == 2)
        {
            mensButton.setImageResource(R.drawable.btn_mens_dark);
            mensButton.setEnabled(false);
        }
        else if (type == 3)
        {
            favoriteButton.setImageResource(R.drawable.btn_favorit_dark);
            favoriteButton.setEnabled(false);
        }

        headerImage = (ImageView)view.findViewById(R.id.headerImage);
        // A resId of 0 means the header comes from the category. Any non-zero value selects a
        // fixed drawable, and the tag check runs second, so a tag overrides a hair list.
        int resId = 0;
        if(mHairList != null) {
            resId = R.drawable.cate_newstyle_w;
        }
        if(mTag != null){
            resId = R.drawable.hair_catalog_tag_header;

            tagTitle = (TextView) view.findViewById(R.id.tagTitle);
            tagTitle.setText(mTag.getTitle());
        }
        // This branch reads mCategory, so it relies on the category variant of newInstance, the
        // only one that leaves both the list and the tag null.
        if (resId == 0)
        {
            // The remote header is loaded only when the category names one, but the mask and the
            // titles are shown either way.
            if(mCategory.getCategory().getHeader_image() != null)
                Picasso.with(mActivity).load("http://salon-api.example/" + mCategory.getCategory().getHeader_image()).into(headerImage);
            headerMasking.setVisibility(View.VISIBLE);

            categoryTitle = (TextView)view.findViewById(R.id.categoryTitle);
            categorySubTitle = (TextView)view.findViewById(R.id.categorySubTitle);

            categoryTitle.setText(mCategory.getCategory().getTitle());
            categorySubTitle.setText(mCategory.getCategory().getTitle_Furigana());
        }
        else
        {
            headerMasking.setVisibility(View.GONE);

            headerImage.setImageResource(resId);
        }

        // A tag fragment has no hairs yet; its images are built when the tag load ends.
        if (mTag == null)
            setUpImages();
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Set on every resume so the shared scroll view of the activity drives this fragment's
        // header.
        NestedScrollView nestedScrollView = ((FunctionActivity)mActivity).getNestedScrollView();
        // Fade out and parallax-scroll the header as the content scrolls
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Example: with a header height of 400 and scrollY 100, alpha is 0.75 and the
                // header moves down by 50. scrollY / 2 is integer division, so 101 also gives 50.
                float alpha = Math.min(1.00f, 1.00f - (float)scrollY / header.getHeight());
                header.setAlpha(alpha);
                header.setTranslationY(scrollY / 2);
            }
        });

        ((FunctionActivity)getActivity()).resetBarPosition();
        // Runs on every resume, so the tag list is fetched again each time the fragment comes
        // back.
        if(mTag!= null){
            performLoadDataByTag();
        }

    }

    // ==========================================================================
    // Private methods
    // ==========================================================================

    private void setUpImages()
    {
        // Clearing first stops repeated calls, such as one per tag reload, from adding the images
        // twice.
        contentsBase1.removeAllViews();
        contentsBase2.removeAllViews();
        contentsBase3.removeAllViews();

        List<HairCatalog.Hair> hairList = null;
        // The hair list wins over the category when both are set; with neither, nothing is shown.
        if(mCategory != null)
            hairList = mCategory.getHairs();
        if(mHairList != null)
            hairList = mHairList;
        if(hairList == null)
            return;

        LayoutInflater inflater = LayoutInflater.from(mActivity);

        for (int i = 0; i < hairList.size(); i++)
        {
            final HairCatalog.Hair hair = hairList.get(i);
            // Items without an image, including the literal text "null", are skipped. The index i
            // still advances, so columns can be uneven.
            if (hair.getImage() == null || hair.getImage().isEmpty() || hair.getImage().equals("null"))
                continue;
            String imageUrl = "http://salon-api.example/" + hair.getImage();
            View view = inflater.inflate(R.layout.item_hair_style, null, false);
            ImageView imageView = (ImageView)view.findViewById(R.id.nonSquareContent);
            imageView.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The interval_s dimension gives each image a top gap from the one above it.
            params.setMargins(0, mActivity.getResources().getDimensionPixelSize(R.dimen.interval_s), 0, 0);

            ImageTransformer transformer = new ImageTransformer(mActivity, 1.0);
            Picasso.with(mActivity).load(imageUrl).transform(transformer).into(imageView);
            // Captured so the click handler can pass this item's index in the full list, skipped
            // items included.
            final int position = i;
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The ids are rebuilt at click time from the whole list, skipped items
                    // included. That way position indexes the same hair in hairIdList as in the
                    // source list.
                    ArrayList<Integer> hairIdList = new ArrayList<Integer>();
                    Log.d("mCategory", "mCategory:" + mCategory);
                    if(mCategory != null) {
                        for (HairCatalog.Hair h : mCategory.getHairs()) {
                            hairIdList.add(h.getId());
                        }
                    } else if(mHairList != null){
                        for(HairCatalog.Hair h : mHairList){
                            hairIdList.add(h.getId());

                        }
                    }
                    Crashlytics.log("HairCatalogListFragment : item_hair_style (position" + position + ")");
                    // The detail fragment gets every id plus the tapped index.
                    HairCatalogDetailFragment fragment = HairCatalogDetailFragment.newInstance(hairIdList, position, false, false);
                    ((FunctionActivity)mActivity).addFragment(fragment);
                }
            });

            // Example: i = 4 gives 4 % 3 = 1, so the item goes into contentsBase2, under the item
            // at i = 1.
            if (i % 3 == 0)
                contentsBase1.addView(view, params);
            else if (i % 3 == 1)
                contentsBase2.addView(view, params);
            else if (i % 3 == 2)
                contentsBase3.addView(view, params);
        }
    }

    /**
     * DataHelper runs loadDataByTagCallBack's start, doWork and end.
     */
    private void performLoadDataByTag()
    {
        DataHelper dataHelper = new DataHelper(mActivity, loadDataByTagCallBack);
        dataHelper.execute();
    }

    private CallBack loadDataByTagCallBack = new CallBack()
    {
        @Override
        public void start()
        {
            showProgressDialog();
        }

        @Override
        public void doWork()
        {
            // The device's ANDROID_ID is sent as device_id along with the app id and the tag id.
            String android_id = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("method", "post"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            params.add(new BasicNameValuePair("device_id", android_id));
            params.add(new BasicNameValuePair("tag_id", "" + mTag.getId()));

            Log.d("request", "GET_HAIR_BY_TAG : " + params.toString());
            String result = HttpHelper.getData("https://salon-api.example/index.php/services/hair/getTagList", params);
            Log.d("response", "GET_HAIR_BY_TAG : " + result);

            if(result != null)
            {
                try
                {
                    JSONObject root = new JSONObject(result);
                    String error_code = root.getString("error_code");
                    // Only a "200" code replaces mCategory. With any other code, a null result or
                    // a JSONException, it keeps its old value, which is null for a tag fragment,
                    // and setUpImages then shows nothing.
                    if ("200".equals(error_code))
                    {
                        Gson gson = new Gson();
                        JSONObject data = root.getJSONObject("data");
                        // The whole data object is mapped onto a Category, and setUpImages then
                        // takes the hairs from it.
                        mCategory = gson.fromJson(data.toString(), HairCatalog.Category.class);

                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void end()
        {
            // Builds the images from the category just loaded before the progress dialog is
            // closed.
            setUpImages();
            dismissProgressDialog();
        }
    };

    private View.OnClickListener categorySelectListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The type stays 0 if the clicked view is none of the three buttons. After it is
            // stored in the activity, the back stack is popped and this fragment is removed.
            int type = 0;
            switch (v.getId())
            {
            case R.id.ladiesButton: type = 1;break;
            case R.id.mensButton: type = 2;break;
            case R.id.favoriteButton: type = 3;break;
            }

            Crashlytics.log("HairCatalogListFragment : categorySelect(type " + type +")");

            ((FunctionActivity)mActivity).setHairCatalogType(type);
            ((FunctionActivity)mActivity).popBackStack();
            ((FunctionActivity)mActivity).removeFragment(HairCatalogListFragment.this);
        }
    };
}
