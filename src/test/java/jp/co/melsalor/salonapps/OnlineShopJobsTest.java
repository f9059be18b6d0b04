/*
 * Robolectric tests for the online shop: categories reached from the drawer entry "11", the item
 * grid, item detail, favourites, recommended items (type "31"), a home item (type "32") and
 * sharing. The activity field is shared by the helpers. open sets it, while tapCategory, tapCell,
 * cells, back and text read it, so a test must call open, openCategories or assign the field
 * first. The grid shows three cells per row (item1 to item3), and Jobs.waitFor is given the
 * fragment class expected next before each check.
 */
package jp.co.melsalor.salonapps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.activity.MainActivity;
import jp.co.melsalor.salonapps.fragment.OnlineShopCategoryFragment;
import jp.co.melsalor.salonapps.fragment.OnlineShopDetailItemFragment;
import jp.co.melsalor.salonapps.fragment.OnlineShopItemListFragment;
import jp.co.melsalor.salonapps.model.OnlineShop;
import jp.co.melsalor.salonapps.view.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnlineShopJobsTest {

    /**
     * Null until open runs or a test assigns it; the helpers below throw NullPointerException if
     * used before that.
     */
    private FunctionActivity activity;

    @Before
    public void seed() {
        Jobs.reset();
    }

    @Test
    public void drawerShopListsTheCategoriesHavingItems() throws Exception {
        MainActivity main = home();
        ListView drawer = (ListView) main.findViewById(R.id.drawerListView);
        // rowOf builds the row whose adapter item equals "11"; clicking it is expected to start
        // the function activity.
        rowOf(drawer, "11").performClick();
        activity = (FunctionActivity) Jobs.start(Jobs.nextStarted(main));
        Jobs.waitFor(activity, OnlineShopCategoryFragment.class);
        ListView categories = (ListView) activity.findViewById(R.id.categoryListView);
        // Only two categories are listed.
        assertEquals(2, categories.getAdapter().getCount());
        String first = Jobs.text(categories.getAdapter().getView(0, null, categories));
        assertEquals("シャンプー\nShampoo\n", first);
    }

    @Test
    public void categoryShowsItsItemsAndACellOpensTheItem() {
        openCategories();
        tapCategory(1);
        assertEquals("スタイリング", toolbarTitle());
        // First grid row: ヘアオイル, then ワックス with its NEW badge before it, then an empty third cell
        // that gives an empty line.
        assertEquals("ヘアオイル\nNEW\nワックス\n\n", cells());
        tapCell(0);
        Jobs.waitFor(activity, OnlineShopDetailItemFragment.class);
        assertEquals("ヘアオイル", text(R.id.itemTitle));
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnItems() {
        // With these reset pairs, category 0 is expected to hold four items: three fill the first
        // row and ワックス sits alone in the second.
        Jobs.reset("items.2._category", "1", "items.3._category", "1", "items.3.new_item_flg", "0", "items.3.image", "");
        openCategories();
        tapCategory(0);
        ListView grid = (ListView) activity.findViewById(R.id.itemList);
        // The first row is kept so it can be passed back later as a recycled convertView.
        final View row = grid.getAdapter().getView(0, null, grid);
        final int[] images = {R.id.grid_image1, R.id.grid_image2, R.id.grid_image3};
        // All three images must load first; otherwise the null checks after recycling could pass
        // merely because nothing had loaded.
        Jobs.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int image : images) {
                    if (((ImageView) row.findViewById(image)).getDrawable() == null) {
                        return false;
                    }
                }
                return true;
            }
        });
        assertEquals("NEW\nモイストシャンプー\nスカルプシャンプー\nヘアオイル\n", Jobs.text(row));

        // The kept row is passed as convertView for row 1, so the adapter refills the same view.
        grid.getAdapter().getView(1, row, grid);
        // Row 1 shows only ワックス, without NEW, and two empty cells, and every image is cleared.
        assertEquals("ワックス\n\n\n", Jobs.text(row));
        for (int image : images) {
            assertNull(((ImageView) row.findViewById(image)).getDrawable());
        }
        View empty = row.findViewById(R.id.item2);
        long now = SystemClock.uptimeMillis();
        empty.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        empty.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Posted work on the main looper is run before checking that tapping the empty cell left
        // the item list in place.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Jobs.content(activity) instanceof OnlineShopItemListFragment);
    }

    @Test
    public void shopAndShareButtonsDoNothingWhenNoItemLoaded() {
        openCategories();
        tapCategory(0);
        // Reset after the list is shown with items.0.id set to 99; the detail opened next is
        // expected to have no item, so its buttons start nothing and show no ShareDialog.
        Jobs.reset("items.0.id", "99");
        tapCell(0);
        Jobs.waitFor(activity, OnlineShopDetailItemFragment.class);
        activity.findViewById(R.id.itemShopBtn).performClick();
        activity.findViewById(R.id.itemTwitter).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    @Test
    public void favouritesWithNoneShowTheNoItemDialog() {
        openCategories();
        // The toolbar item opens favourites; with none saved, an OK dialog appears and the
        // category screen stays.
        Jobs.tapToolbarItem(activity.mToolbar);
        assertTrue(Jobs.okDialog(activity).contains("お気に入りの商品はありません。"));
        assertTrue(Jobs.content(activity) instanceof OnlineShopCategoryFragment);
    }

    @Test
    public void favouriteToggleShowsInTheFavouritesList() {
        openCategories();
        tapCategory(0);
        tapCell(0);
        Jobs.waitFor(activity, OnlineShopDetailItemFragment.class);
        activity.findViewById(R.id.itemFavorite).performClick();
        assertTrue(Jobs.okDialog(activity).contains("お気に入りに追加しました。"));
        assertEquals(R.drawable.icon_favorite_on, favouriteIcon());
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        // Two back presses go from detail to the item list and then to the categories.
        back();
        back();
        Jobs.waitFor(activity, OnlineShopCategoryFragment.class);
        Jobs.tapToolbarItem(activity.mToolbar);
        Jobs.waitFor(activity, OnlineShopItemListFragment.class);
        assertEquals("お気に入り", toolbarTitle());
        // The favourites grid holds the one item that was liked.
        assertEquals("NEW\nモイストシャンプー\n\n\n", cells());
        tapCell(0);
        Jobs.waitFor(activity, OnlineShopDetailItemFragment.class);
        assertEquals(R.drawable.icon_favorite_on, favouriteIcon());
        activity.findViewById(R.id.itemFavorite).performClick();
        assertTrue(Jobs.okDialog(activity).contains("お気に入りから削除しました。"));
        assertEquals(R.drawable.icon_favorite, favouriteIcon());
    }

    @Test
    public void recommendedItemsListTheServersItems() {
        open("31", null);
        Jobs.waitFor(activity, OnlineShopItemListFragment.class);
        assertEquals("おすすめ商品", toolbarTitle());
        assertEquals("NEW\nモイストシャンプー\nヘアオイル\n\n", cells());
    }

    @Test
    public void homeItemOpensItsDetailWhoseShopButtonOpensTheBrowser() throws Exception {
        MainActivity main = home();
        ListView items = (ListView) main.findViewById(R.id.recommendItemList);
        // recommendItem1 is the first cell of the first home row.
        items.getAdapter().getView(0, null, items).findViewById(R.id.recommendItem1).performClick();
        Intent detail = Jobs.nextStarted(main);
        assertEquals("32", detail.getStringExtra("type"));
        activity = (FunctionActivity) Jobs.start(detail);
        Jobs.waitFor(activity, OnlineShopDetailItemFragment.class);
        assertEquals("モイストシャンプー", text(R.id.itemTitle));
        assertEquals("3,300円", text(R.id.itemPrice));
        assertEquals("しっとりまとまる", text(R.id.itemComment1));
        assertEquals("ダメージ毛向けのアミノ酸シャンプーです。", text(R.id.itemComment2));
        activity.findViewById(R.id.itemShopBtn).performClick();
        Intent browser = Jobs.nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The shop button opens the item's URL with ACTION_VIEW.
        assertEquals("http://salon.example/shop/item/1", browser.getDataString());
    }

    @Test
    public void shareOpensTheAppAndThanksOrSaysTheAppIsMissing() {
        // Twitter is installed and LINE is not, so the Twitter share goes through while the LINE
        // share ends in the missing-app dialog.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        twitter.applicationInfo = new ApplicationInfo();
        twitter.applicationInfo.packageName = twitter.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(twitter);
        open("31", null);
        Jobs.waitFor(activity, OnlineShopItemListFragment.class);
        tapCell(0);
        Jobs.waitFor(activity, OnlineShopDetailItemFragment.class);

        activity.findViewById(R.id.itemTwitter).performClick();
        String text = Jobs.dialogText();
        assertTrue(text.startsWith("Twitterでシェア\n\nモイストシャンプー\nダメージ毛向けのアミノ酸シャンプーです。\n---\n"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        Intent post = Jobs.nextStarted(activity);
        // The data string is decoded before comparing, and the message starts with a newline
        // before the title.
        assertTrue(Uri.decode(post.getDataString()).startsWith("twitter://post?message=\nモイストシャンプー\nダメージ毛"));
        // Delivering RESULT_OK for the post intent is expected to show ThankFragment.
        shadowOf(activity).receiveResult(post, Activity.RESULT_OK, null);
        Jobs.waitFor(activity, OnlineShopDetailItemFragment.ThankFragment.class);
        assertTrue(Jobs.text(Jobs.content(activity).getView()).contains("シェアありがとうございました。"));

        // Back from the thanks screen returns to the item detail.
        back();
        Jobs.waitFor(activity, OnlineShopDetailItemFragment.class);
        activity.findViewById(R.id.itemLine).performClick();
        Jobs.dialogText();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertTrue(Jobs.okDialog(activity).contains("LINEアプリがインストールされていません。"));
    }

    private MainActivity home() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Jobs.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) main.findViewById(R.id.recommendItemList)).getAdapter() != null;
            }
        });
        return main;
    }

    private View rowOf(ListView list, String item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                // A fresh row is built for the first adapter item equal to the given string;
                // comparison uses equals on the adapter item.
                return list.getAdapter().getView(i, null, list);
            }
        }
        // Fails the test when no row matches.
        throw new AssertionError("no row " + item);
    }

    private void open(String type, Parcelable content) {
        // content may be null, as with type "31"; tab_type is always "1".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunctionActivity.class)
                .putExtra("type", type).putExtra("tab_type", "1").putExtra("content", content);
        activity = Robolectric.buildActivity(FunctionActivity.class, intent).setup().get();
    }

    private void openCategories() {
        // Category screens need an OnlineShop as content, here with 0 and the shop URL.
        open("11", new OnlineShop(0, "http://salon.example/shop"));
        Jobs.waitFor(activity, OnlineShopCategoryFragment.class);
    }

    private void tapCategory(int position) {
        ListView categories = (ListView) activity.findViewById(R.id.categoryListView);
        // The click is made on a row built by getView and not on an on-screen child.
        categories.getAdapter().getView(position, null, categories).performClick();
        Jobs.waitFor(activity, OnlineShopItemListFragment.class);
    }

    /** The grid's shown texts, row by row (a NEW badge comes before its title; an empty cell gives an empty line). */
    private String cells() {
        ListView grid = (ListView) activity.findViewById(R.id.itemList);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Every row is built fresh and their texts are concatenated, so an empty cell still
            // adds its line.
            out.append(Jobs.text(grid.getAdapter().getView(i, null, grid)));
        }
        return out.toString();
    }

    /** Touches a grid cell (first row) down and up, as a finger does. */
    private void tapCell(int cell) {
        ListView grid = (ListView) activity.findViewById(R.id.itemList);
        View row = grid.getAdapter().getView(0, null, grid);
        // cell 0, 1 or 2 picks item1, item2 or item3 in the first row only; any other index throws
        // ArrayIndexOutOfBoundsException.
        View item = row.findViewById(new int[]{R.id.item1, R.id.item2, R.id.item3}[cell]);
        long now = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private void back() {
        // Calls onKeyDown directly with a back key-down event; no key-up is sent.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private int favouriteIcon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.itemFavorite)).getDrawable()).getCreatedFromResId();
    }

    private String toolbarTitle() {
        // Reads the view with id toolbarTitleEn, which the tests expect to hold titles such as
        // "スタイリング".
        return text(R.id.toolbarTitleEn);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
