/*
 * Robolectric tests for the menu tab of MainActivity and for the menu screens of FunctionActivity.
 * They cover the shop spinner for a registered or unregistered member, opening a category, a
 * failed load, likes on a recommended menu, and sharing it. seed gives the device the ANDROID_ID
 * "menu-device". memberShop posts that same id as device_id, so a registration made before the
 * activity is built applies to this device.
 */
package jp.co.melsalor.salonapps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.activity.MainActivity;
import jp.co.melsalor.salonapps.common.HttpHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    @Before
    public void seed() {
        Jobs.reset();
        // The value must stay equal to the device_id that memberShop posts, or the registration
        // would not belong to this device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "menu-device");
    }

    @Test
    public void menuTabShowsTheMembersShopAndOpensACategory() throws Exception {
        // Registration happens before MainActivity is built; with shop "2", the spinner is
        // expected to select "メルサロ 横浜店".
        memberShop("2");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        ListView list = (ListView) main.findViewById(R.id.listView);
        // Jobs.text joins the row lines, each ending in a newline: two rows, each a Japanese name
        // followed by an English name.
        Jobs.until(() -> Jobs.text(list).equals("カット\nCut\nパーマ\nPerm\n"));
        Spinner spinner = (Spinner) main.findViewById(R.id.shopSpinner);
        assertEquals("メルサロ 横浜店", spinner.getSelectedItem());

        // Clicking row 1 is expected to start an intent with type "23", which Jobs.start then
        // launches to reach the menu list.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent detail = Jobs.nextStarted(main);
        assertEquals("23", detail.getStringExtra("type"));
        Activity function = Jobs.start(detail);
        Jobs.until(() -> Jobs.text(function.findViewById(R.id.listView)).contains("デジタルパーマ"));
        // The price is shown with a thousands separator: 13200 appears as "13,200円".
        assertTrue(Jobs.text(function.findViewById(R.id.listView)).contains("13,200円"));
        Jobs.until(() -> ((ImageView) function.findViewById(R.id.menuImage)).getDrawable() != null);
    }

    @Test
    public void unregisteredMemberSeesTheFirstShopAndAReloadKeepsThePickedOne() {
        // The controller is kept so the same activity can be paused and resumed later in the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = controller.get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        ListView list = (ListView) main.findViewById(R.id.listView);
        Jobs.until(() -> Jobs.text(list).contains("カラー\nColor"));
        Spinner spinner = (Spinner) main.findViewById(R.id.shopSpinner);
        // With no member registered, the spinner starts at position 0 and stays enabled, and
        // shopNameMask is hidden.
        assertEquals(0, spinner.getSelectedItemPosition());
        assertTrue(spinner.isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.shopNameMask).getVisibility());

        spinner.setSelection(1);
        Jobs.until(() -> Jobs.text(list).contains("パーマ\nPerm"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Jobs.nextStarted(main);
        // The old adapter is kept so the wait below can see that a new one was set after resume;
        // without this, the text of the old list would meet the condition at once.
        Adapter before = list.getAdapter();
        controller.pause().resume();
        Jobs.until(() -> list.getAdapter() != before && Jobs.text(list).contains("パーマ\nPerm"));
        // After the reload the spinner still shows the shop picked before, position 1.
        assertEquals(1, spinner.getSelectedItemPosition());
    }

    @Test
    public void menuTabFailureShowsErrorAndNoData() {
        // Reset is called here with the pair "menus" and "broken"; the test then expects the
        // no-data view and a dialog whose text starts with "Error".
        Jobs.reset("menus", "broken");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        Jobs.until(() -> main.findViewById(R.id.menu_no_data).getVisibility() == View.VISIBLE);
        assertTrue(Jobs.dialogText().startsWith("Error\n"));
    }

    @Test
    public void recommendedMenuListOpensDetailWhoseLikeFollowsTheServer() throws Exception {
        // Type "17" with tab_type "1" opens the recommended menu list directly, without going
        // through MainActivity.
        Activity function = Robolectric.buildActivity(FunctionActivity.class, new Intent().putExtra("type", "17").putExtra("tab_type", "1")).setup().get();
        ListView list = (ListView) function.findViewById(R.id.listView);
        Jobs.until(() -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(1), 1, 0);
        Jobs.until(() -> "ヘッドスパ".equals(((TextView) function.findViewById(R.id.title)).getText().toString()));
        ImageView like = (ImageView) function.findViewById(R.id.favorite);
        // Before any click the icon is the off state, icon_favorite.
        assertEquals(R.drawable.icon_favorite, shadowOf(like.getDrawable()).getCreatedFromResId());

        // Each toggle is awaited before the next click, so the second click starts from the on
        // state and must turn it back off.
        like.performClick();
        Jobs.until(() -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.icon_favorite_on);
        like.performClick();
        Jobs.until(() -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.icon_favorite);
    }

    @Test
    public void recommendedMenuFromHomeSharesOnLineAndTellsWhenTwitterIsMissing() throws Exception {
        // LINE is installed with an ApplicationInfo carrying the same package name, before
        // MainActivity is built; Twitter is not installed.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        line.applicationInfo = new ApplicationInfo();
        line.applicationInfo.packageName = line.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(line);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = (ListView) main.findViewById(R.id.recommendMenuList);
        Jobs.until(() -> home.getChildCount() == 2);
        home.performItemClick(home.getChildAt(0), 0, 0);
        Intent detail = Jobs.nextStarted(main);
        // A home recommended-menu row opens type "18".
        assertEquals("18", detail.getStringExtra("type"));
        Activity function = Jobs.start(detail);
        Jobs.until(() -> function.findViewById(R.id.line).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, function.findViewById(R.id.facebook).getVisibility());

        function.findViewById(R.id.line).performClick();
        // The share dialog lists the title, the description and the image URL on separate lines.
        assertTrue(Jobs.dialogText().contains("髪質改善トリートメント\nうねりやパサつきを抑えて艶髪に。\nhttp://salon-api.example/img/rmenu1.png"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // Only the scheme and the path are checked; the path is expected to contain the title.
        Uri shared = Jobs.nextStarted(function).getData();
        assertEquals("line", shared.getScheme());
        assertTrue(shared.getPath().contains("髪質改善トリートメント"));

        function.findViewById(R.id.twitter).performClick();
        Jobs.dialogText();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // Without Twitter, confirming the share leads to a dialog that starts "シェアできません" and names
        // the Twitter app.
        assertTrue(Jobs.dialogText().startsWith("シェアできません\nTwitterアプリ"));
    }

    /** Registers this device's member at the shop, as the member form does. */
    private static void memberShop(String shop) {
        // The form has the device id, two name parts and the shop; success is judged only by the
        // quoted "200" in the response body.
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("device_id", "menu-device"));
        form.add(new BasicNameValuePair("name1", "佐藤"));
        form.add(new BasicNameValuePair("name2", "次郎"));
        form.add(new BasicNameValuePair("shop", shop));
        assertTrue(HttpHelper.getData("http://api.example/index.php/services/member/setMemberInfo", form).contains("\"200\""));
    }
}
