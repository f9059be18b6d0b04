/*
 * Robolectric tests for the movie (type "13"), reservation (type "9") and staff (type "14")
 * functions of FunctionActivity. list waits until a ListView has an exact row count and no dialog
 * is showing, then returns it. opened checks that the next started intent targets WebViewActivity
 * and returns its "url" extra. Two of the tests keep an ActivityController to recreate, pause or
 * resume the activity, and one calls Jobs.reset a second time partway through.
 */
package jp.co.melsalor.salonapps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.activity.WebViewActivity;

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

@RunWith(RobolectricTestRunner.class)
public class MovieReservationStaffJobsTest {

    @Before
    public void seed() {
        Jobs.reset();
    }

    private static String text(Activity a, int id) {
        View v = a.findViewById(id);
        // Returns null when the view is absent, so the method can be used in wait conditions
        // before the screen has loaded.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private static ListView list(Activity a, int id, int rows) {
        Jobs.until(() -> {
            ListView l = (ListView) a.findViewById(id);
            // The row count must match exactly and no dialog may be showing; for example, after
            // the spinner is set to 1, the staff list is awaited at 1 row and not merely at a
            // non-empty list.
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() == rows && !((FunctionActivity) a).isShowningDialog();
        });
        // The view is looked up again after the wait and not taken from inside the lambda.
        return (ListView) a.findViewById(id);
    }

    private static String rowText(ListView list, int position, int id) {
        // The row is built fresh by getView, so its text does not depend on which rows are on
        // screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static String opened(Activity a) {
        Intent next = Jobs.nextStarted(a);
        // Fails with an assertion if the next activity is not WebViewActivity; a null component
        // would throw instead.
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    @Test
    public void movieDetailCuesVideoLikesAndSharesOnTwitter() {
        FunctionActivity a = Jobs.openFunction("13");
        ListView movies = list(a, R.id.listView, 2);
        assertEquals("3:05", rowText(movies, 0, R.id.movieTime));
        // Row 0 shows a duration of "3:05" and a like count of 12.
        assertEquals("12", rowText(movies, 0, R.id.likeNum));

        movies.performItemClick(null, 0, 0);
        Jobs.until(() -> a.findViewById(R.id.movieContent) != null && Jobs.text(a.findViewById(R.id.movieContent)).contains("YouTube salonVideo1"));
        assertEquals("自宅でできるブローのコツ", text(a, R.id.title));

        a.findViewById(R.id.likeButton).performClick();
        Jobs.until(() -> shadowOf(((ImageView) a.findViewById(R.id.likeButton)).getDrawable()).getCreatedFromResId() == R.drawable.movie_icon_heart_white_on);

        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(a.getPackageManager()).installPackage(twitter);
        a.findViewById(R.id.twitterButton).performClick();
        Dialog share = Jobs.shownDialog();
        // The share text is the title, the description and the movie URL, followed by a "--" line.
        assertTrue(Jobs.text(share.getWindow().getDecorView()).contains("自宅でできるブローのコツ\nスタイリストが簡単なブローの方法をご紹介します。\nhttp://salon.example/movie/1\n--\n"));
        share.findViewById(R.id.positive).performClick();
        assertTrue(Jobs.nextStarted(a).getDataString().startsWith("twitter://post?message="));
    }

    /** The movie screen made again (the activity rebuilt, then back from the list it opens on) holds one player, the video cued. */
    @Test
    public void movieDetailMadeAgainHoldsOnePlayer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunctionActivity.class).putExtra("type", "13").putExtra("tab_type", "1");
        ActivityController<FunctionActivity> controller = Robolectric.buildActivity(FunctionActivity.class, intent).setup();
        list(controller.get(), R.id.listView, 2).performItemClick(null, 0, 0);
        Jobs.until(() -> controller.get().findViewById(R.id.movieContent) != null && !controller.get().isShowningDialog());
        // recreate replaces the activity, so the new instance is taken from the controller
        // afterwards and not from an earlier reference.
        controller.recreate();
        FunctionActivity a = controller.get();
        Jobs.until(() -> !a.isShowningDialog());
        a.popBackStack();
        Jobs.until(() -> a.findViewById(R.id.movieContent) != null);
        ViewGroup player = (ViewGroup) a.findViewById(R.id.movieContent);
        // After the rebuild and the return from the list, the movie container must hold exactly
        // one child, with the cued video's text.
        assertEquals(1, player.getChildCount());
        assertEquals("\u25B6 YouTube salonVideo1\n", Jobs.text(player));
    }

    @Test
    public void reservationLinksOpenWebView() {
        FunctionActivity a = Jobs.openFunction("9");
        ListView shops = list(a, R.id.shopList, 2);
        assertEquals("メルサロ 横浜店", rowText(shops, 1, R.id.reservationShopName));
        shops.performItemClick(null, 1, 0);
        assertEquals("http://salon.example/reserve/2", opened(a));
    }

    /** One link opens at once and coming back closes the screen; reserve_list_disp 0 shows the off text instead. */
    @Test
    public void reservationSingleLinkOpensAtOnceAndDispZeroShowsOffText() {
        // With this reset pair, the screen is expected to open the first reservation URL at once,
        // without showing a list.
        Jobs.reset("shops.1.reserve_url", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunctionActivity.class).putExtra("type", "9").putExtra("tab_type", "1");
        ActivityController<FunctionActivity> controller = Robolectric.buildActivity(FunctionActivity.class, intent).setup();
        FunctionActivity a = controller.get();
        assertEquals("http://salon.example/reserve/1", opened(a));
        // Pausing and resuming stands for coming back from the WebView, and the activity is then
        // expected to finish.
        controller.pause().resume();
        Jobs.until(a::isFinishing);

        // Reset a second time with reserve_list_disp set to "0", then a new activity is opened for
        // the off-text case.
        Jobs.reset("reserve.reserve_list_disp", "0");
        FunctionActivity off = Jobs.openFunction("9");
        Jobs.until(() -> off.findViewById(R.id.non_text).getVisibility() == View.VISIBLE);
        assertEquals("現在ネット予約は受け付けていません。お電話でご予約ください。", text(off, R.id.non_text));
        // The reservation area is hidden while the off text shows.
        assertEquals(View.GONE, off.findViewById(R.id.reservation_on).getVisibility());
    }

    @Test
    public void staffShopsRowsDetailLinksAndStyles() {
        FunctionActivity a = Jobs.openFunction("14");
        ListView staff = list(a, R.id.listView, 2);
        Spinner shops = (Spinner) a.findViewById(R.id.shopSpinner);
        // The spinner starts on its first shop; switching to shop 1 leaves one staff row, and
        // switching back restores two rows before the click.
        assertEquals("メルサロ 表参道店", shops.getSelectedItem());
        shops.setSelection(1);
        staff = list(a, R.id.listView, 1);
        assertEquals("高橋 美咲", rowText(staff, 0, R.id.staffRowName));
        shops.setSelection(0);
        staff = list(a, R.id.listView, 2);

        staff.performItemClick(null, 0, 0);
        // Waits for the English name and for the dialog to close, because the views below are read
        // only after loading.
        Jobs.until(() -> "Yui Sato".equals(text(a, R.id.staffNameEn)) && !a.isShowningDialog());
        assertEquals(View.GONE, a.findViewById(R.id.staffNameJa).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.facebook).getVisibility());
        a.findViewById(R.id.blog).performClick();
        assertEquals("http://salon.example/blog/staff1", opened(a));

        // staff 1 cut hairs 4 and 1; the first thumbnail opens the hair detail pager on hair 4
        ViewGroup styles = (ViewGroup) a.findViewById(R.id.staffStyles);
        // The styles area holds a single row of thumbnails, and image1 in that row opens the first
        // style.
        assertEquals(1, styles.getChildCount());
        styles.getChildAt(0).findViewById(R.id.image1).performClick();
        Jobs.until(() -> "艶ストレート".equals(text(a, R.id.jTitle)));
        // The next arrow shows because the pager has another hair after the first one.
        assertEquals(View.VISIBLE, a.findViewById(R.id.next_arrow).getVisibility());
    }
}
