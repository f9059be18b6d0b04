/*
 * Shows a grid of favorite online-shop items and opens the detail screen for a tapped cell. Each
 * onResume hides the activity's first menu item, sets the toolbar title and runs the load callback
 * through DataHelper. In that callback, doWork fills three parallel arrays with fixed entries, and
 * end binds them to the grid found in the activity's view tree.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.crashlytics.android.Crashlytics;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.adapter.GridOnlineShopFavoriteAdapter;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.view.ExpandableHeightGridView;

public class OnlineShopFavoriteFragment extends BaseFragment{

    // for Adapter
    private Activity mActivity;
    /**
     * Replaced in end() by the grid from the inflated layout before it is used, so the instance
     * made in onCreate is not the one shown.
     */
    private ExpandableHeightGridView mGridView;

    // dummy
    private String[] text;
    /**
     * Parallel with text and newItem: index i of each array describes the same grid cell, so all
     * three must have the same length.
     */
    private int[] imageId;
    private boolean[] newItem;

    /**
     * @return A new instance of fragment OnlineShopFavoriteFragment.
     */
    public static OnlineShopFavoriteFragment newInstance() {
        OnlineShopFavoriteFragment fragment = new OnlineShopFavoriteFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Constructor
     */
    public OnlineShopFavoriteFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // The menu can be null before the activity has built its options menu, so it is checked
        // first; onResume repeats the same hiding.
        Menu menu = ((FunctionActivity)mActivity).menu;
        if(menu != null) {
            menu.getItem(0).setVisible(false);
        }

        mGridView = new ExpandableHeightGridView(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view =
                inflater.inflate(R.layout.fragment_online_shop_favorite, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((FunctionActivity)mActivity).getNestedScrollView();
        ((FunctionActivity)mActivity).setToolBarTitle(R.string.fragment_online_shop_favorite);
        Menu menu = ((FunctionActivity)mActivity).menu;
        if(menu != null) {
            menu.getItem(0).setVisible(false);
        }
        performLoadOnlineShopFavorite();
    }

    /**
     * start shows the progress dialog, doWork fills the arrays, and end builds the adapter and
     * click handling on the grid.
     */
    private CallBack loadOnlineShopFavoriteCallBack = new CallBack() {

        String errorCode;
        /**
         * 非同期処理前に呼び出される。
         */
        @Override
        public void start() {
            showProgressDialog();
        }

        /**
         * 非同期処理。
         */
        @Override
        public void doWork() {
            // GridViewに表示するデータ
            text = new String[]{"Sinn Purete\nクリアパウダー\n(パール/ヌード)\nパウダー(オーク)", "Sinn Purete\nクリアパウダー\n(パール/ヌード)\nパウダー(オーク)", "Sinn Purete\nクリアパウダー\n(パール/ヌード)\nパウダー(オーク)", "Sinn Purete\nクリアパウダー\n(パール/ヌード)\nパウダー(オーク)", "Sinn Purete\nクリアパウダー\n(パール/ヌード)\nパウダー(オーク)"};
            // Each array has five entries; the first three cells are flagged as new.
            newItem = new boolean[] { true, true, true, false, false };
            imageId = new int[]{R.drawable.cosmetic_01, R.drawable.cosmetic_02, R.drawable.cosmetic_03, R.drawable.cosmetic_04, R.drawable.cosmetic_05};
        }

        /**
         * 非同期処理終了時に呼び出される。
         */
        @Override
        public void end() {
            // The grid is looked up through the activity, so the lookup succeeds only once the
            // layout containing the grid is attached.
            mGridView = (ExpandableHeightGridView) mActivity.findViewById(R.id.grid);
            // setExpanded(true) is called before the adapter is set.
            mGridView.setExpanded(true);
            GridOnlineShopFavoriteAdapter adapter =new GridOnlineShopFavoriteAdapter(mActivity, R.layout.row_online_shop_favorite, text, imageId, newItem);
            mGridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // item click
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
                {
                    // The grid position is passed as the item id, so tapping the first cell opens
                    // the detail for id 0.
                    Crashlytics.log("OnlineShopFavoriteFragment : GridView(position " + position + ")");
                    ((FunctionActivity)mActivity).addFragment(OnlineShopDetailItemFragment.newInstance(position));
                }
            });
            dismissProgressDialog();
        }
    };

    /**
     * A new DataHelper runs on each resume, so the arrays and the adapter are rebuilt every time
     * the fragment comes back.
     */
    private void performLoadOnlineShopFavorite() {
        DataHelper dataHelper = new DataHelper(mActivity, loadOnlineShopFavoriteCallBack);
        dataHelper.execute();
    }
}
