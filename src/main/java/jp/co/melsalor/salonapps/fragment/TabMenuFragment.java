/*
 * Shows a salon's menu categories shop by shop, with a spinner to choose the shop and a list of
 * that shop's categories. On each resume where the host's content type is "4", a DataHelper runs
 * loadMenuCallBack. Its doWork posts the request and parses the JSON into shopMenuList, and its
 * end fills the spinner from that list and picks which shop to show. updateCategory then binds the
 * chosen shop's categories to the list, and a tap on a category hands it to MainActivity.
 * shopMenuList, registeredShop, registeredPosition and oldPosition are shared state between the
 * callback and the listeners.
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
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.MainActivity;
import jp.co.melsalor.salonapps.adapter.MenuTopListAdapter;
import jp.co.melsalor.salonapps.adapter.ShopSpinnerAdapter;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.model.Category;
import jp.co.melsalor.salonapps.model.Menus;
import jp.co.melsalor.salonapps.model.ShopMenu;
import jp.co.melsalor.salonapps.view.ExpandableHeightListView;
import jp.co.melsalor.salonapps.view.OkDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * サロンメニューtabFragment
 *
 */
public class TabMenuFragment extends BaseFragment {
    /**
     * Set in onCreate and cast to MainActivity in several places, so the fragment only works when
     * hosted by MainActivity.
     */
    private Activity mActivity;
    private LayoutInflater mInflater;
    private ExpandableHeightListView mListView;
    /**
     * Null until a response with error_code "200" is parsed, and replaced by each such response;
     * its indexes line up with the spinner positions because the spinner adapter is built from it
     * in order.
     */
    private List<ShopMenu> shopMenuList;
    private Spinner mSpinner;

    private View shopNameMask;
    private View shopNameMask2;
    /**
     * Shop id read from "member_shop", whereas registeredPosition is that shop's index in
     * shopMenuList.
     */
    private int registeredShop;
    private int registeredPosition;
    /**
     * Index of the shop to restore after a reload, or -1 when none has been kept yet.
     */
    private int oldPosition = -1;
    private TextView menu_no_data;

    /**
     * レイアウト種別とメニューデータ情報を渡してTabMenuFragmentを生成する
     * @param layoutType  レイアウト種別
     * @param shopMenus 各店舗のメニューデータ情報
     * @return　TabMenuFragment
     */
    public static TabMenuFragment newInstance(String layoutType, ArrayList<ShopMenu> shopMenus) {
        // The arguments are stored under "layout_type" and "menu_shop_list"; the menu shown is
        // always fetched again in onResume.
        TabMenuFragment fragment = new TabMenuFragment();
        Bundle args = new Bundle();
        args.putString("layout_type", layoutType);
        args.putParcelableArrayList("menu_shop_list", shopMenus);
        fragment.setArguments(args);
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
        mInflater = inflater;

        Log.d("LOGLOG", "Menu create");
        // Inflated with a null parent, so the root layout's own layout parameters are not applied.
        View view = mInflater.inflate(R.layout.fragment_menu_salon, null);

        mListView = (ExpandableHeightListView) view.findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Crashlytics.log("TabMenuFragment : mListView (position " + position + ")");
                // The shop comes from the spinner and the category from the tapped row, so both
                // indexes must refer to the same loaded shopMenuList.
                int spinnerPosition = mSpinner.getSelectedItemPosition();
                oldPosition = spinnerPosition;
                ShopMenu shopMenu = shopMenuList.get(spinnerPosition);
                Category category = shopMenu.getCategoryList().get(position);
                ((MainActivity) mActivity).changeActivity("23", category);
            }
        });

        mSpinner = (Spinner) view.findViewById(R.id.shopSpinner);
        menu_no_data = (TextView) view.findViewById(R.id.menu_no_data);


        shopNameMask = view.findViewById(R.id.shopNameMask);
        shopNameMask2 = view.findViewById(R.id.shopNameMask2);
        // A view with a click listener is clickable and consumes the tap, so touches on the mask
        // do not reach the views under it.
        shopNameMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // マスク上のタップを無視する
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        String contentType = ((MainActivity) mActivity).getCurrentContentType();
        Log.d("LOGLOG", "Menu Resume " + contentType);

        // The menu is fetched again on every such resume, not only on the first one.
        if ("4".equals(contentType)) {
            Log.d("LOGLOG", "Menu performLoadData " + contentType);
            performLoadMenu();
        }
    }

    /**
     * メニューdata情報取得後、部門メニューにUIを反映する
     * @param position 被選択されたアイテムの位置
     */
    private void updateCategory(int position) {
        ((MainActivity) mActivity).resetBarPosition();

        // An out-of-range position is ignored, leaving the current adapter in place; with an empty
        // shop list, position 0 therefore changes nothing.
        if (position < shopMenuList.size()) {
            ShopMenu shopMenu = shopMenuList.get(position);
            List<Category> categoryList = shopMenu.getCategoryList();
            if (categoryList != null) {
                MenuTopListAdapter mTopListAdapter = new MenuTopListAdapter(mActivity, categoryList);
                mListView.setAdapter(mTopListAdapter);
            } else {
                // A shop without categories clears the list rather than showing the previous
                // shop's categories.
                mListView.setAdapter(null);
            }
        }
    }

    /**
     * メニューdata読み込み関数
     */
    private void performLoadMenu() {
        DataHelper loadMenuTask = new DataHelper(mActivity, loadMenuCallBack);
        loadMenuTask.execute();
    }

    /**
     * メニューdata情報取得のCallBack
     */
    private CallBack loadMenuCallBack = new CallBack() {

        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            // The device's Android ID is sent as device_id together with the app id from
            // resources.
            String android_id = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method", "post"));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            nameValuePairs.add(new BasicNameValuePair("device_id", android_id));
            nameValuePairs.add(new BasicNameValuePair("limit", "10"));

            Log.d("request", "GET_LIST_MENU : " + nameValuePairs.toString());
            String result = HttpHelper.getData("https://api.example/index.php/services/menu/getListMenu", nameValuePairs);
            Log.d("response", "GET_LIST_MENU : " + result);

            // On a null result or any error_code other than "200", shopMenuList keeps its previous
            // value, which is null on the first load and makes end() show the error dialog.
            if (result != null) {
                try {
                    JSONObject root = new JSONObject(result);

                    // getString throws JSONException when the key is missing, and that exception
                    // is caught below.
                    String error_code = root.getString("error_code");

                    if (error_code != null && error_code.equals("200")) {
                        Gson gson = new Gson();

                        // The new list is assigned before parsing, so a JSONException partway
                        // through leaves only the shops parsed so far for end() to show.
                        shopMenuList = new ArrayList<ShopMenu>();

                        JSONObject data = root.getJSONObject("data");
                        registeredShop = data.getInt("member_shop");
                        JSONArray menu_base = data.getJSONArray("menu");
                        for (int i = 0; i < menu_base.length(); i++) {
                            JSONObject base = menu_base.getJSONObject(i);

                            ShopMenu shopMenu = new ShopMenu();
                            shopMenu.setId(base.getInt("shop_id"));
                            shopMenu.setShopName(base.getString("shop_name"));

                            List<Category> categoryList = new ArrayList<Category>();
                            JSONArray array = base.getJSONArray("menu_data");
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject o = array.getJSONObject(j);

                                Category category = new Category();
                                category.setTitle(o.getString("category"));
                                category.setSubTitle(o.getString("sub_title"));
                                category.setTopImageUrl(o.getString("image"));
                                category.setThumbnailUrl(o.getString("thumbnail"));

                                // TypeToken keeps the generic element type, so Gson builds Menus
                                // objects rather than untyped maps.
                                List<Menus> menusList = gson.fromJson(o.getJSONArray("menu").toString(), new TypeToken<ArrayList<Menus>>() {
                                }.getType());
                                category.setMenusItem(menusList);

                                categoryList.add(category);
                            }
                            shopMenu.setCategoryList(categoryList);

                            shopMenuList.add(shopMenu);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void end() {
            List<String> shopNameList = new ArrayList<String>();

            // Non-null here means at least one successful response has been parsed, possibly an
            // earlier one.
            if (shopMenuList != null) {
                for (ShopMenu shopMenu : shopMenuList) {
                    shopNameList.add(shopMenu.getShopName());
                }

                ShopSpinnerAdapter spinnerAdapter = new ShopSpinnerAdapter(mActivity, shopNameList);
                mSpinner.setAdapter(spinnerAdapter);
                mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Crashlytics.log("TabMenuFragment : Spinner ( position " + position+")");
                        updateCategory(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // Finds the member's shop by id: for shop ids 5, 8 and 12 with member_shop 8,
                // registeredPosition becomes 1. If no id matches, registeredPosition keeps its
                // previous value, starting at 0.
                for (int i = 0; i < shopMenuList.size(); i++) {
                    ShopMenu shopMenu = shopMenuList.get(i);
                    if (shopMenu.getId() == registeredShop) {
                        registeredPosition = i;
                        break;
                    }
                }

                // oldPosition stays -1 until either a list item is tapped or the first load
                // finishes, so later reloads keep the shop the user last viewed instead of jumping
                // back to the member's shop, unless the reload no longer has that shop.
                if (oldPosition != -1 && oldPosition < shopMenuList.size()) {
                    mSpinner.setSelection(oldPosition);
                    updateCategory(oldPosition);
                } else {
                    // Example: if shop 2 was last viewed and the reload returns only two shops,
                    // then 2 < 2 fails and the member's shop is shown and remembered instead.
                    oldPosition = registeredPosition;
                    mSpinner.setSelection(registeredPosition);
                    updateCategory(registeredPosition);
                }

                // With two or more shops both masks are hidden so the spinner can be used; with
                // exactly one shop the masks stay visible and the spinner is disabled; with none,
                // the no-data text is shown.
                if (shopNameList.size() >= 2) {
                    shopNameMask.setVisibility(View.GONE);
                    shopNameMask2.setVisibility(View.GONE);
                    menu_no_data.setVisibility(View.GONE);
                } else if(shopNameList.size() == 1) {
                    mSpinner.setEnabled(false);
                    menu_no_data.setVisibility(View.GONE);
                } else {
                    menu_no_data.setVisibility(View.VISIBLE);
                }
            } else {
                OkDialog dialog = new OkDialog(mActivity);
                dialog.setTitle("Error")
                        .setContent(mActivity.getResources().getString(R.string.network_timeout))
                        .setButton("OK", null)
                        .show();
                menu_no_data.setVisibility(View.VISIBLE);
            }
            // Reached on both branches, so the progress shown in start() is closed after both
            // success and failure.
            dismissProgressDialog();
        }
    };
}
