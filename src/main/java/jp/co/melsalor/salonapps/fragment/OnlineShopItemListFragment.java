/*
 * Shows the online-shop items of one category, the recommended items or the favorites, picked by
 * the list type given to newInstance. The arguments carry the type and category id, and
 * onCreateView reads them and records the screen width. Each onResume with a network connection
 * hides the first toolbar menu item, resets the bar and runs the shared callback through
 * DataHelper. In that callback, doWork fetches through OnlineShopService and keeps the first
 * category in a field. end then either shows an OK dialog that pops the back stack when there are
 * no items, or sets the toolbar title and binds the items to the list.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.adapter.GridOnlineShopItemListAdapter;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.NetworkCheck;
import jp.co.melsalor.salonapps.model.OnlineShopCategory;
import jp.co.melsalor.salonapps.service.OnlineShopService;
import jp.co.melsalor.salonapps.view.ExpandableHeightListView;
import jp.co.melsalor.salonapps.view.OkDialog;

public class OnlineShopItemListFragment extends BaseFragment {
    /**
     * Chooses which OnlineShopService call doWork makes: the per-category list, the recommended
     * items or the favorites.
     */
    public enum ItemListType {
        CATEGORY,
        FAVORITE,
        RECOMMEND,
        ;
    }

    private ItemListType itemListType;
    private Activity mActivity;
    /**
     * Used only when the list type is CATEGORY; the other two calls take no id.
     */
    private int targetCategory_id;
    /**
     * Screen width in pixels, 0 until onCreateView runs; it is handed to the adapter for sizing
     * the rows.
     */
    private int displaySizeWidth = 0;

    /**
     * The "category" and "item_list_type" keys must match the ones onCreateView reads; the enum
     * travels as a Serializable.
     */
    public static OnlineShopItemListFragment newInstance(ItemListType type, int category_id) {
        OnlineShopItemListFragment fragment = new OnlineShopItemListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("category", category_id);
        bundle.putSerializable("item_list_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached here, and every later cast assumes the host is a
        // FunctionActivity.
        mActivity = getActivity();
        // ツールバーの先頭メニューを非表示にする
        Menu menu = ((FunctionActivity) mActivity).menu;
        // The menu can still be null if the activity has not built it yet, so hiding is skipped
        // then.
        if (menu != null) {
            menu.getItem(0).setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_online_shop_list_item, container, false);
        // Arguments are read here, so both values are set before onResume starts the load that
        // uses them.
        targetCategory_id = getArguments().getInt("category");
        itemListType = (ItemListType) getArguments().get("item_list_type");

        Display display = mActivity.getWindowManager()
            .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Only the width is kept; for example, a 1080-pixel-wide display passes 1080 to the
        // adapter.
        displaySizeWidth = size.x;
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no connection nothing is loaded and no message is shown, so the screen keeps
        // whatever it had.
        if (NetworkCheck.isNetworkConnected(mActivity)) {
            Menu menu = ((FunctionActivity) mActivity).menu;
            if (menu != null) {
                menu.getItem(0).setVisible(false);
            }

            ((FunctionActivity) mActivity).resetBarPosition();

            // This runs on every resume, so coming back to the fragment fetches the list again.
            performLoadOnlineShopItemList();
        }
    }

    /**
     * One callback instance serves every load, so its category field keeps the last result until
     * doWork overwrites it.
     */
    private CallBack loadOnlineShopItemListCallBack = new CallBack() {
        private OnlineShopCategory category = null;

        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            OnlineShopService service = new OnlineShopService(mActivity);

            switch (itemListType) {
                case CATEGORY:
                    category = service.getOnlineShopList(targetCategory_id).getFirstCategory();
                    break;
                case RECOMMEND:
                    category = service.getRecommendItem().getFirstCategory();
                    break;
                case FAVORITE:
                    category = service.getFavorite().getFirstCategory();
                    break;
            }
        }

        @Override
        public void end() {
            // A null category and an empty item list both lead here, and the favorite no-item
            // texts are used whatever the list type is.
            if (category == null || category.getItems().size() <= 0) {
                dismissProgressDialog();

                new OkDialog(mActivity)
                                    .setTitle(getString(R.string.fragment_online_shop_favorite_noitem_title))
                                    .setContent(mActivity.getResources().getString(R.string.fragment_online_shop_favorite_noitem))
                                    .setButton("OK", new OkDialog.OnClickListener() {
                                        @Override
                                        public void onClick() {
                                            ((FunctionActivity) mActivity).popBackStack();
                                        }
                                    })
                                    .show();
                // Returning here skips the title, the adapter set-up and the second dismiss below.
                return ;
            }
            
            // タイトルの表示
            ((FunctionActivity) mActivity).setToolBarTitle(category.getTitle());
            Crashlytics.log("OnlineShopItemListFragment : " + category.getTitle());

            // アイテム一覧表示のセットアップ
            ExpandableHeightListView itemList = (ExpandableHeightListView) mActivity.findViewById(R.id.itemList);
            GridOnlineShopItemListAdapter adapter =
                    new GridOnlineShopItemListAdapter(mActivity,
                                R.layout.row_online_shop_item,
                                category.getItems(),
                                displaySizeWidth);
            itemList.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // The progress dialog closes only after the adapter is bound.
            dismissProgressDialog();
        }
    };

    private void performLoadOnlineShopItemList() {
        DataHelper dataHelper = new DataHelper(mActivity, loadOnlineShopItemListCallBack);
        dataHelper.execute();
    }
}
