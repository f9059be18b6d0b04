/*
 * Hosts one feature screen inside an activity, picking it from the "type" string extra of the
 * launching intent and placing the matching fragment in functionContent under a toolbar title.
 * Back navigation comes from the toolbar arrow or the hardware key. It pops the fragment back
 * stack while more than one entry remains, and otherwise finishes with a "tab_type" result for the
 * caller; the bottom tab buttons finish the same way with their own codes. A broadcast receiver is
 * registered in onResume and removed in onPause, and it switches the coupon tab to its
 * notification icon. Fragments use the public helpers to change the toolbar, scroll view, tabs and
 * menu.
 */
package jp.co.melsalor.salonapps.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.behavior.LinearLayoutBehavior;
import jp.co.melsalor.salonapps.fragment.AccessAnotherFragment;
import jp.co.melsalor.salonapps.fragment.CouponSnsFragment;
import jp.co.melsalor.salonapps.fragment.HairCatalogCategoryFragment;
import jp.co.melsalor.salonapps.fragment.ListMovieFragment;
import jp.co.melsalor.salonapps.fragment.ListNewsFragment;
import jp.co.melsalor.salonapps.fragment.ListRecommendMenuFragment;
import jp.co.melsalor.salonapps.fragment.ListStaffFragment;
import jp.co.melsalor.salonapps.fragment.MembersFragment;
import jp.co.melsalor.salonapps.fragment.MenuDetailFragment;
import jp.co.melsalor.salonapps.fragment.NewsDetailFragment;
import jp.co.melsalor.salonapps.fragment.OnlineShopCategoryFragment;
import jp.co.melsalor.salonapps.fragment.OnlineShopDetailItemFragment;
import jp.co.melsalor.salonapps.fragment.OnlineShopItemListFragment;
import jp.co.melsalor.salonapps.fragment.PointDetailFragment;
import jp.co.melsalor.salonapps.fragment.PointFragment;
import jp.co.melsalor.salonapps.fragment.RecommendMenuDetailFragment;
import jp.co.melsalor.salonapps.fragment.ReservationFragment;
import jp.co.melsalor.salonapps.fragment.SettingAgreementFragment;
import jp.co.melsalor.salonapps.fragment.SettingChangeMobileFragment;
import jp.co.melsalor.salonapps.fragment.SettingHikitugiFragment;
import jp.co.melsalor.salonapps.fragment.SettingPrivacyFragment;
import jp.co.melsalor.salonapps.fragment.StampFragment;
import jp.co.melsalor.salonapps.model.Category;
import jp.co.melsalor.salonapps.model.News;
import jp.co.melsalor.salonapps.model.OnlineShop;
import jp.co.melsalor.salonapps.model.RecommendItem;
import jp.co.melsalor.salonapps.model.RecommendMenu;
import jp.co.melsalor.salonapps.model.Shop;
import jp.co.melsalor.salonapps.model.UserInfo;

/**
 * 各機能画面を表示するアクティビティ
 */
public class FunctionActivity extends BaseActivity {
    /**
     * Content scroll view. addFragment scrolls it back to the top, fragments reach it through
     * getNestedScrollView, and changeBackground sets its background.
     */
    private NestedScrollView mNestedScrollView;
    public Toolbar mToolbar;
    /**
     * The "type" extra that selects the case in onCreate's switch; if the extra is absent,
     * switching on the null string throws NullPointerException.
     */
    private String currentContentType;
    private ImageView toolBarLogo;
    private TextView toolBarTitle;
    private TextView toolBarTitleJa;
    /**
     * Tab code sent back as "tab_type" by finishWithReturnValue. It starts as the intent's value,
     * which is returned unchanged when leaving through back, and tab clicks or performTabClick
     * overwrite it.
     */
    private String tabType;
    private LinearLayout tabBarLayout;
    /**
     * Menu saved by onCreateOptionsMenu; it stays null until then, which is why popBackStack
     * checks it before hiding its first item.
     */
    public Menu menu;
    /**
     * True only for type "11" with online_shop_type 0; onCreateOptionsMenu reads it to choose
     * between menu_online_shop and menu_main.
     */
    private Boolean onlineShopFlag;
    /**
     * Value kept for fragments through getHairCatalogType and setHairCatalogType; nothing in this
     * class reads it, and it is 0 until set.
     */
    private int hairCatalogType;
    /**
     * Receiver created anew in each onResume; onPause unregisters this same instance, so the field
     * must not be replaced between the two calls.
     */
    private BroadcastReceiver mCouponReceiver;
    /**
     * The second tab button. Clicking it returns code "3", and setCouponNotification swaps its
     * icon.
     */
    private ImageView couponTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_function);
        // Crashlytics is set up here, before the Crashlytics.log calls in the switch below.
        Fabric.with(this, new Crashlytics());

        Intent intent = getIntent();
        currentContentType = intent.getStringExtra("type");
        tabType = intent.getStringExtra("tab_type");
        // Payload whose class depends on the type. Detail cases cast it to their model class, so a
        // mismatched class throws ClassCastException, and a null payload fails when a getter is
        // called on it.
        Parcelable item = intent.getParcelableExtra("content");

        // Reset before the switch so that only case "11" can turn it on before the options menu is
        // built.
        onlineShopFlag = false;
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        mToolbar.setNavigationIcon(R.drawable.back_arrow);
        // The toolbar arrow goes through the same popBackStack logic as the hardware back key.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        toolBarLogo = (ImageView) findViewById(R.id.toolbarLogo);
        toolBarTitle = (TextView) findViewById(R.id.toolbarTitleEn);
        toolBarTitleJa = (TextView) findViewById(R.id.toolbarTitleJa);
        tabBarLayout = (LinearLayout) findViewById(R.id.tabBarLayout);
        mNestedScrollView = (NestedScrollView) findViewById(R.id.functionNestedScrollView);

        // Each tab finishes with a fixed code: tab1 "1", tab2 "3", tab3 "4", tab4 "5", tab5 "6".
        // For example, tapping tab3 sets tabType to "4", and the caller receives tab_type "4".
        findViewById(R.id.tab1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabType = "1";
                finishWithReturnValue();
            }
        });
        couponTab = (ImageView) findViewById(R.id.tab2);
        couponTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabType = "3";
                finishWithReturnValue();
            }
        });
        findViewById(R.id.tab3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabType = "4";
                finishWithReturnValue();
            }
        });
        findViewById(R.id.tab4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabType = "5";
                finishWithReturnValue();
            }
        });
        findViewById(R.id.tab5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabType = "6";
                finishWithReturnValue();
            }
        });

        // Each case logs a breadcrumb, adds one fragment as the first back stack entry and sets
        // the title. A type matching no case adds nothing and leaves the content area empty.
        switch (currentContentType) {
            case "8":
                Crashlytics.log("Function_Tab : MEMBERS_CARD");
                addFragment(new MembersFragment());
                setToolBarTitle(R.string.fragment_members_title);
                break;

            case "2":
                Crashlytics.log("Function_Tab : What's_NEW");
                addFragment(new ListNewsFragment());
                setToolBarTitle(R.string.fragment_news_title);
                break;

            case "19":
                Crashlytics.log("Function_Tab : NEWS_DETAIL");

                // Detail types such as "19" require the intent's "content" parcelable to be of the
                // cast class.
                News news = (News) item;
                addFragment(NewsDetailFragment.newInstance(news));
                setToolBarTitle(R.string.fragment_news_title);
                break;

            case "10":
                Crashlytics.log("Function_Tab : STAMP");
                addFragment(new StampFragment());
                setToolBarTitle(R.string.fragment_stamp_title);
                break;

            case "7":
                Crashlytics.log("Function_Tab : HAIR_CATALOG");
                addFragment(new HairCatalogCategoryFragment());
                setToolBarTitle(R.string.fragment_hair_catalog_title);
                break;

            case "13":
                Crashlytics.log("Function_Tab : MOVIE_CHANNEL");
                addFragment(new ListMovieFragment());
                setToolBarTitle(R.string.fragment_movie_title);
                break;

            case "9":
                Crashlytics.log("Function_Tab : RESERVE");
                addFragment(new ReservationFragment());
                setToolBarTitle(R.string.fragment_reservation_title);
                break;

            case "14":
                Crashlytics.log("Function_Tab : STAFF");
                addFragment(new ListStaffFragment());
                setToolBarTitle(R.string.fragment_staff_title);
                break;

            case "17":
                Crashlytics.log("Function_Tab : RECOMMEND_MENU");
                addFragment(new ListRecommendMenuFragment());
                setToolBarTitle(R.string.fragment_recommend_menu_title);
                break;

            case "18":
                Crashlytics.log("Function_Tab : RECOMMEND_MENU_DETAIL");

                RecommendMenu recommendMenuItem = (RecommendMenu) item;
                addFragment(RecommendMenuDetailFragment.newInstance(recommendMenuItem));
                setToolBarTitle(R.string.fragment_recommend_menu_title);
                break;

            case "31":
                Crashlytics.log("Function_Tab : RECOMMEND_ITEM_LIST");
                // The recommended item list reuses the online shop item list fragment with
                // ItemListType.RECOMMEND and a second argument of 0.
                addFragment(OnlineShopItemListFragment.newInstance(OnlineShopItemListFragment.ItemListType.RECOMMEND, 0));
                setToolBarTitle(R.string.fragment_recommend_item_title);
                break;

            case "32":
                Crashlytics.log("Function_Tab : RECOMMEND_ITEM_DETAIL");
                RecommendItem recommendItemItem = (RecommendItem) item;
                // Only the id of the recommended item is passed, so the detail fragment receives
                // no other field of it.
                addFragment(OnlineShopDetailItemFragment.newInstance(recommendItemItem.getId()));
                setToolBarTitle(R.string.fragment_recommend_item_title);
                break;

            case "11":
                Crashlytics.log("Function_Tab : ONLINE_SHOP");

                OnlineShop onlineShop = (OnlineShop) item;
                // When online_shop_type is not 0, this case adds no fragment and sets no title.
                if (onlineShop.getOnline_shop_type() == 0) {
                    addFragment(new OnlineShopCategoryFragment());
                    setToolBarTitle(R.string.fragment_online_shop_title);
                    // Installing the toolbar as the action bar makes the options menu appear, and
                    // setTitle("") keeps the default title from showing beside the custom title
                    // views.
                    setSupportActionBar(mToolbar);
                    setTitle("");
                    onlineShopFlag = true;
                }
                break;

            case "20":
                Crashlytics.log("Function_Tab : COUPON_SNS_FACEBOOK");
                addFragment(CouponSnsFragment.newInstance(CouponSnsFragment.TYPE_FACEBOOK));
                setToolBarTitle(R.string.fragment_coupon_title);
                break;

            case "21":
                Crashlytics.log("Function_Tab : COUPON_SNS_TWITTER");
                addFragment(CouponSnsFragment.newInstance(CouponSnsFragment.TYPE_TWITTER));
                setToolBarTitle(R.string.fragment_coupon_title);
                break;

            case "22":
                Crashlytics.log("Function_Tab : COUPON_SNS_LINE");
                addFragment(CouponSnsFragment.newInstance(CouponSnsFragment.TYPE_LINE));
                setToolBarTitle(R.string.fragment_coupon_title);
                break;

            case "23":
                Crashlytics.log("Function_Tab : MENU_DETAIL");

                Category menuItem = (Category) item;
                addFragment(MenuDetailFragment.newInstance(menuItem));
                setToolBarTitle(R.string.fragment_menu_title);
                break;

            case "12":
                Crashlytics.log("Function_Tab : POINT");
                addFragment(new PointFragment());
                setToolBarTitle(R.string.fragment_point_title);
                // The point screen also installs the action bar, so menu_main's first item can be
                // shown once PointDetailFragment is visible.
                setSupportActionBar(mToolbar);
                setTitle("");

                break;

            case "24":
                Crashlytics.log("Function_Tab : SHOP_DETAIL");

                Shop shop = (Shop) item;
                addFragment(AccessAnotherFragment.newInstance(shop.getId()));
                setToolBarTitle(R.string.fragment_access_title);

                break;

            case "27":
                Crashlytics.log("Function_Tab : SETTING_PRIVACY");

                UserInfo.Privacy privacy = (UserInfo.Privacy) item;
                addFragment(SettingPrivacyFragment.newInstance(privacy.getDetails()));
                setToolBarTitle(R.string.fragment_setting_title);
                break;

            case "26":
                Crashlytics.log("Function_Tab : SETTING_AGREEMENT");
                addFragment(new SettingAgreementFragment());
                setToolBarTitle(R.string.fragment_setting_title);
                break;

            case "25":
                Crashlytics.log("Function_Tab : SETTING_CHANGE_MOBILE");
                addFragment(new SettingChangeMobileFragment());
                setToolBarTitle(R.string.fragment_setting_title);
                break;

            case "35":
                Crashlytics.log("Function_Tab : SETTING_HIKITUGI");
                addFragment(new SettingHikitugiFragment());
                setToolBarTitle(R.string.fragment_setting_title);
                break;

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, super is not called and result stays false, so back behavior comes
        // only from popBackStack.
        boolean result = false;
        // 戻るボタン以外が押された場合
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            Crashlytics.log("KEYCODE_BACK : keyCode(" + keyCode + ")");
            result = super.onKeyDown(keyCode, event);
        } else {
            // ダイヤログ表示中は、本体のバックボタンで戻る処理を行わない
            if (!isShowningDialog()) {
                // While isShowningDialog reports true, the back key does nothing here.
                popBackStack();
            }
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A broadcast received while the activity is resumed marks the coupon tab with the
        // notification icon; only a call to setCouponNotification(false) restores the plain icon.
        mCouponReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                setCouponNotification(true);
            }
        };
        // The action string passed here must match the action used by whatever sends the coupon
        // broadcast.
        setBroadCastReceiver("copupon_push", mCouponReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        removeBroadCastReceiver(mCouponReceiver);
    }

    /**
     * Fragment 戻る処理
     * Fragment popBackStackメソッド
     */
    public void popBackStack() {
        Crashlytics.log("FunctionActivity_popBackStack : popBackStack");
        hideIME();

        // The first menu item is hidden before navigating, so a visible menu item does not carry
        // over to the screen shown next.
        if (null != menu && menu.size() > 0 ) {
            menu.getItem(0).setVisible(false);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // When the point detail is showing and a card number is saved, back starts MainActivity
        // for a result instead of popping the stack.
        if (onPointDetailFragment() == true) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivityForResult(intent, 0);
        } else {
            // The fragment added in onCreate is entry 1, so popping it would leave an empty
            // container, and the activity finishes instead. For example, a list opens a detail,
            // making 2 entries: the first back pops to the list, and the second, at count 1,
            // finishes.
            if (1 < fragmentManager.getBackStackEntryCount()) {
                fragmentManager.popBackStack();
            } else {
                finishWithReturnValue();
            }
        }

    }

    /**
     * Fragment 削除処理
     * Fragment removeメソッド
     *
     * @param fragment 削除するフラグメント
     */
    public void removeFragment(Fragment fragment) {
        // Removes the fragment without touching back stack entries. commitAllowingStateLoss lets
        // this run after state is saved, and the change may then be lost on restore.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void finishWithReturnValue() {
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        // tabType may still be the intent's original value, or null if none was given.
        bundle.putString("tab_type", tabType);
        i.putExtras(bundle);
        setResult(RESULT_OK, i);
        finish();
        // Plays the reverse of the slide that addFragment uses, so leaving slides to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Fragment 追加処理
     * Fragment addToBackStackメソッド
     *
     * @param fragment 追加するフラグメント
     */
    public void addFragment(Fragment fragment) {
        hideIME();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The four animations are enter, exit, popEnter and popExit, so popping plays the reverse
        // slide.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right);
        // The tag is the fragment's class name; onPointDetailFragment relies on this to find
        // PointDetailFragment.
        fragmentTransaction.replace(R.id.functionContent, fragment, fragment.getClass().getName());
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // Each add is recorded on the back stack, and popBackStack's entry count depends on this.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
        // commit is scheduled rather than run at once, so the scroll reset happens before the new
        // fragment's views are attached.
        mNestedScrollView.scrollTo(0, 0);
    }

    /**
     * softキーボードを閉じる
     */
    public void hideIME() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        // With no focused view there is no window token, and the keyboard is left alone.
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    public void setToolBarLogo() {
        // The Japanese title keeps whatever visibility it had.
        toolBarLogo.setVisibility(View.VISIBLE);
        toolBarTitle.setVisibility(View.GONE);
    }

    public void setToolBarTitle(String title) {
        // Exactly one of the logo and the two title views ends up visible. The navigation icon and
        // background are also reset, which undoes setupMovieDetailBar.
        toolBarLogo.setVisibility(View.GONE);
        toolBarTitle.setVisibility(View.VISIBLE);
        toolBarTitleJa.setVisibility(View.GONE);
        toolBarTitle.setText(title);
        mToolbar.setNavigationIcon(R.drawable.back_arrow);
        mToolbar.setBackgroundResource(R.color.main_toolbar_background);
    }

    public void setToolBarTitle(int resId) {
        setToolBarTitle(getResources().getString(resId));
    }

    public void setToolBarTitleJa(int resId) {
        toolBarLogo.setVisibility(View.GONE);
        toolBarTitle.setVisibility(View.GONE);
        toolBarTitleJa.setVisibility(View.VISIBLE);
        toolBarTitleJa.setText(resId);
        mToolbar.setNavigationIcon(R.drawable.back_arrow);
        mToolbar.setBackgroundResource(R.color.main_toolbar_background);
    }

    public void resetBarPosition() {
        // dy -1000 is a scroll toward the top, passed to both bar behaviors as if the user had
        // scrolled up.
        int dx = 0, dy = -1000;

        // Appbarをリセットする。
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        CoordinatorLayout.LayoutParams appbarParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior appBarBehavior = (AppBarLayout.Behavior) appbarParams.getBehavior();

        // onNestedPreScroll needs an array for the consumed amounts; what it writes there is not
        // used.
        int[] consumedToAppbar = new int[2];
        if (null != appBarBehavior) {
            appBarBehavior.onNestedPreScroll(coordinatorLayout,
                    appBarLayout, null, dx, dy, consumedToAppbar);
        }

        // TabBarをリセットする。
        CoordinatorLayout.LayoutParams tabBarParams = (CoordinatorLayout.LayoutParams) tabBarLayout.getLayoutParams();
        // Unlike the app bar's behavior, this one is used without a null check, so the tab bar
        // must have a LinearLayoutBehavior attached in the layout.
        LinearLayoutBehavior tabBarBehavior = (LinearLayoutBehavior) tabBarParams.getBehavior();
        // The -1000 is passed as the consumed vertical scroll, with zero unconsumed.
        tabBarBehavior.onNestedScroll(coordinatorLayout, tabBarLayout, null,
                dx, dy, 0, 0);
    }

    public void setupMovieDetailBar() {
        // White arrow on black for the movie detail; any later setToolBarTitle or
        // setToolBarTitleJa call restores the normal look.
        mToolbar.setNavigationIcon(R.drawable.back_arrow_white);
        mToolbar.setBackgroundResource(R.color.black);
    }

    public void changeWebViewActivity(String url) {
        // A null or empty url opens nothing.
        if (null == url || url.isEmpty()) { return; }
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url",url);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public NestedScrollView getNestedScrollView() {
        return mNestedScrollView;
    }

    public void performTabClick(String tabName) {
        // Gives fragments the same exit as the tab buttons; tabName is returned to the caller as
        // given.
        tabType = tabName;
        finishWithReturnValue();
    }

    public void changeBackground(int resId) {
        mNestedScrollView.setBackgroundResource(resId);
    }

    public void setCouponNotification(boolean couponNtf) {
        if (couponNtf) {
            // true selects the notification variant of the coupon tab icon, and false selects the
            // plain one.
            couponTab.setImageResource(R.drawable.tab_2_notification_selector);
        } else {
            couponTab.setImageResource(R.drawable.tab_2_selector);
        }
    }

    /**
     * BroadCastReceiverの設定
     */
    public void setBroadCastReceiver(String action, BroadcastReceiver receiver) {
        // インテントフィルタを生成
        IntentFilter filter = new IntentFilter();
        // インテントフィルタにアクションを追加
        filter.addAction(action);
        // ブロードキャストレシーバを登録
        registerReceiver(receiver, filter);
    }

    /**
     * BroadCastReceiverの設定削除
     */
    public void removeBroadCastReceiver(BroadcastReceiver receiver) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so each call must follow a matching setBroadCastReceiver.
        unregisterReceiver(receiver);
    }

    public int getHairCatalogType() {
        return hairCatalogType;
    }

    public void setHairCatalogType(int hairCatalogType) {
        this.hairCatalogType = hairCatalogType;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored so that popBackStack can hide the first item later.
        this.menu = menu;

        if(onlineShopFlag){
            getMenuInflater().inflate(R.menu.menu_online_shop, menu);
            // On the online shop screen the first item is always shown, while on other screens it
            // is shown only while onPointDetailFragment is true. Returning true makes the menu
            // display.
            menu.getItem(0).setVisible(true);
        }else{
            getMenuInflater().inflate(R.menu.menu_main, menu);
            menu.getItem(0).setVisible(onPointDetailFragment());
        }

        return true;
    }

    private boolean onPointDetailFragment() {
        // Found by the class-name tag that addFragment assigns.
        Fragment pointDetailFragment = getSupportFragmentManager().findFragmentByTag( PointDetailFragment.class.getName());
        SharedPreferences sharedPreferences = getSharedPreferences(this);
        // All three conditions must hold. A missing "cardNb" defaults to -1, and a stored 0 also
        // fails the > 0 test, so without a positive card number this returns false even when the
        // fragment is visible.
        if (pointDetailFragment != null &&
                pointDetailFragment.isVisible() == true &&
                sharedPreferences.getLong("cardNb", -1) > 0) {
             return true;
        }

        return false;
    }
}
