/*
 * Lists the online-shop categories that have items and sends the toolbar menu action to a
 * favorites list. onCreate and onResume make the first toolbar menu item visible. When the network
 * is connected, onResume loads the shop list through OnlineShopService in a DataHelper callback
 * and installs toolbar listeners for the favorite action and back navigation. onPause restores
 * nested scrolling on the activity's scroll view and detaches the list adapter. The favorite
 * action fetches favorites and opens a FAVORITE item list only when at least one exists; otherwise
 * it shows an OkDialog.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.adapter.OnlineShopCategoryAdapter;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.NetworkCheck;
import jp.co.melsalor.salonapps.model.OnlineShopList;
import jp.co.melsalor.salonapps.service.OnlineShopService;
import jp.co.melsalor.salonapps.view.ExpandableHeightListView;
import jp.co.melsalor.salonapps.view.OkDialog;

public class OnlineShopCategoryFragment extends BaseFragment {
    private Activity mActivity;
    private ExpandableHeightListView mCategoryListView;

    public static OnlineShopCategoryFragment newInstance() {
        OnlineShopCategoryFragment fragment = new OnlineShopCategoryFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must be a FunctionActivity, because every toolbar, menu and
        // navigation call casts to it.
        mActivity = getActivity();

        Menu menu = ((FunctionActivity) mActivity).menu;
        // The activity's menu can still be null here, so the item is shown again in onResume once
        // the menu exists.
        if (null != menu) {
            menu.getItem(0).setVisible(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_shop_category, container, false);

        mCategoryListView = (ExpandableHeightListView) view.findViewById(R.id.categoryListView);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((FunctionActivity) mActivity).setToolBarTitle(R.string.fragment_online_shop_title);
        Menu menu = ((FunctionActivity) mActivity).menu;
        if (null != menu) {
            menu.getItem(0).setVisible(true);
        }

        // When offline, nothing is loaded and the toolbar keeps whatever listeners it already had.
        if (NetworkCheck.isNetworkConnected(mActivity)) {

            performLoadOnlineShop();

            ((FunctionActivity) mActivity).mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Connectivity is checked again at click time, since it may have dropped after
                    // onResume.
                    if (NetworkCheck.isNetworkConnected(mActivity)) {
                        performMoveToFavorite();
                    }
                    return true;
                }
            });

            ((FunctionActivity) mActivity).mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkCheck.isNetworkConnected(mActivity)) {
                        ((FunctionActivity) mActivity).popBackStack();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Gives the shared scroll view back nested scrolling and no touch listener. Clearing the
        // adapter empties the list until the next onResume reload fills it.
        final NestedScrollView v = ((FunctionActivity) mActivity).getNestedScrollView();
        v.setNestedScrollingEnabled(true);
        v.setOnTouchListener(null);
        mCategoryListView.setAdapter(null);
    }

    private CallBack loadOnlineShopCallBack = new CallBack() {
        private OnlineShopList onlineShopList = null;

        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            OnlineShopService service = new OnlineShopService(mActivity);
            // The whole shop list is fetched in doWork and kept in the callback's field for end()
            // to read.
            onlineShopList = service.getOnlineShopList(0);
        }

        @Override
        public void end() {
            TextView noData = (TextView) mActivity.findViewById(R.id.noData);
            ExpandableHeightListView listView = (ExpandableHeightListView) mActivity.findViewById(R.id.categoryListView);

            // onlineShopList must be non-null. Only categories that have items reach the adapter,
            // and when there are none the noData text is shown in place of the list.
            if (onlineShopList.hasAnyItems()) {
                noData.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                OnlineShopCategoryAdapter adapter = new OnlineShopCategoryAdapter(mActivity, onlineShopList.getCategoriesHavingItems());
                mCategoryListView.setAdapter(adapter);

            } else {
                noData.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            dismissProgressDialog();
        }
    };

    private void performLoadOnlineShop() {
        DataHelper dataHelper = new DataHelper(mActivity, loadOnlineShopCallBack);
        dataHelper.execute();
    }

    private CallBack movingToFavoriteCallBack = new CallBack() {
        private OnlineShopList favorites = null;

        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            OnlineShopService service = new OnlineShopService(mActivity);
            favorites = service.getFavorite();
        }

        @Override
        public void end() {
            // The progress dialog is dismissed before navigating or showing the dialog; favorites
            // must be non-null for the check below.
            dismissProgressDialog();
            if (favorites.hasAnyItems()) {
                ((FunctionActivity) mActivity).addFragment(OnlineShopItemListFragment.newInstance(OnlineShopItemListFragment.ItemListType.FAVORITE, 0));
            } else {
                OkDialog okDialog = new OkDialog(mActivity);
                okDialog.setTitle(getString(R.string.fragment_online_shop_favorite_noitem_title));
                okDialog.setContent(mActivity.getResources().getString(R.string.fragment_online_shop_favorite_noitem));
                okDialog.setButton("OK", null);
                okDialog.show();
            }
        }
    };

    private void performMoveToFavorite() {
        DataHelper dataHelper = new DataHelper(mActivity, movingToFavoriteCallBack);
        dataHelper.execute();
    }
}
