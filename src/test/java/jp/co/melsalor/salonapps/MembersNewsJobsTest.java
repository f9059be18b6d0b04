/*
 * Robolectric tests that open FunctionActivity for type "8" (member card and rank page) and type
 * "2" (news list, detail, like and share) through the Jobs helpers. Each test follows the same
 * order: open the function, give Jobs.until a condition on the views, act on a view, then assert.
 * The small helpers read views back as text, drawable resource ids or a loaded list.
 */
package jp.co.melsalor.salonapps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.melsalor.salonapps.activity.FunctionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MembersNewsJobsTest {

    /**
     * Runs before each test, so the counts asserted below, such as four news rows, start from the
     * same Jobs.reset state and not from one left by an earlier test.
     */
    @Before
    public void seed() {
        Jobs.reset();
    }

    /**
     * Casts to TextView, so an id of another widget type throws ClassCastException, and an id not
     * in the layout throws NullPointerException at getText.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(Activity a, int id) {
        // The Robolectric shadow reports which R.drawable id the drawable was created from, so
        // icons are compared by resource id and not by pixels.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static ListView newsList(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.listView);
        // Gives null until an adapter is set, so the wait conditions can test for null instead of
        // failing on getAdapter().getCount().
        return list.getAdapter() == null ? null : list;
    }

    @Test
    public void membersCardShowsNameRankAndOpensRankPage() {
        FunctionActivity a = Jobs.openFunction("8");
        // The name and background are asserted only after the rank text has appeared, because they
        // are filled at the same point as the rank.
        Jobs.until(() -> "ブロンズ".equals(text(a, R.id.rank)));
        assertEquals("ゲスト", text(a, R.id.name));
        assertEquals(R.drawable.bg_blonze, icon(a, R.id.background));

        a.findViewById(R.id.whatRank).performClick();
        Jobs.until(() -> a.findViewById(R.id.contentsBase) != null);
        assertEquals("ご来店ありがとうございます。", text(a, R.id.description));
        LinearLayout rows = (LinearLayout) a.findViewById(R.id.contentsBase);
        // Three rank rows, and the third one (index 2) carries the name "ゴールド".
        assertEquals(3, rows.getChildCount());
        assertEquals("ゴールド", ((TextView) rows.getChildAt(2).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void newsListPagesAndDetailReadsLikesAndSharesOnLine() {
        FunctionActivity a = Jobs.openFunction("2");
        Jobs.until(() -> newsList(a) != null && newsList(a).getAdapter().getCount() == 4);
        ListView list = newsList(a);
        // getView with a null convertView builds a fresh row from the adapter, so the unread
        // marker is read from data rather than from an on-screen child.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.notification).getVisibility());

        // near the bottom the next page (limit 10, page 2) is asked for; it is empty, so the list stays
        NestedScrollView scroll = (NestedScrollView) a.findViewById(R.id.functionNestedScrollView);
        scroll.scrollTo(0, 100000);
        // The page-2 request is matched by its logged action name and its paging arguments, and
        // both substrings must appear in the same message.
        Jobs.until(() -> ShadowLog.getLogsForTag("request").stream().anyMatch(l -> l.msg.contains("GET_LIST_MESSAGE") && l.msg.contains("limit=10, page=2")));
        // The loading dialog has to close before the count is read; otherwise 4 could be read
        // before the empty second page was handled.
        Jobs.until(() -> !a.isShowningDialog());
        assertEquals(4, newsList(a).getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        Jobs.until(() -> a.findViewById(R.id.updated_at) != null);
        assertEquals("夏季休業のお知らせ", text(a, R.id.title));
        assertEquals("2024/07/20", text(a, R.id.updated_at));

        a.findViewById(R.id.favorite).performClick();
        // Liking is not immediate, so the test waits for the icon to switch to icon_favorite_on.
        Jobs.until(() -> icon(a, R.id.favorite) == R.drawable.icon_favorite_on);

        // LINE is added to the shadow package manager before its button is clicked, so the share
        // goes through to a started intent and not to a missing-app message.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(a.getPackageManager()).installPackage(line);
        a.findViewById(R.id.line).performClick();
        Dialog share = Jobs.shownDialog();
        // The share text is the title, the body and the image URL, each on its own line, followed
        // by a "--" line.
        assertTrue(Jobs.text(share.getWindow().getDecorView()).contains("夏季休業のお知らせ\n8月13日から15日まで全店休業いたします。\nhttp://salon.example/img/news4.png\n--\n"));
        share.findViewById(R.id.positive).performClick();
        Intent sent = Jobs.nextStarted(a);
        assertTrue(sent.getDataString().startsWith("line://msg/text/"));

        // back on the list, the read news has lost its unread marker
        a.popBackStack();
        Jobs.until(() -> newsList(a) != null && newsList(a).getAdapter().getCount() == 4);
        ListView again = newsList(a);
        assertEquals(View.GONE, again.getAdapter().getView(0, null, again).findViewById(R.id.notification).getVisibility());
    }

    /** News 1 has isSns 1: no share buttons; Twitter share without the Twitter app says it is missing. */
    @Test
    public void newsShareButtonsFollowIsSnsAndMissingAppIsReported() {
        FunctionActivity a = Jobs.openFunction("2");
        Jobs.until(() -> newsList(a) != null && newsList(a).getAdapter().getCount() == 4);
        newsList(a).performItemClick(null, 3, 0);
        Jobs.until(() -> a.findViewById(R.id.updated_at) != null);
        assertEquals(View.GONE, a.findViewById(R.id.line).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.twitter).getVisibility());

        a.popBackStack();
        Jobs.until(() -> newsList(a) != null && newsList(a).getAdapter().getCount() == 4);
        newsList(a).performItemClick(null, 1, 0);
        Jobs.until(() -> a.findViewById(R.id.updated_at) != null && a.findViewById(R.id.twitter).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.facebook).getVisibility());
        a.findViewById(R.id.twitter).performClick();
        Jobs.shownDialog().findViewById(R.id.positive).performClick();
        // No Twitter package is installed in this test, so confirming the share dialog shows a
        // second dialog saying the app is missing.
        assertTrue(Jobs.text(Jobs.shownDialog().getWindow().getDecorView()).contains("Twitterアプリがインストールされていません。"));
    }
}
