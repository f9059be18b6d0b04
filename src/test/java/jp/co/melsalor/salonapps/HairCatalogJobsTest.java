/*
 * Robolectric tests for the hair catalog in FunctionActivity of type "7": the Ladies and Mens
 * tabs, category and new-style lists, the detail pager with likes, tags, favourites and stylist,
 * and a reload after a failed load. Screens replace each other as the user moves, so count and
 * text return -1 or null for views that are absent, and each step polls with Jobs.until until the
 * expected view and values appear. openCatalog is the usual starting point; the failure test
 * builds its own controller so it can pause and resume.
 */
package jp.co.melsalor.salonapps;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.melsalor.salonapps.activity.FunctionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Seed: Ladies categories ショート (hairs 2, 1) and ロング (5, 4), new styles 5, 4, 2, 1; Mens category メンズ (6, 3). */
@RunWith(RobolectricTestRunner.class)
public class HairCatalogJobsTest {

    @Before
    public void seed() {
        Jobs.reset();
    }

    private static int count(Activity a, int id) {
        View v = a.findViewById(id);
        // Returns -1 rather than throwing when the view is absent, so a poll can keep comparing
        // while a screen is still being built.
        return v == null ? -1 : ((ViewGroup) v).getChildCount();
    }

    private static String text(Activity a, int id) {
        View v = a.findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private static FunctionActivity openCatalog() {
        FunctionActivity a = Jobs.openFunction("7");
        // The top counts as loaded once ladiesCategoryBase2 holds one child and the loading dialog
        // is gone.
        Jobs.until(() -> count(a, R.id.ladiesCategoryBase2) == 1 && !a.isShowningDialog());
        return a;
    }

    @Test
    public void catalogTabsCategoriesAndNewStylesOpenLists() {
        FunctionActivity a = openCatalog();
        assertEquals("ショート", text(a, R.id.categoryTitle));
        // The first Ladies category is ショート, and its two hairs, 2 and 1, fill contentsBase1.
        assertEquals(2, count(a, R.id.contentsBase1));

        a.findViewById(R.id.mensButton).performClick();
        // The Mens tab shows one category (メンズ), with one entry in contentsBase2.
        assertEquals(View.VISIBLE, a.findViewById(R.id.mensCategory).getVisibility());
        assertEquals(1, count(a, R.id.mensCategoryBase1));
        assertEquals(1, count(a, R.id.contentsBase2));

        ((ViewGroup) a.findViewById(R.id.mensCategoryBase1)).getChildAt(0).performClick();
        Jobs.until(() -> a.findViewById(R.id.headerMasking) != null);
        assertEquals("めんず", text(a, R.id.categorySubTitle));
        // Opening メンズ gives a list subtitled めんず; its hairs 6 and 3 are counted across the three
        // column containers.
        assertEquals(2, count(a, R.id.contentsBase1) + count(a, R.id.contentsBase2) + count(a, R.id.contentsBase3));

        // a tab on the list goes back to the top on that tab
        a.findViewById(R.id.ladiesButton).performClick();
        Jobs.until(() -> a.findViewById(R.id.ladiesCategory) != null && count(a, R.id.ladiesCategoryBase1) == 1 && !a.isShowningDialog());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ladiesCategory).getVisibility());

        // After returning to the Ladies top, "more" on new styles opens a list with the
        // cate_newstyle_w header and all four new styles: 5, 4, 2 and 1.
        a.findViewById(R.id.newStyleMore).performClick();
        Jobs.until(() -> a.findViewById(R.id.headerImage) != null);
        assertEquals(R.drawable.cate_newstyle_w, shadowOf(((ImageView) a.findViewById(R.id.headerImage)).getDrawable()).getCreatedFromResId());
        assertEquals(4, count(a, R.id.contentsBase1) + count(a, R.id.contentsBase2) + count(a, R.id.contentsBase3));
    }

    @Test
    public void detailPagerFavouriteTagAndStylist() {
        FunctionActivity a = openCatalog();
        ((ViewGroup) a.findViewById(R.id.contentsBase1)).getChildAt(0).performClick();
        // The first tile opens ゆるふわロング with 7 likes; it is first in the pager, so its back arrow
        // is INVISIBLE.
        Jobs.until(() -> "ゆるふわロング".equals(text(a, R.id.jTitle)) && !a.isShowningDialog());
        assertEquals("7", text(a, R.id.likeCount));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.back_arrow).getVisibility());

        a.findViewById(R.id.heartImage).performClick();
        Jobs.until(() -> "8".equals(text(a, R.id.likeCount)));

        a.findViewById(R.id.next_arrow).performClick();
        // Moving to the next hair and back keeps the count at 8 and the heart on, so the like
        // outlived the page change.
        Jobs.until(() -> "艶ストレート".equals(text(a, R.id.jTitle)) && !a.isShowningDialog());
        a.findViewById(R.id.back_arrow).performClick();
        Jobs.until(() -> "ゆるふわロング".equals(text(a, R.id.jTitle)) && "8".equals(text(a, R.id.likeCount)));
        assertEquals(R.drawable.icon_heart_black_on, shadowOf(((ImageView) a.findViewById(R.id.heartImage)).getDrawable()).getCreatedFromResId());

        // the tag chip opens the tag list: hairs 5, 4 and 2 carry ゆるふわ
        tagChip(a.findViewById(R.id.tagBase), "ゆるふわ").performClick();
        // Three hairs carry ゆるふわ, and one of them lands in contentsBase3; popBackStack then
        // returns to the detail page.
        Jobs.until(() -> a.findViewById(R.id.tagTitle) != null && count(a, R.id.contentsBase3) == 1);
        assertEquals("ゆるふわ", text(a, R.id.tagTitle));
        a.popBackStack();
        Jobs.until(() -> "ゆるふわロング".equals(text(a, R.id.jTitle)) && !a.isShowningDialog());

        // the favourite tab on the pager shows the top's favourites: the hair just liked
        a.findViewById(R.id.favoriteButton).performClick();
        // The favourites shown here hold only the hair just liked, so favoriteContentsBase1 has
        // one child.
        Jobs.until(() -> a.findViewById(R.id.favoriteBase) != null && count(a, R.id.favoriteContentsBase1) == 1 && !a.isShowningDialog());
        assertEquals(View.VISIBLE, a.findViewById(R.id.favoriteBase).getVisibility());

        ((ViewGroup) a.findViewById(R.id.favoriteContentsBase1)).getChildAt(0).performClick();
        Jobs.until(() -> "高橋 美咲".equals(text(a, R.id.staffName)) && !a.isShowningDialog());
        // Tapping the stylist block opens the staff page, with the same name and the post カラーリスト.
        a.findViewById(R.id.staffBase).performClick();
        Jobs.until(() -> "高橋 美咲".equals(text(a, R.id.staffNameJa)));
        assertEquals("カラーリスト", text(a, R.id.staffPost));
    }

    /** After a load that gets no reply (no-data view and timeout dialog), the next reload on resume shows the catalog again. */
    @Test
    public void catalogShowsAgainWhenReloadSucceedsAfterFailure() {
        Jobs.reset("hair_categories", "broken");
        // The activity is built directly with type "7" and tab_type "1" so the controller stays
        // available; with hair_categories broken, it shows the timeout dialog and noData.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunctionActivity.class).putExtra("type", "7").putExtra("tab_type", "1");
        ActivityController<FunctionActivity> controller = Robolectric.buildActivity(FunctionActivity.class, intent).setup();
        FunctionActivity a = controller.get();
        assertTrue(Jobs.okDialog(a).contains(a.getString(R.string.network_timeout)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.noData).getVisibility());

        Jobs.reset();
        // After the default seed is restored, pause and resume load again; catalogBase returns and
        // noData is hidden.
        controller.pause().resume();
        Jobs.until(() -> count(a, R.id.ladiesCategoryBase2) == 1 && !a.isShowningDialog());
        assertEquals(View.VISIBLE, a.findViewById(R.id.catalogBase).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.noData).getVisibility());
    }

    /** A like or unlike that gets no reply leaves the heart and the count as they were, also after earlier ones went through. */
    @Test
    public void failedLikeAndUnlikeKeepHeartAndCount() {
        FunctionActivity a = openCatalog();
        ((ViewGroup) a.findViewById(R.id.contentsBase1)).getChildAt(0).performClick();
        Jobs.until(() -> "ゆるふわロング".equals(text(a, R.id.jTitle)) && !a.isShowningDialog());
        View heart = a.findViewById(R.id.heartImage);
        heart.performClick();
        // A like takes the count from 7 to 8 and an unlike takes it back to 7, so both requests
        // work before the failures are tested.
        Jobs.until(() -> "8".equals(text(a, R.id.likeCount)) && !a.isShowningDialog());
        heart.performClick();
        Jobs.until(() -> "7".equals(text(a, R.id.likeCount)) && !a.isShowningDialog());

        // With hairs "broken", a like that gets no reply leaves 7 and the plain heart.
        Jobs.reset("hairs", "broken");
        heart.performClick();
        Jobs.until(() -> !a.isShowningDialog());
        assertEquals("7", text(a, R.id.likeCount));
        assertEquals(R.drawable.icon_heart_black, shadowOf(((ImageView) heart).getDrawable()).getCreatedFromResId());

        Jobs.reset();
        heart.performClick();
        Jobs.until(() -> "8".equals(text(a, R.id.likeCount)) && !a.isShowningDialog());
        // After another successful like to 8, a failing unlike keeps 8 and the heart stays on.
        Jobs.reset("hairs", "broken");
        heart.performClick();
        Jobs.until(() -> !a.isShowningDialog());
        assertEquals("8", text(a, R.id.likeCount));
        assertEquals(R.drawable.icon_heart_black_on, shadowOf(((ImageView) heart).getDrawable()).getCreatedFromResId());
    }

    /**
     * Depth-first search in child order for a TextView whose text equals the title; returns the
     * first match, or null when no view in the tree matches.
     */
    private static View tagChip(View root, String title) {
        if (root instanceof TextView && title.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = tagChip(((ViewGroup) root).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
