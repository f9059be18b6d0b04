/*
 * Hosts the app's five-tab main screen: a ViewPager of fragments bound to a TabLayout, a toolbar
 * that shows either a logo or a title plus social-link icons, and a side drawer whose items either
 * switch tabs or open other screens. Page selection, drawer clicks and results returned from
 * FunctionActivity all lead to a shared string content type ("1", "3", "4", "5", "6" for pages 0
 * to 4) and to changeTab, which moves the pager and resets the scroll-hidden bars. The pos and
 * isNested flags decide whether the navigation button and the back key pop a fragment's back
 * stack, reload this activity or ask to leave the app. A coupon broadcast receiver lives only
 * between onResume and onPause, and it switches the coupon tab to its notification icon when a
 * broadcast arrives.
 */
package jp.co.melsalor.salonapps.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.deploygate.sdk.DeployGate;
import com.google.firebase.messaging.FirebaseMessaging;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.adapter.DrawerListAdapter;
import jp.co.melsalor.salonapps.adapter.TabFragmentPagerAdapter;
import jp.co.melsalor.salonapps.application.DaliaApplication;
import jp.co.melsalor.salonapps.behavior.LinearLayoutBehavior;
import jp.co.melsalor.salonapps.common.Common;
import jp.co.melsalor.salonapps.fragment.BaseFragment;
import jp.co.melsalor.salonapps.model.AppInfo;
import jp.co.melsalor.salonapps.model.OnlineShop;
import jp.co.melsalor.salonapps.view.OkDialog;

public class MainActivity extends BaseActivity {

    /**
     * True while a page other than index 0 is selected. It is set in onPageSelected, reset in
     * onCreate, and read by onKeyDown to choose between reloading and showing the exit dialog.
     */
    private boolean pos;

    private TabFragmentPagerAdapter mAdapter;

    private Toolbar mToolbar;
    private ImageView toolBarLogo;
    private TextView toolBarTitle;
    private TextView toolBarTitleJa;
    private ImageView toolBerinstagram;
    private ImageView toolBerfacebook;
    private ImageView toolBertwitter;
    private ImageView toolBerweb;
    private ImageView toolBerblog;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private DrawerLayout mDrawer;

    private LinearLayout tabBarLayout;

    private ListView drawerListView;

    private AppInfo apinfo = null;

    /**
     * Set to true on every page selection and cleared only through setIsTabSelected; inside this
     * class it is read only through the getter.
     */
    private boolean isTabSelected;

    /**
     * When true, the navigation button and the back key pop the current page fragment's back stack
     * instead of opening the drawer or going straight to the exit logic.
     */
    private boolean isNested;

    /**
     * Code of the page now shown, in pager order: "1" home, "3" coupon, "4" menu, "5" access, "6"
     * setting. It is sent to FunctionActivity as "tab_type", and the code that comes back in the
     * result picks the page to return to.
     */
    private String currentContentType;

    /**
     * A new instance is built in each onResume and set to null in onPause, so a registered
     * receiver exists only between those two calls.
     */
    private BroadcastReceiver mCouponReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        pos = false;

        // *** パーミッション対応 ***
        // Requests Permission
        final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
        // Runtime permission exists only from API 23, so the check is skipped below that. The
        // request with code 1 is made only when coarse location is not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
            }
        }

        Log.d("LOGLOG", "MainAct Create");
        // The ANDROID_ID is read here only to be written to DeployGate's debug log.
        String android_id =  Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        DeployGate.logDebug("(Log by Developer) DEVICE_ID : " + android_id);

        //fabric導入
        Fabric.with(this, new Crashlytics());

        //FCM
        FirebaseMessaging.getInstance().subscribeToTopic("All");
        
        // These lookups must follow setContentView, because findViewById searches the inflated
        // layout.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolBarLogo = (ImageView) findViewById(R.id.toolbarLogo);
        toolBarTitle = (TextView) findViewById(R.id.toolbarTitleEn);
        toolBarTitleJa = (TextView) findViewById(R.id.toolbarTitleJa);
        toolBerinstagram = (ImageView) findViewById(R.id.instagram);
        toolBerfacebook = (ImageView) findViewById(R.id.facebook);
        toolBertwitter = (ImageView) findViewById(R.id.twitter);
        toolBerweb = (ImageView) findViewById(R.id.web);
        toolBerblog = (ImageView) findViewById(R.id.blog);


        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.tabViewpager);

        tabBarLayout = (LinearLayout) findViewById(R.id.tabBarLayout);

        //インスタ
        toolBerinstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each icon opens its URL only once Common.appInfo is loaded.
                // changeWebViewActivity also ignores a null or empty URL, so a click before the
                // data arrives does nothing.
                if (Common.appInfo != null){
                    Crashlytics.log("SideMenu : BerInstagram");
                    changeWebViewActivity(Common.appInfo.getSide_menu_instagram_url());
                }

            }
        });

        //ツイッター
        toolBertwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Common.appInfo != null){
                    Crashlytics.log("SideMenu : BerTwitter");
                    changeWebViewActivity(Common.appInfo.getSide_menu_twitter_url());
                }
            }
        });

        //フェイスブック
        toolBerfacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Common.appInfo != null){
                    Crashlytics.log("SideMenu : BerFacebook");
                    changeWebViewActivity(Common.appInfo.getSide_menu_facebook_url());
                }
            }
        });

        //web
        toolBerweb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Common.appInfo != null){
                    Crashlytics.log("SideMenu : BerWeb");
                    changeWebViewActivity(Common.appInfo.getSide_menu_web_url());
                }
            }
        });

        //blog
        toolBerblog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Common.appInfo != null) {
                    Crashlytics.log("SideMenu : Berblog");
                    changeWebViewActivity(Common.appInfo.getBlog_url());
                }
            }
        });

        FragmentManager manager = getSupportFragmentManager();
        // The adapter's findFragmentByPosition is used later to reach the live fragment of the
        // current page for onResume and popBackStack calls.
        mAdapter = new TabFragmentPagerAdapter(manager);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //タブ画面遷移後にtrueとする
                Log.d("LOGLOG", "MainAct TAB " + position);
                // For example, selecting position 2 (MENU) sets pos to true, so Back reloads the
                // activity; returning to position 0 sets it to false, so Back shows the exit
                // dialog.
                if (position != 0)
                pos = true;
                else
                pos = false;

                isTabSelected = true;
                // Page 0 shows the logo and every other page shows its title string. Each case
                // also records the page's content code, which is the inverse of the drawer's
                // code-to-page mapping.
                switch (position) {
                    case 0:
                        setToolBarLogo();
                        currentContentType = "1";
                        break;

                    case 1:
                        setToolBarTitle(R.string.fragment_coupon_title);
                        currentContentType = "3";
                        break;

                    case 2:
                        setToolBarTitle(R.string.fragment_menu_title);
                        currentContentType = "4";
                        break;

                    case 3:
                        setToolBarTitle(R.string.fragment_access_title);
                        currentContentType = "5";
                        break;

                    case 4:
                        setToolBarTitle(R.string.fragment_setting_title);
                        currentContentType = "6";
                        break;
                }
                // Each newly selected page starts with the app bar and the tab bar pushed back
                // into place rather than kept at the previous page's scroll offset.
                resetBarPosition();

                // The names follow pager order and are used only for the Crashlytics breadcrumb.
                String[] tabName = {"HOME", "COUPON", "MENU", "ACCESS", "SETTING"};
                Crashlytics.log("Main_Tab : " + tabName[position]);

                // ViewPager keeps nearby pages resumed, so a page that becomes visible gets no
                // lifecycle call of its own; calling onResume here lets the shown fragment refresh
                // itself.
                mAdapter.findFragmentByPosition(mViewPager, mViewPager.getCurrentItem()).onResume();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // setupWithViewPager rebuilds the tabs from the adapter's pages, so the icons must be set
        // after this call or they would be discarded.
        mTabLayout.setupWithViewPager(mViewPager);

        // 各アイコンでdrawableが異なるのでリソースを指定するようにする
        Resources res = getResources();
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            // Drawable names are built from the 1-based tab number: index 0 looks up
            // "tab_1_selector" and index 4 looks up "tab_5_selector".
            int resId = res.getIdentifier("tab_" + (i + 1) + "_selector", "drawable", getPackageName());
            mTabLayout.getTabAt(i).setIcon(resId);
        }

        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // DrawerToggle
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawer, mToolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // The toggle is synced with the drawer, but its indicator is disabled so the toolbar can
        // show the custom navigation icon set below. The listener set after it replaces the
        // toggle's click handling.
        mDrawer.setDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        mToolbar.setNavigationIcon(R.drawable.navigation_drawer_open);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The social icons are refreshed on every press so that they reflect
                // Common.appInfo even if it was loaded after onCreate.
                setToolBerSubmenu();

                if (isNested) {
                    BaseFragment fragment = mAdapter.findFragmentByPosition(mViewPager, mViewPager.getCurrentItem());
                    fragment.popBackStack();
                } else {
                    mDrawer.openDrawer(Gravity.LEFT);
                }
            }
        });
        // Closes every open drawer, which is the left one opened by the navigation button.
        findViewById(R.id.drawerClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawer.closeDrawers();
            }
        });

        drawerListView = (ListView) findViewById(R.id.drawerListView);

        // Starts with the home code to match page 0, which the pager shows first.
        currentContentType = "1";
        List<String> typeList = new ArrayList<String>();
        // Drawer items come from a comma-separated string resource, and each token becomes one
        // item type. For example, "1,3,11" gives the items "1", "3" and "11"; StringTokenizer
        // drops empty tokens between consecutive commas.
        String str = getResources().getString(R.string.drawer_list);
        StringTokenizer st = new StringTokenizer(str, ",");
        
        while (st.hasMoreTokens()) {
            typeList.add(st.nextToken());
        }

        DrawerListAdapter adapter = new DrawerListAdapter(this, typeList, new DrawerListAdapter.OnDrawerItemClickListener() {
            @Override
            public void onClick(String type) {
                Log.d("LOGLOG", "DrawerListAdapter " + type);
                mDrawer.closeDrawers();

                Crashlytics.log("SideMenu : type(" + type + ")");

                // A value of -1 means the item opens something other than a tab. The codes "1",
                // "3", "4", "5" and "6" map to pages 0 to 4.
                int tabPos = -1;
                switch (type) {
                    case "1":
                        tabPos = 0;
                        break;

                    case "3":
                        tabPos = 1;
                        break;

                    case "4":
                        tabPos = 2;
                        break;

                    case "5":
                        tabPos = 3;
                        break;

                    case "6":
                        tabPos = 4;
                        break;

                    case "11": {
                        OnlineShop online_shop = Common.onlineShop;
                        if (online_shop != null) {
                            // Shop type 1 sends the shop URL to whatever app handles ACTION_VIEW,
                            // in a new task. Every other type opens FunctionActivity and passes
                            // the OnlineShop as the "content" extra.
                            if (online_shop.getOnline_shop_type() == 1) {
                                //端末内のブラウザにて実行
                                Uri uri = Uri.parse(online_shop.getOnline_shop_url());
                                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Crashlytics.log("SideMenu : DRAWER_ONLINE_SHOP (Inner Browser)");
                                startActivity(i);

                            } else {
                                Crashlytics.log("SideMenu : DRAWER_ONLINE_SHOP (Outer Browser)");
                                changeActivity(type, Common.onlineShop);
                            }
                        } else {
                            // A null shop is reported to the user as the network timeout message.
                            OkDialog dialog = new OkDialog(MainActivity.this);
                            dialog.setTitle("Error").setContent(getApplicationContext().getResources().getString(R.string.network_timeout)).setButton("OK", null).show();

                        }
                        break;
                    }
                    case "28" :
                        if (Common.appInfo != null) {
                            Crashlytics.log("SideMenu : DRAWER_BLOG");
                            changeWebViewActivity(Common.appInfo.getBlog_url());
                        }
                        break;

                    case "29" :
                        if (Common.appInfo != null) {
                            Crashlytics.log("SideMenu : DRAWER_WEB_SITE");
                            changeWebViewActivity(Common.appInfo.getWeb_link1());
                        }
                        break;

                    // Every other code, including codes the switch does not know, is handed to
                    // FunctionActivity as its type.
                    default:
                        changeActivity(type);
                        break;
                }

                // Only tab codes update currentContentType, so a FunctionActivity opened from the
                // drawer still receives the code of the tab that was showing.
                if (type.equals("1")
                        || type.equals("3")
                        || type.equals("4")
                        || type.equals("5")
                        || type.equals("6")) {

                    currentContentType = type;
                }

                // changeTab moves the pager, and onPageSelected then updates the toolbar. If that
                // page is already shown, only the bars are reset.
                if (tabPos != -1) {
                    changeTab(tabPos);
                }
            }
        });
        drawerListView.setAdapter(adapter);
    }

    /**
     * Restarts the activity with its own intent. Transitions are turned off on both the finish and
     * the start so that the swap is not animated. The new instance starts with no saved state, so
     * it opens on page 0 with pos false.
     */
    private void reload() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a dialog is showing, none of this runs and false is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isShowningDialog()) {
                if (isNested) {
                    Crashlytics.log("MainActivity_popBackStack : popBackStack");
                    BaseFragment fragment = mAdapter.findFragmentByPosition(mViewPager, mViewPager.getCurrentItem());
                    fragment.popBackStack();
                }
                // Away from the first page, Back reloads the activity, which lands it on the home
                // page. On the first page it asks for confirmation, and "Yes" moves the task to
                // the background instead of finishing the activity.
                if (pos) {
                    reload();
                } else {
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle("アプリケーションの終了")
                            .setMessage("アプリケーションを終了してもよろしいですか？")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    moveTaskToBack(true);
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                    // Consumes the key so the default back handling does not also close the
                    // activity.
                    return true;
                }
            }
        } else {
            // Every non-back key is logged and then passed to the superclass unchanged.
            Crashlytics.log("KEYCODE_BACK : keyCode(" + keyCode + ")");
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("LOGLOG", "MainAct resume");
        mCouponReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setCouponNotification(true);
            }
        };

        // The action string must match the action the broadcast is sent with exactly, or onReceive
        // never fires.
        setBroadCastReceiver("copupon_push", mCouponReceiver);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so this call depends on
        // that pairing.
        removeBroadCastReceiver(mCouponReceiver);
        mCouponReceiver = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        DaliaApplication app = (DaliaApplication) getApplication();
        // Binding happens only when the application reports Bluetooth support; it is paired with
        // unbindBeaconManager in onDestroy.
        if (app.isBluetoothSupport) app.bindBeaconManager();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("LOGLOG", "MainAct Destroy");
        DaliaApplication app = (DaliaApplication) getApplication();
        app.unbindBeaconManager();
    }

    /**
     * ツールバーのロゴを表示する
     */
    public void setToolBarLogo() {
        // Swaps the title view for the logo. The Japanese title view is left as it was.
        toolBarLogo.setVisibility(View.VISIBLE);
        toolBarTitle.setVisibility(View.GONE);
    }

    /**
     * ツールバーのタイトルを指定する
     *
     * @param resId
     */
    public void setToolBarTitle(int resId) {
        // Shows only the title view with the given string resource, hiding both the logo and the
        // Japanese title.
        toolBarLogo.setVisibility(View.GONE);
        toolBarTitle.setVisibility(View.VISIBLE);
        toolBarTitleJa.setVisibility(View.GONE);
        toolBarTitle.setText(resId);
    }

    /**
     * ツールバーのサブメニューを表示
     */
    public void setToolBerSubmenu() {
        // Each icon is shown only when its URL is non-null and non-empty. When appInfo is null,
        // every icon keeps its current visibility.
        if (Common.appInfo != null) {
        String str;
        str = Common.appInfo.getSide_menu_twitter_url();
        if (str != null && !str.isEmpty()) {
            toolBertwitter.setVisibility(View.VISIBLE);
            }else {
                toolBertwitter.setVisibility(View.GONE);
            }
            str = Common.appInfo.getSide_menu_instagram_url();
            if (str != null && !str.isEmpty()) {
                toolBerinstagram.setVisibility(View.VISIBLE);
            }else {
                toolBerinstagram.setVisibility(View.GONE);
            }
            str = Common.appInfo.getSide_menu_facebook_url();
            if (str != null && !str.isEmpty()) {
                toolBerfacebook.setVisibility(View.VISIBLE);
            }else {
                toolBerfacebook.setVisibility(View.GONE);
            }
            str = Common.appInfo.getSide_menu_web_url();
            if (str != null && !str.isEmpty()) {
                toolBerweb.setVisibility(View.VISIBLE);
            }else {
                toolBerweb.setVisibility(View.GONE);
            }
            str = Common.appInfo.getBlog_url();
            if (str != null && !str.isEmpty()) {
                toolBerblog.setVisibility(View.VISIBLE);
            }else {
                toolBerblog.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 画面切り替え前に表示位置をリセットする
     */
    public void resetBarPosition() {
        // Both views' layout params must carry these exact behaviour types (AppBarLayout.Behavior
        // and LinearLayoutBehavior), or the casts fail.
        CoordinatorLayout coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);
        AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appbar);
        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior)params.getBehavior();
        // A fake nested pre-scroll with dy of -1000, a downward drag larger than the bar's height,
        // expands the app bar fully. The consumed array is scratch space and is discarded.
        behavior.onNestedPreScroll(
                coordinator, appbar, null, 0, -1000, new int[2]);

        CoordinatorLayout.LayoutParams params1 =
                (CoordinatorLayout.LayoutParams) tabBarLayout.getLayoutParams();
        LinearLayoutBehavior behavior1 = (LinearLayoutBehavior) params1.getBehavior();
        // The same -1000 is passed to the tab bar's behaviour as dyConsumed, so
        // LinearLayoutBehavior reacts as it would to content scrolled upward.
        behavior1.onNestedScroll(
                coordinator, tabBarLayout, null, 0, -1000, 0, 0);
    }

    /**
     * 指定したタブを表示する
     *
     * @param position
     */
    public void changeTab(int position) {
        Log.d("LOGLOG", "changeTab " + position);
        if (mViewPager != null) {

            // ViewPager fires no onPageSelected when the item does not change, so the bar reset
            // that that callback would do is done directly here.
            if (mViewPager.getCurrentItem() == position) {
                resetBarPosition();
            } else {
                mViewPager.setCurrentItem(position, true);
            }
        }
    }

    public String getCurrentContentType() {
        return currentContentType;
    }

    /**
     * WebViewActivity に切り替える
     *
     * @param url 表示するURL
     */
    public void changeWebViewActivity(String url) {
        // A null or empty URL is ignored. Otherwise the URL travels in the "url" extra, and the
        // screen slides in from the right.
        if (url != null && !url.isEmpty()) {
            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * This request code is shared by changeActivity and onActivityResult to recognise results from
     * FunctionActivity.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Activity に切り替える
     *
     * @param type タイプ
     */
    public void changeActivity(String type) {
        // Passing null means the intent carries no "content" extra.
        changeActivity(type, null);


    }

    /**
     * クーポン通知をする
     *
     * @param isActive true:通知 false:通知しない
     */
    public void setCouponNotification(boolean isActive) {
        // Index 1 is the coupon tab. The notification icon stays until this method is called with
        // false.
        if (isActive) {
                mTabLayout.getTabAt(1).setIcon(R.drawable.tab_2_notification_selector);
        } else {
            mTabLayout.getTabAt(1).setIcon(R.drawable.tab_2_selector);
        }
    }

    /**
     * Activity に切り替える
     *
     * @param type 機能タイプ
     */
    public void changeActivity(String type, Parcelable object) {
        // Sends the function type, the current tab code as "tab_type", and an optional Parcelable
        // as "content". The activity is started for a result so that the code it returns can pick
        // the tab to show.
        Intent intent = new Intent(this, FunctionActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("tab_type", currentContentType);
        if (object != null) {
            intent.putExtra("content", object);
        }
        startActivityForResult(intent, REQUEST_CODE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // With RESULT_OK, the returned intent must carry a "tab_type" string, because getExtras
        // and the string switch both dereference it. Codes other than the five tab codes leave the
        // page unchanged.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String tab_type = intent.getExtras().getString("tab_type");

                int tabPos = -1;
                Log.d("LOGLOG", "onActivityResult" + tab_type);
                switch (tab_type) {
                    case "1":
                        tabPos = 0;
                        break;

                    case "3":
                        tabPos = 1;
                        break;

                    case "4":
                        tabPos = 2;
                        break;

                    case "5":
                        tabPos = 3;
                        break;

                    case "6":
                        tabPos = 4;
                        break;
                }

                if (tabPos != -1) {
                    changeTab(tabPos);
                }
            }
        }
    }

    /**
     * タブバーが選択された状態かの判定を返す
     *
     * @return true:選択された false:選択されていない
     */
    public boolean isTabSelected() {
        return isTabSelected;
    }

    /**
     * タブバーが選択された状態かの設定をする
     *
     * @param flag true:選択された false:選択されていない
     */
    public void setIsTabSelected(boolean flag) {
        isTabSelected = flag;
    }

    /**
     * 通知イベントを登録する（ BroadCastReceiver版 ）
     */
    public void setBroadCastReceiver(String action, BroadcastReceiver receiver) {
        // The filter matches one action. Each call registers the receiver on this activity and
        // needs a matching removeBroadCastReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        registerReceiver(receiver, intentFilter);
    }

    /**
     * 通知イベントの登録を解除する
     */
    public void removeBroadCastReceiver(BroadcastReceiver receiver) {
        unregisterReceiver(receiver);
    }
}
