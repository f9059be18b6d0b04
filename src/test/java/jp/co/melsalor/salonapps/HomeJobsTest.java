/*
 * Robolectric tests of the Home tab of MainActivity. Each test resets the backend data with
 * Jobs.reset and opens the activity. It runs the main looper until the home content has loaded,
 * then checks what the tab shows or which activity a tap starts. openHome sets the shared fields
 * main and home, so tap and tapRow work only after it; both wait through Jobs.nextStarted for the
 * intent the click produces. shownSlide and visibleSlide find the image slide now on screen by
 * searching the child fragments of TabHomeFragment.
 */
package jp.co.melsalor.salonapps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.activity.MainActivity;
import jp.co.melsalor.salonapps.activity.WebViewActivity;
import jp.co.melsalor.salonapps.common.Common;
import jp.co.melsalor.salonapps.fragment.PhotoSlideFragment;
import jp.co.melsalor.salonapps.fragment.TabHomeFragment;
import jp.co.melsalor.salonapps.model.News;
import jp.co.melsalor.salonapps.model.RecommendItem;
import jp.co.melsalor.salonapps.model.RecommendMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Set by openHome; null until a test calls it.
     */
    private MainActivity main;
    /**
     * The Home tab's scroll view; lookups of Home content go through it, while tab bar lookups go
     * through main.
     */
    private View home;

    @Before
    public void seed() {
        // Runs before each test, so each starts from the backend seed; a test that needs other
        // data calls reset again with overrides before openHome.
        Jobs.reset();
    }

    private void openHome() {
        // setup() drives the activity through create, start and resume before the test reads any
        // view.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = main.findViewById(R.id.homeNestedScrollView);
        // newsBase turning visible marks that the home data has arrived, and isShowningDialog
        // being false means the loading dialog has closed; Jobs.until fails the test after 20
        // seconds.
        Jobs.until(() -> home.findViewById(R.id.newsBase).getVisibility() == View.VISIBLE && !main.isShowningDialog());
        // Each getNextStartedActivity call removes one queued intent, so the loop empties the
        // queue; otherwise nextStarted in tap would return that earlier intent instead of the one
        // the click starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops the permission request that MainActivity starts
        }
    }

    /**
     * After the click, nextStarted keeps running the looper until an intent is queued, so starts
     * that come after a background load are caught too.
     */
    private Intent tap(View view) {
        view.performClick();
        return Jobs.nextStarted(main);
    }

    private Intent tapRow(int listId, int position) {
        ListView list = (ListView) home.findViewById(listId);
        // getChildAt counts from the first visible row, so the child index equals the position
        // only while the list is at its top.
        list.performItemClick(list.getChildAt(position), position, 0);
        return Jobs.nextStarted(main);
    }

    @Test
    public void homeSendsTokenAndShowsTopInfoSliderListsAndBadges() {
        // The registration_id is stored before the activity starts; finish_send_id is read back
        // afterwards.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pref_misepuri", Context.MODE_PRIVATE);
        prefs.edit().putString("registration_id", "token-1").commit();
        // Clearing the static Common fields makes the URL asserts prove the values were loaded
        // during this start, not left over from an earlier test.
        Common.appInfo = null;
        Common.onlineShop = null;
        openHome();

        assertTrue(prefs.getBoolean("finish_send_id", false));
        assertEquals("http://salon.example/blog", Common.appInfo.getBlog_url());
        assertEquals("http://salon.example/shop", Common.onlineShop.getOnline_shop_url());
        ViewPager slider = (ViewPager) home.findViewById(R.id.viewPager);
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals(500, slider.getCurrentItem());
        assertEquals(3, ((ListView) home.findViewById(R.id.newsList)).getAdapter().getCount());
        assertEquals(2, ((ListView) home.findViewById(R.id.recommendMenuList)).getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.recommendItemBase).getVisibility());
        // 4 unread news and 2 coupons: the news slot (code "2" is the first button) and the coupon tab show badges
        assertEquals(View.VISIBLE, home.findViewById(R.id.function_image_1_notification).getVisibility());
        // getCreatedFromResId gives the drawable resource the second tab's icon came from, so this
        // checks that the coupon tab uses its notification selector.
        assertEquals(R.drawable.tab_2_notification_selector,
                shadowOf(((android.support.design.widget.TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).getIcon()).getCreatedFromResId());
    }

    @Test
    public void homeButtonsAndListsOpenTheirScreens() {
        openHome();
        // codes[i] is the type the (i + 1)th home button must send; ids are looked up by name, so
        // i = 0 gives function_1 and expects type 2.
        String[] codes = {"2", "7", "8", "9", "10"};
        for (int i = 0; i < codes.length; i++) {
            int id = main.getResources().getIdentifier("function_" + (i + 1), "id", main.getPackageName());
            Intent screen = tap(home.findViewById(id));
            assertEquals(FunctionActivity.class.getName(), screen.getComponent().getClassName());
            assertEquals(codes[i], screen.getStringExtra("type"));
        }

        ListView items = (ListView) home.findViewById(R.id.recommendItemList);
        // The tap goes to the recommendItem1 view inside the first row, not to the row itself.
        Intent item = tap(items.getChildAt(0).findViewById(R.id.recommendItem1));
        assertEquals("32", item.getStringExtra("type"));
        assertEquals(1, ((RecommendItem) item.getParcelableExtra("content")).getId());

        // Row 1 must carry the menu with id 2; the More link then opens type 17 with no row
        // involved.
        Intent menu = tapRow(R.id.recommendMenuList, 1);
        assertEquals("18", menu.getStringExtra("type"));
        assertEquals(2, ((RecommendMenu) menu.getParcelableExtra("content")).getId());
        assertEquals("17", tap(home.findViewById(R.id.recommendMenuMore)).getStringExtra("type"));

        // The first news row must carry the News with id 4; its More link opens type 2, the same
        // code as the first home button.
        Intent news = tapRow(R.id.newsList, 0);
        assertEquals("19", news.getStringExtra("type"));
        assertEquals(4, ((News) news.getParcelableExtra("content")).getId());
        assertEquals("2", tap(home.findViewById(R.id.newsMore)).getStringExtra("type"));
    }

    /** Page 500 shows image 3 (is_url_open 1: the browser); the next page shows image 1 (0: WebViewActivity); image 2 has no url. */
    @Test
    public void topImageTapOpensBrowserOrWebView() {
        openHome();
        ViewPager slider = (ViewPager) home.findViewById(R.id.viewPager);

        Intent browser = tap(shownSlide().getView());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://salon.example/recruit", browser.getDataString());

        // setCurrentItem switches pages at once; shownSlide then waits for that page's fragment to
        // become the visible one.
        slider.setCurrentItem(501);
        Intent web = tap(shownSlide().getView());
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://salon.example/campaign", web.getStringExtra("url"));

        slider.setCurrentItem(502);
        // Clicked directly rather than through tap, since nextStarted would fail after 20 seconds
        // with no intent; the null assert shows nothing was started.
        shownSlide().getView().performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** One image: the pager that takes no swipes shows it instead, and its tap still opens the link. */
    @Test
    public void singleTopImageUsesNonSwipeablePager() {
        // The override replaces the seed's top_images with a JSON list of one image before
        // openHome loads it.
        Jobs.reset("top_images", "[{\"image\":\"img/top1.png\",\"url\":\"http://salon.example/campaign\",\"description\":\"\",\"is_new\":\"1\"}]");
        openHome();
        assertEquals(View.GONE, home.findViewById(R.id.viewPager).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.TopImage).getVisibility());
        assertEquals("http://salon.example/campaign", tap(shownSlide().getView()).getStringExtra("url"));
    }

    private PhotoSlideFragment shownSlide() {
        // Waits because the slide fragment's view and visibility hint may not be set yet right
        // after a page change.
        Jobs.until(() -> visibleSlide() != null);
        return visibleSlide();
    }

    private PhotoSlideFragment visibleSlide() {
        // Returns the first child fragment of TabHomeFragment that is a PhotoSlideFragment, is
        // hinted visible and has a view; null means none qualifies yet.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof TabHomeFragment) {
                for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                    if (f instanceof PhotoSlideFragment && f.getUserVisibleHint() && f.getView() != null) {
                        return (PhotoSlideFragment) f;
                    }
                }
            }
        }
        return null;
    }
}
