/*
 * Robolectric tests of MainActivity's shell: the tab bar and toolbar title, the drawer rows and
 * social icons, the WebViewActivity they open, and the back key. Before each test, Jobs.reset
 * restores the backend seed. home then waits until the Home tab has loaded and empties the
 * started-activity queue, so every test begins on Home with no stray intent. Tests call settle
 * after each tab switch or drawer tap; it runs the looper until no dialog, background task or due
 * message remains. TABS maps a tab's index to the content code MainActivity reports for it.
 */
package jp.co.melsalor.salonapps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.activity.MainActivity;
import jp.co.melsalor.salonapps.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    /**
     * Content codes of the five tabs in tab order; a code's index is its tab position, and a
     * drawer code listed here switches tabs instead of starting an activity.
     */
    private static final List<String> TABS = Arrays.asList("1", "3", "4", "5", "6");

    private MainActivity main;

    @Before
    public void openMain() {
        Jobs.reset();
        // Wrapping in home makes each test start with the Home tab loaded and no queued intent.
        main = home(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void tabsShowTheirTitles() {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());
        // titles[i - 1] is the title of tab i; tab 0 shows the logo instead of a title, so it is
        // checked after the loop.
        int[] titles = {R.string.fragment_coupon_title, R.string.fragment_menu_title, R.string.fragment_access_title, R.string.fragment_setting_title};
        TextView title = (TextView) main.findViewById(R.id.toolbarTitleEn);
        for (int i = 1; i < 5; i++) {
            tabs.getTabAt(i).select();
            // settle lets the tab's content finish loading before the title and content type are
            // read.
            settle(main);
            assertEquals(main.getString(titles[i - 1]), title.getText().toString());
            assertEquals(TABS.get(i), main.getCurrentContentType());
        }
        tabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbarLogo).getVisibility());
        assertEquals(View.GONE, title.getVisibility());
        // Lets the Home tab's loading end before the test returns.
        settle(main);
    }

    @Test
    public void drawerRowsAndSocialIconsOpenTheirScreens() {
        ListView drawer = (ListView) main.findViewById(R.id.drawerListView);
        ViewPager pager = (ViewPager) main.findViewById(R.id.tabViewpager);
        String tab = "1";
        // drawer_list holds the row codes, comma separated, in row order; the row view the adapter
        // builds for index i is clicked directly.
        String[] codes = main.getString(R.string.drawer_list).split(",");
        for (int i = 0; i < codes.length; i++) {
            String code = codes[i];
            drawer.getAdapter().getView(i, null, drawer).performClick();
            settle(main);
            Intent next = shadowOf(main).getNextStartedActivity();
            // Three outcomes by code: a tab code moves the pager and starts nothing, 28 and 29
            // open WebViewActivity with the blog or recruit url, and any other code starts
            // FunctionActivity. That intent's tab_type is the code of the last tab a row switched
            // to, starting from 1; only code 11 also carries content.
            if (TABS.contains(code)) {
                assertNull(code, next);
                // TABS.indexOf gives the expected pager page, e.g. code 4 maps to page 2.
                assertEquals(TABS.indexOf(code), pager.getCurrentItem());
                tab = code;
            } else if (code.equals("28") || code.equals("29")) {
                assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(code.equals("28") ? "http://salon.example/blog" : "http://salon.example/recruit", next.getStringExtra("url"));
            } else {
                assertEquals(code, FunctionActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(code, next.getStringExtra("type"));
                assertEquals(tab, next.getStringExtra("tab_type"));
                assertEquals(code.equals("11"), next.hasExtra("content"));
            }
        }

        // The icons are clicked after the toolbar's navigation button is tapped.
        navigationButton().performClick();
        int[] icons = {R.id.instagram, R.id.twitter, R.id.facebook, R.id.web, R.id.blog};
        String[] urls = {"instagram", "twitter", "facebook", "", "blog"};
        for (int i = 0; i < icons.length; i++) {
            View icon = main.findViewById(icons[i]);
            assertEquals(View.VISIBLE, icon.getVisibility());
            icon.performClick();
            Intent web = shadowOf(main).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("http://salon.example/" + urls[i], web.getStringExtra("url"));
        }
    }

    @Test
    public void webViewLoadsUrlAndFooterBrowses() throws ClassNotFoundException {
        navigationButton().performClick();
        main.findViewById(R.id.blog).performClick();
        // Jobs.start builds the WebViewActivity from the blog icon's intent.
        Activity web = Jobs.start(shadowOf(main).getNextStartedActivity());
        WebView view = (WebView) web.findViewById(R.id.webView);
        // ShadowWebView loads no page; it records the last loaded url and keeps a history that the
        // test fills itself.
        ShadowWebView engine = shadowOf(view);
        String url = "http://salon.example/blog";
        assertEquals(url, engine.getLastLoadedUrl());
        // the page engine's part: the page shows, then the user follows a link
        engine.pushEntryToHistory(url);
        engine.pushEntryToHistory(url + "/2");

        // Back and next step through the pushed history, so getUrl tells which entry is current.
        web.findViewById(R.id.footerBack).performClick();
        assertEquals(url, view.getUrl());
        web.findViewById(R.id.footerNext).performClick();
        assertEquals(url + "/2", view.getUrl());
        // Opens the current history entry, the second url, in a browser through ACTION_VIEW.
        web.findViewById(R.id.footerBrouse).performClick();
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(url + "/2"), browser.getData());
        web.findViewById(R.id.footerUpdate).performClick();
        // The shadow counts reload calls, so one tap gives exactly one.
        assertEquals(1, engine.getReloadInvocations());
        // a link to a scheme no installed app handles
        shadowOf(web.getApplication()).checkActivities(true);
        assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(view, "line://msg/text/hello"));
    }

    @Test
    public void backOnAnotherTabReturnsHomeAndOnHomeAsks() throws ClassNotFoundException {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Tab 2 is the tab for code 4.
        settle(main);
        // Back on a tab other than Home finishes this instance and queues a new start of
        // MainActivity, which the test launches and expects on page 0.
        back(main);
        assertTrue(main.isFinishing());
        MainActivity again = home((MainActivity) Jobs.start(shadowOf(main).getNextStartedActivity()));
        assertEquals(0, ((ViewPager) again.findViewById(R.id.tabViewpager)).getCurrentItem());

        // On Home, back must not finish the activity; it shows a dialog whose text is the exit
        // question.
        back(again);
        assertTrue(Jobs.dialogText().contains("アプリケーションを終了してもよろしいですか？"));
        assertFalse(again.isFinishing());
    }

    /** Waits for the Home tab's load, and drops the permission request MainActivity starts. */
    private static MainActivity home(MainActivity main) {
        // newsBase is null-checked first because the Home fragment's views may not be inflated
        // when until first polls.
        Jobs.until(() -> main.findViewById(R.id.newsBase) != null && main.findViewById(R.id.newsBase).getVisibility() == View.VISIBLE
                && !main.isShowningDialog());
        // Each call removes one queued intent; the loop ends when the queue is empty.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the location permission request
        }
        return main;
    }

    private static void settle(MainActivity activity) {
        // All three must hold at once: the loading dialog is closed, the AsyncTask pool has no
        // unfinished task, and the main looper has nothing due, so UI work posted by a finished
        // task has run too.
        Jobs.until(() -> !activity.isShowningDialog() && Jobs.quiet() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static void back(Activity activity) {
        // Only an ACTION_DOWN event is sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Returns the toolbar's first ImageButton child and throws AssertionError when there is none.
     */
    private View navigationButton() {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }
}
