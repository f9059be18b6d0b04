/*
 * Robolectric tests of the access tab and the shop detail screen. Each test starts MainActivity or
 * FunctionActivity and waits with Jobs.until for content to appear. It then checks text with
 * Jobs.text, dialogs with Jobs.dialogText and ShadowDialog, and started intents with
 * Jobs.nextStarted. The detail screen opens with type "24", tab_type "5" and a Shop extra that
 * carries only its id.
 */
package jp.co.melsalor.salonapps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.melsalor.salonapps.activity.BaseActivity;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.activity.MainActivity;
import jp.co.melsalor.salonapps.activity.WebViewActivity;
import jp.co.melsalor.salonapps.model.Shop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccessJobsTest {

    /**
     * The expected text of the top shop block, one item per line: name lines, detail, the address,
     * phone, hours and memo sections, and the map line with zoom 15 and bearing 0.
     */
    private static final String TOP_SHOP = "メルサロ 表参道店\nめるさろ おもてさんどうてん\n表参道駅から徒歩3分のサロンです。\n"
            + "住所\n〒150-0001\n東京都渋谷区神宮前4-1-1\nメルサロビル2F\n電話\n03-1234-5678\n営業時間\n10:00〜20:00\nMEMO\n定休日 毎週火曜日\n"
            + "MAP 35.66540, 139.71200 zoom 15 bearing 0\n\u25BC 35.66540, 139.71200\n";

    @Before
    public void seed() {
        // Runs before each test. Tests that need different data call reset again with key and
        // value pairs before building an activity.
        Jobs.reset();
    }

    /**
     * Selects tab index 3, the access tab, and waits until accessBase is visible and the shop list
     * shows two rows.
     */
    private static Activity accessTab() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(3).select();
        Jobs.until(() -> main.findViewById(R.id.accessBase).getVisibility() == View.VISIBLE
                && ((ListView) main.findViewById(R.id.accessShopList)).getChildCount() == 2);
        return main;
    }

    @Test
    public void accessTabShowsTheTopShopAndOpensAnotherShop() {
        Activity main = accessTab();
        assertTrue(Jobs.text(main.findViewById(R.id.accessBase)).contains(TOP_SHOP));
        Jobs.until(() -> ((ImageView) main.findViewById(R.id.accessImage)).getDrawable() != null);

        ListView shops = (ListView) main.findViewById(R.id.accessShopList);
        // Clicks the second row (position 1). The started intent must be the detail type "24"
        // carrying the Shop with id 2.
        shops.performItemClick(shops.getChildAt(1), 1, 0);
        Intent other = Jobs.nextStarted(main);
        assertEquals("24", other.getStringExtra("type"));
        assertEquals(2, ((Shop) other.getParcelableExtra("content")).getId());
    }

    @Test
    public void otherShopDetailShowsThatShop() {
        Shop shop = new Shop();
        shop.setId(2);
        Activity function = Robolectric.buildActivity(FunctionActivity.class,
                new Intent().putExtra("type", "24").putExtra("tab_type", "5").putExtra("content", shop)).setup().get();
        // The extra carries only id 2, so the name shown must come from that id's shop data.
        Jobs.until(() -> "メルサロ 横浜店".equals(((TextView) function.findViewById(R.id.accessName)).getText().toString()));
        assertTrue(Jobs.text(function.findViewById(R.id.functionContent)).contains("住所\n〒220-0005\n神奈川県横浜市西区南幸2-2-2\n3F\n"
                + "電話\n045-987-6543\n営業時間\n9:00〜19:00\nMEMO\n定休日 毎週月曜日\nMAP 35.46600, 139.62000 zoom 15 bearing 0\n\u25BC 35.46600, 139.62000\n"));
        // The second shop has no Instagram button, and its Twitter button must open a
        // WebViewActivity with that shop's own URL.
        assertEquals(View.GONE, function.findViewById(R.id.buttonInstagram).getVisibility());

        function.findViewById(R.id.buttonTwitter).performClick();
        Intent web = Jobs.nextStarted(function);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://salon.example/twitter/2", web.getStringExtra("url"));
    }

    @Test
    public void topShopLinksPhoneAndMap() {
        Activity main = accessTab();
        assertEquals(View.GONE, main.findViewById(R.id.buttonFacebook).getVisibility());
        main.findViewById(R.id.buttonInstagram).performClick();
        assertEquals("http://salon.example/instagram/1", Jobs.nextStarted(main).getStringExtra("url"));

        main.findViewById(R.id.phoneButton).performClick();
        // The dialog lists the title, the question, the number and the two buttons, one per line.
        assertEquals("確認\n電話しますか？\n03-1234-5678\nいいえ\nはい\n", Jobs.dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        // The negative button closes the dialog without dialing; the next tap reopens it to test
        // the positive path.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        main.findViewById(R.id.phoneButton).performClick();
        Jobs.dialogText();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        Intent dial = Jobs.nextStarted(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:03-1234-5678", dial.getDataString());

        // This first tap happens before any maps app is registered, so the expected intent is a
        // web URL. The coordinates are cut to four decimals, so 35.66540 becomes 35.6654 and
        // 139.71200 becomes 139.7120.
        main.findViewById(R.id.mapButton).performClick();
        assertEquals("https://www.google.co.jp/maps/@35.6654,139.7120,15z", Jobs.nextStarted(main).getDataString());
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers the Maps activity with a geo VIEW filter. After that, the same tap must target
        // that package with a geo URI.
        packages.addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        packages.addIntentFilterForActivity(maps, geo);
        main.findViewById(R.id.mapButton).performClick();
        Intent map = Jobs.nextStarted(main);
        assertEquals("com.google.android.apps.maps", map.getPackage());
        assertTrue(map.getDataString().startsWith("geo:35.6654,139.7120?q=35.6654,139.7120"));
    }

    @Test
    public void failuresShowErrorOnTheTabAndNothingOnTheDetail() {
        // With this reset, the tab must end on noData with an Error dialog and with accessBase
        // hidden.
        Jobs.reset("shops", "broken");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(3).select();
        Jobs.until(() -> main.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        assertTrue(Jobs.dialogText().startsWith("Error\n"));
        assertEquals(View.GONE, main.findViewById(R.id.accessBase).getVisibility());

        Shop unknown = new Shop();
        unknown.setId(99);
        // An unknown id: the detail must leave the name empty, and no dialog may follow its
        // progress dialog.
        BaseActivity function = Robolectric.buildActivity(FunctionActivity.class,
                new Intent().putExtra("type", "24").putExtra("tab_type", "5").putExtra("content", unknown)).setup().get();
        Jobs.until(() -> !function.isShowningDialog());
        assertEquals("", ((TextView) function.findViewById(R.id.accessName)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Empties the queue of started activities, so the assertNull below sees only what the
        // button clicks start.
        while (shadowOf(function).getNextStartedActivity() != null) {
            // drops the permission request that FunctionActivity starts
        }
        // Each of the three buttons must do nothing here: no activity starts and no dialog
        // replaces the progress dialog.
        for (int button : new int[]{R.id.buttonTwitter, R.id.phoneButton, R.id.mapButton}) {
            function.findViewById(button).performClick();
        }
        assertNull(shadowOf(function).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    /** A coordinate that is not a number (the text null on the tab, a word on the detail) hides the map instead of crashing. */
    @Test
    public void coordinateThatIsNotANumberHidesTheMap() {
        // Breaks the latitude of shop 0 for the tab check and the longitude of shop 1 for the
        // detail check, so each screen meets one bad coordinate.
        Jobs.reset("shops.0.latitude", "null", "shops.1.longitude", "east");
        Activity main = accessTab();
        // The parent of the map button is hidden, so the whole map row is gone, not just the
        // button.
        assertEquals(View.GONE, ((View) main.findViewById(R.id.mapButton).getParent()).getVisibility());

        Shop shop = new Shop();
        shop.setId(2);
        Activity function = Robolectric.buildActivity(FunctionActivity.class,
                new Intent().putExtra("type", "24").putExtra("tab_type", "5").putExtra("content", shop)).setup().get();
        Jobs.until(() -> "メルサロ 横浜店".equals(((TextView) function.findViewById(R.id.accessName)).getText().toString()));
        assertEquals(View.GONE, ((View) function.findViewById(R.id.mapButton).getParent()).getVisibility());
    }
}
