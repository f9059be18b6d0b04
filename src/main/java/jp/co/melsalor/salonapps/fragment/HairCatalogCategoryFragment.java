/*
 * Shows a salon hair catalog with three tabs: ladies categories, mens categories and the device's
 * favorite styles. onResume restores the selected tab from the hosting FunctionActivity, redraws
 * from whatever catalog is already held, and then starts a fresh load through DataHelper with
 * loadHairCatalogCallBack. doWork() fills the shared catalog field from the JSON response, and
 * end() reveals either the catalog or a no-data view before redrawing. updateUI() is the single
 * redraw entry point: it styles the tab buttons from currentType and rebuilds either the category
 * and new-style grids or the favorites grid. Tapping an item pushes a list or detail fragment
 * through FunctionActivity.addFragment.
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
import com.google.gson.JsonSyntaxException;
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
import jp.co.melsalor.salonapps.model.HairCatalog;
import jp.co.melsalor.salonapps.view.OkDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ヘアカタログ画面
 */
public class HairCatalogCategoryFragment extends BaseFragment {
    /**
     * Captured in onCreate and cast to FunctionActivity wherever it is used, so hosting this
     * fragment in any other activity fails with a ClassCastException on the first resume or tap.
     */
    private Activity mActivity;

    /**
     * Only end() toggles this pair; after each load exactly one of catalogBase and noData is
     * visible.
     */
    private View catalogBase;
    private View noData;

    private ImageView ladiesButton;
    private ImageView mensButton;
    private ImageView favoriteButton;

    private View ladiesCategory;
    private View mensCategory;

    private View newStyleBase;

    /**
     * Three columns of the new-style grid; setNewStyle places item i in column i % 3.
     */
    private LinearLayout contentsBase1;
    private LinearLayout contentsBase2;
    private LinearLayout contentsBase3;

    /**
     * Two columns per gender for the category tiles; even indices go to the first base and odd
     * indices to the second.
     */
    private LinearLayout ladiesCategoryBase1;
    private LinearLayout ladiesCategoryBase2;
    private LinearLayout mensCategoryBase1;
    private LinearLayout mensCategoryBase2;

    private View categoryBase;
    private View favoriteBase;

    /**
     * Three columns of the favorites grid, filled by index modulo 3 like the new-style grid.
     */
    private LinearLayout favoriteContentsBase1;
    private LinearLayout favoriteContentsBase2;
    private LinearLayout favoriteContentsBase3;

    private View favoriteheader;

    /**
     * Selected tab (1, 2 or 3); every change is written back to FunctionActivity, and onResume
     * reads it from there again.
     */
    private int currentType;
    /**
     * Null until a load returns error_code "200"; each such load replaces it with a new object,
     * and only the parts present in the response are set on it.
     */
    private HairCatalog catalog;
    /**
     * The new-style list rendered most recently by setNewStyle; the "more" button and the
     * new-style tiles read it when tapped.
     */
    private List<HairCatalog.Hair> newStyles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so callbacks that run after the view is built can reach resources and the host
        // activity.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hair_catalog_category, container, false);
        catalogBase = view.findViewById(R.id.catalogBase);
        noData = view.findViewById(R.id.noData);
        ladiesButton = (ImageView) view.findViewById(R.id.ladiesButton);
        mensButton = (ImageView) view.findViewById(R.id.mensButton);
        favoriteButton = (ImageView) view.findViewById(R.id.favoriteButton);
        // The three tab buttons share one listener, which tells them apart by view id.
        ladiesButton.setOnClickListener(categorySelectListener);
        mensButton.setOnClickListener(categorySelectListener);
        favoriteButton.setOnClickListener(categorySelectListener);

        ladiesCategory = view.findViewById(R.id.ladiesCategory);
        mensCategory = view.findViewById(R.id.mensCategory);
        favoriteheader = view.findViewById(R.id.favoriteheader);

        newStyleBase = view.findViewById(R.id.newStyleBase);
        contentsBase1 = (LinearLayout) view.findViewById(R.id.contentsBase1);
        contentsBase2 = (LinearLayout) view.findViewById(R.id.contentsBase2);
        contentsBase3 = (LinearLayout) view.findViewById(R.id.contentsBase3);

        ladiesCategoryBase1 = (LinearLayout) view.findViewById(R.id.ladiesCategoryBase1);
        ladiesCategoryBase2 = (LinearLayout) view.findViewById(R.id.ladiesCategoryBase2);
        mensCategoryBase1 = (LinearLayout) view.findViewById(R.id.mensCategoryBase1);
        mensCategoryBase2 = (LinearLayout) view.findViewById(R.id.mensCategoryBase2);

        contentsBase1 = (LinearLayout) view.findViewById(R.id.contentsBase1);
        contentsBase2 = (LinearLayout) view.findViewById(R.id.contentsBase2);
        contentsBase3 = (LinearLayout) view.findViewById(R.id.contentsBase3);

        categoryBase = view.findViewById(R.id.categoryBase);
        favoriteBase = view.findViewById(R.id.favoriteBase);

        favoriteContentsBase1 = (LinearLayout) view.findViewById(R.id.favoriteContentsBase1);
        favoriteContentsBase2 = (LinearLayout) view.findViewById(R.id.favoriteContentsBase2);
        favoriteContentsBase3 = (LinearLayout) view.findViewById(R.id.favoriteContentsBase3);

        // Passes the full new-style list, not only the first nine shown, to the list fragment;
        // before any new styles have been rendered newStyles is null and the tap does nothing.
        view.findViewById(R.id.newStyleMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newStyles != null) {
                    Crashlytics.log("HairCatalogCategoryFragment : newStyleMore");
                    ((FunctionActivity) mActivity).addFragment(HairCatalogListFragment.newInstance((ArrayList<HairCatalog.Hair>) newStyles));
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A stored type of 0 is treated as "not chosen yet", so it becomes ladies (1) and is saved
        // back to the activity.
        currentType = ((FunctionActivity) mActivity).getHairCatalogType();

        if(currentType==0) {
            currentType = 1;
            ((FunctionActivity) mActivity).setHairCatalogType(currentType);
        }
        // Redraws from the catalog the fragment already holds; on first display that is null, so
        // only the buttons change and every grid is left empty until the load ends.
        updateUI();
        ((FunctionActivity)getActivity()).resetBarPosition();
        // Reloads on every resume, so returning from a list or detail fragment fetches the catalog
        // again.
        performLoadHairCatalog();
    }

    // 1: ladies, 2: mens, 3: favorite
    private View.OnClickListener categorySelectListener = new View.OnClickListener() {

        public void onClick(View v) {
            // An unknown id leaves currentType unchanged, but the click is still logged and the
            // screen redrawn.
            int id = v.getId();

            switch (id) {
                case R.id.ladiesButton:
                    currentType = 1;
                    break;

                case R.id.mensButton:
                    currentType = 2;
                    break;

                case R.id.favoriteButton:
                    currentType = 3;
                    break;

                default:
                    break;
            }

            Crashlytics.log("HairCatalogCategoryFragment : categorySelect" + currentType);
            ((FunctionActivity)mActivity).setHairCatalogType(currentType);
            // Switching tabs only redraws from the cached catalog; it sends no request.
            updateUI();
        }
    };

    /**
     * Resets all three buttons to their light, enabled state and then darkens and disables the
     * selected one so it cannot be tapped again. For example, with currentType 2 the mens button
     * turns dark and disabled, mensCategory is shown, ladiesCategory is hidden, categoryBase is
     * shown and favoriteBase is hidden.
     */
    private void updateUI() {

        ladiesButton.setImageResource(R.drawable.btn_ladies_light);
        ladiesButton.setEnabled(true);
        mensButton.setImageResource(R.drawable.btn_mens_light);
        mensButton.setEnabled(true);
        favoriteButton.setImageResource(R.drawable.btn_favorit_white);
        favoriteButton.setEnabled(true);

        ladiesCategory.setVisibility(View.GONE);
        mensCategory.setVisibility(View.GONE);

        if (currentType == 1) {
            ladiesButton.setImageResource(R.drawable.btn_ladies_dark);
            ladiesButton.setEnabled(false);
            ladiesCategory.setVisibility(View.VISIBLE);
        } else if (currentType == 2) {
            mensButton.setImageResource(R.drawable.btn_mens_dark);
            mensButton.setEnabled(false);
            mensCategory.setVisibility(View.VISIBLE);
        } else if(currentType == 3) {
            favoriteButton.setImageResource(R.drawable.btn_favorit_dark);
            favoriteButton.setEnabled(false);
        }

        // Any value other than 1 or 2, including 3, takes the favorites branch.
        if(currentType == 1 || currentType == 2) {
            categoryBase.setVisibility(View.VISIBLE);
            favoriteBase.setVisibility(View.GONE);
            favoriteheader.setVisibility(View.GONE);
            // New styles are drawn before the category tiles; both read the gender list chosen by
            // currentType.
            setNewStyle();
            setCategory();
        }
        else {
            categoryBase.setVisibility(View.GONE);
            favoriteBase.setVisibility(View.VISIBLE);
            setFavorite();
        }

    }

    /**
     * Clears both genders' containers first, so tiles from the previously selected gender never
     * remain; when the catalog or the selected list is null or empty, the containers stay empty.
     */
    private void setCategory(){
        ladiesCategoryBase1.removeAllViews();
        ladiesCategoryBase2.removeAllViews();
        mensCategoryBase1.removeAllViews();
        mensCategoryBase2.removeAllViews();

        if (catalog == null) {
            return;
        }
        LayoutInflater li = LayoutInflater.from(mActivity);

        if (currentType == 1) {
            if (catalog.getLadies() == null || catalog.getLadies().size() <= 0) {
                return;
            }
            for (int i = 0; i < catalog.getLadies().size(); i++) {
                HairCatalog.Category categoryItem = catalog.getLadies().get(i);

                // Inflated without a parent; the params passed to addView below supply the width
                // and the top margin instead.
                View cv = li.inflate(R.layout.item_hair_category, null, false);
                ImageView categoryButton = (ImageView) cv.findViewById(R.id.categoryButton);
                TextView categoryTitle = (TextView) cv.findViewById(R.id.categoryTitle);
                TextView categorySubTitle = (TextView) cv.findViewById(R.id.categorySubTitle);
                View masking = cv.findViewById(R.id.categoryMasking);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The interval_xs top margin separates tiles stacked in the same column.
                params.setMargins(0, mActivity.getResources().getDimensionPixelSize(R.dimen.interval_xs), 0, 0);

                ImageTransformer transformer = new ImageTransformer(mActivity, 1.0);
                // The category's image path is appended to the image base URL and loaded
                // asynchronously by Picasso through a new ImageTransformer built with 1.0.
                Picasso.with(mActivity).load("http://salon.example/" + categoryItem.getCategory().getImage()).transform(transformer).into(categoryButton);
                categoryTitle.setText(categoryItem.getCategory().getTitle());
                categorySubTitle.setText(categoryItem.getCategory().getTitle_Furigana());

                // The index is captured for the click handler, which reads catalog.getLadies()
                // again when tapped; if a later load has replaced catalog by then, pos indexes the
                // new list.
                final int pos = i;
                cv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Crashlytics.log("HairCatalogCategoryFragment : TYPE_LADIES");
                        List<HairCatalog.Category> categoryList;
                        categoryList = catalog.getLadies();
                        HairCatalog.Category category = categoryList.get(pos);

                        ((FunctionActivity) mActivity).addFragment(HairCatalogListFragment.newInstance(category));
                    }
                });

                // With five categories, indices 0, 2 and 4 go to the first column and 1 and 3 to
                // the second.
                if (i % 2 == 0) {
                    ladiesCategoryBase1.addView(cv, params);
                } else if (i % 2 == 1) {
                    ladiesCategoryBase2.addView(cv, params);
                }

            }
        } else if (currentType == 2){
            // Mirrors the ladies branch, using the mens list and the mens containers.
            if (catalog.getMens() == null || catalog.getMens().size() <= 0) {
                return;
            }
            for (int i = 0; i < catalog.getMens().size(); i++) {

                HairCatalog.Category categoryItem = catalog.getMens().get(i);

                View cv = li.inflate(R.layout.item_hair_category, null, false);
                ImageView categoryButton = (ImageView) cv.findViewById(R.id.categoryButton);
                TextView categoryTitle = (TextView) cv.findViewById(R.id.categoryTitle);
                TextView categorySubTitle = (TextView) cv.findViewById(R.id.categorySubTitle);
                View masking = cv.findViewById(R.id.categoryMasking);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, mActivity.getResources().getDimensionPixelSize(R.dimen.interval_xs), 0, 0);

                ImageTransformer transformer = new ImageTransformer(mActivity, 1.0);
                Picasso.with(mActivity).load("http://salon.example/" + categoryItem.getCategory().getImage()).transform(transformer).into(categoryButton);
                categoryTitle.setText(categoryItem.getCategory().getTitle());
                categorySubTitle.setText(categoryItem.getCategory().getTitle_Furigana());

                final int pos = i;
                cv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Crashlytics.log("HairCatalogCategoryFragment : TYPE_MENS");
                        List<HairCatalog.Category> categoryList;
                        categoryList = catalog.getMens();
                        HairCatalog.Category category = categoryList.get(pos);

                        ((FunctionActivity) mActivity).addFragment(HairCatalogListFragment.newInstance(category));
                    }
                });

                if (i % 2 == 0) {
                    mensCategoryBase1.addView(cv, params);
                } else if (i % 2 == 1) {
                    mensCategoryBase2.addView(cv, params);
                }
            }
        }
    }

    /**
     * Hides the section first, so it reappears only when the selected gender's first category
     * carries at least one new style.
     */
    private void setNewStyle() {
        contentsBase1.removeAllViews();
        contentsBase2.removeAllViews();
        contentsBase3.removeAllViews();
        newStyleBase.setVisibility(View.GONE);

        if (catalog == null) {
            return;
        }

        // Reset only after the null-catalog check; with no catalog the previous list stays in
        // place for the "more" button.
        newStyles = null;
        if (currentType == 1) {
            if (catalog.getLadies() == null || catalog.getLadies().size() <= 0) {
                return;
            }

            // New styles for a gender are taken from the first category of its list only.
            newStyles = catalog.getLadies().get(0).getNew_style();
        } else if (currentType == 2) {
            if (catalog.getMens() == null || catalog.getMens().size() <= 0) {
                return;
            }
            newStyles = catalog.getMens().get(0).getNew_style();
        }

        if (newStyles == null) {
            return;
        }

        // show at most 9 new styles
        int maxSize = 0;
        // For example, twelve new styles give maxSize 9, and four give 4.
        if (9 < newStyles.size()) {
            maxSize = 9;
        } else {
            maxSize = newStyles.size();
        }

        // The section becomes visible whenever maxSize is above zero, even if every item turns out
        // to have no image and is skipped below.
        if (maxSize > 0) {
            newStyleBase.setVisibility(View.VISIBLE);
        }

        LayoutInflater li = LayoutInflater.from(mActivity);
        for (int i = 0; i < maxSize; i++) {

            HairCatalog.Hair hair = newStyles.get(i);

            // Entries whose image is null, empty or the literal text "null" are skipped, but their
            // index still advances the column rotation: if index 1 is skipped, items 0, 2 and 3
            // land in columns one, three and one.
            if (hair.getImage() == null || hair.getImage().isEmpty() || hair.getImage().equals("null")) {
                continue;
            }

            String url = "http://salon.example/" + hair.getImage();

            View cv = li.inflate(R.layout.item_hair_style, null, false);
            ImageView squareContent = (ImageView) cv.findViewById(R.id.squareContent);
            // New styles use the square image view of item_hair_style; favorites use the
            // non-square one.
            squareContent.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, mActivity.getResources().getDimensionPixelSize(R.dimen.interval_xs), 0, 0);

            ImageTransformer transformer = new ImageTransformer(mActivity, 1.0);
            Picasso.with(mActivity).load(url).transform(transformer).into(squareContent);

            final int position = i;
            cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Crashlytics.log("HairCatalogCategoryFragment : setNewStyle (position " + position + ")");
                    Log.d("HairCatalogCategoryFragment", "HairCatalogListFragment : item_hair_style (position " + position + ")");

                    // The id list covers all of newStyles, including skipped entries and any
                    // beyond the ninth, so position, which is the unskipped original index, points
                    // at the tapped hair's id.
                    ArrayList<Integer> hairIdList = new ArrayList<Integer>();
                    for (HairCatalog.Hair hair : newStyles) {
                        hairIdList.add(hair.getId());
                    }

                    HairCatalogDetailFragment fragment = HairCatalogDetailFragment.newInstance(hairIdList, position,false, true);
                    ((FunctionActivity) mActivity).addFragment(fragment);
                }
            });

            // Column chosen by i % 3, matching the three contentsBase containers.
            if (i % 3 == 0) {
                contentsBase1.addView(cv, params);
            } else if (i % 3 == 1) {
                contentsBase2.addView(cv, params);
            } else if (i % 3 == 2) {
                contentsBase3.addView(cv, params);
            }
        }
    }

    /**
     * Unlike new styles, favorites have no count limit; the section is left empty when the catalog
     * or its favorite category is null.
     */
    private void setFavorite() {
        favoriteContentsBase1.removeAllViews();
        favoriteContentsBase2.removeAllViews();
        favoriteContentsBase3.removeAllViews();

        if (catalog == null || catalog.getFavorite() == null) {
            return;
        }

        LayoutInflater li = LayoutInflater.from(mActivity);
        for (int i = 0; i < catalog.getFavorite().getHairs().size(); i++) {
            HairCatalog.Hair hair = catalog.getFavorite().getHairs().get(i);

            if (hair.getImage() == null || hair.getImage().isEmpty() || hair.getImage().equals("null")) {
                continue;
            }

            String url = "http://salon.example/" + hair.getImage();

            View cv = li.inflate(R.layout.item_hair_style, null, false);
            // Favorites are shown in the non-square image view of the shared item layout.
            ImageView nonSquareContent = (ImageView) cv.findViewById(R.id.nonSquareContent);
            nonSquareContent.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, mActivity.getResources().getDimensionPixelSize(R.dimen.interval_xs), 0, 0);

            ImageTransformer transformer = new ImageTransformer(mActivity, 1.0);
            Picasso.with(mActivity).load(url).transform(transformer).into(nonSquareContent);


            final int position = i;
            cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the id list from the catalog's favorites at the moment of the tap;
                    // position indexes that list, not the list of views that were added.
                    ArrayList<Integer> hairIdList = new ArrayList<Integer>();
                    for (HairCatalog.Hair hair : catalog.getFavorite().getHairs()) {
                        hairIdList.add(hair.getId());
                    }
                    Crashlytics.log("HairCatalogCategoryFragment : setFavorite (position " + position + ")");
                    HairCatalogDetailFragment fragment = HairCatalogDetailFragment.newInstance(hairIdList, position, false, true);
                    ((FunctionActivity) mActivity).addFragment(fragment);
                }
            });

            // Same three-column rotation by index as the new-style grid, so skipped images leave
            // gaps in the rotation here too.
            if (i % 3 == 0) {
                favoriteContentsBase1.addView(cv, params);
            } else if (i % 3 == 1) {
                favoriteContentsBase2.addView(cv, params);
            } else if (i % 3 == 2) {
                favoriteContentsBase3.addView(cv, params);
            }
        }
    }

    /**
     * Loads the catalog off the UI thread through DataHelper. start() and end() drive the progress
     * dialog around doWork(). errorCode carries the outcome from doWork() into end(): null means
     * no parsable response arrived, "200" means success, and any other value is a server-side
     * failure. start() clears it, so each load reports its own outcome.
     */
    private CallBack loadHairCatalogCallBack = new CallBack() {
        String errorCode;

        @Override
        public void start() {
            errorCode = null;
            showProgressDialog();
        }

        @Override
        public void doWork() {

            // The request identifies the caller by the device's ANDROID_ID together with the
            // app_id string resource.
            String android_id = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method", "post"));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            nameValuePairs.add(new BasicNameValuePair("device_id", android_id));

            Log.d("request", "GET_HAIR_LIST : " + nameValuePairs.toString());
            // A null result means no response arrived; errorCode then stays null and end() shows
            // the timeout dialog.
            String responseText = HttpHelper.getData("https://salon.example/index.php/services/hair/getListNew", nameValuePairs);
            Log.d("response", "GET_HAIR_LIST : " + responseText);

            if (responseText != null) {
                try {
                    JSONObject json = new JSONObject(responseText);
                    // errorCode is assigned before message is read, so a response that has
                    // error_code but no message keeps that code while the JSONException skips the
                    // catalog parse.
                    errorCode = json.getString("error_code");
                    String message = json.getString("message");
                    Log.d("message", message);

                    if (errorCode != null && errorCode.equals("200")) {
                        Gson mGson = new Gson();

                        JSONObject jsonData = json.getJSONObject("data");
                        // The old catalog is replaced before the arrays are parsed, so a parse
                        // failure partway through leaves a partly filled catalog.
                        catalog = new HairCatalog();

                        JSONArray jsonMens = jsonData.getJSONArray("Mens");
                        // An empty array leaves that gender's list unset; setCategory and
                        // setNewStyle treat a null list and an empty one alike.
                        if (jsonMens.length() != 0) {
                            ArrayList<HairCatalog.Category> menCategoryList = mGson.fromJson(
                                    jsonMens.toString(), new TypeToken<ArrayList<HairCatalog.Category>>() {}.getType());
                            catalog.setMens(menCategoryList);
                        }

                        JSONArray jsonLadies = jsonData.getJSONArray("Ladies");
                        if (jsonLadies.length() != 0) {
                            ArrayList<HairCatalog.Category> ladiesCategoryList = mGson.fromJson(
                                    jsonLadies.toString(), new TypeToken<ArrayList<HairCatalog.Category>>() {}.getType());
                            catalog.setLadies(ladiesCategoryList);
                        }

                        // Parsed in its own try block, so a malformed favorite object throws
                        // JsonSyntaxException here without discarding the Mens and Ladies lists
                        // already set.
                        try {
                            HairCatalog.Category favorite = mGson.fromJson(
                                    jsonData.getJSONObject("favorite").toString(), HairCatalog.Category.class);
                            catalog.setFavorite(favorite);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void end() {
            // Only "200" shows the catalog and redraws; any other code, including null, shows the
            // no-data view instead.
            if ("200".equals(errorCode)) {
                catalogBase.setVisibility(View.VISIBLE);
                noData.setVisibility(View.GONE);
                updateUI();
            } else {
                catalogBase.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }

            // The dialog appears only when no usable response arrived, while server error codes
            // show the no-data view silently.
            if(errorCode == null){
                new OkDialog(mActivity).setTitle("Error").setContent(mActivity.getResources().getString(R.string.network_timeout)).setButton("OK", null).show();
            }

            // The progress dialog is dismissed last, after the views have been updated and any
            // error dialog shown.
            dismissProgressDialog();
        }
    };

    /**
     * Each call builds a new DataHelper around the same callback object, whose start() clears
     * errorCode before the request.
     */
    private void performLoadHairCatalog() {
        DataHelper dataHelper = new DataHelper(mActivity, loadHairCatalogCallBack);
        dataHelper.execute();
    }
}
