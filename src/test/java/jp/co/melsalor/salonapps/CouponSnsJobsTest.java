/*
 * Robolectric tests for the SNS share flow. The path starts at the Coupon tab's Twitter or LINE
 * button, goes to the share list screen and its ShareDialog, and ends either in the thanks
 * fragment after Twitter returns, or in a fail dialog when LINE is absent. Another test covers a
 * share list that fails to load. shareFirstCoupon is the shared path: it stores the started screen
 * in sns, which the tests then use to read the list and to feed back activity results.
 */
package jp.co.melsalor.salonapps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.melsalor.salonapps.activity.BaseActivity;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.activity.MainActivity;
import jp.co.melsalor.salonapps.fragment.CouponSnsThankFragment;
import jp.co.melsalor.salonapps.view.OkDialog;
import jp.co.melsalor.salonapps.view.ShareDialog;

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
public class CouponSnsJobsTest {

    /**
     * The share list activity started by shareFirstCoupon; it is null until that helper runs.
     */
    private FragmentActivity sns;

    @Before
    public void seed() {
        Jobs.reset();
    }

    /** From the Coupon tab's SNS button to the share list of that many coupons, and a tap on its first (the referral coupon). */
    private ShareDialog shareFirstCoupon(int button, int coupons) throws ClassNotFoundException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Jobs.until(() -> !main.isShowningDialog());
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        Jobs.until(() -> !main.isShowningDialog());
        // getNextStartedActivity removes each intent it returns, so this empty loop drains the
        // queue; afterwards the intent read after the button click is the SNS screen's, not the
        // permission request.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops the permission request that MainActivity starts
        }
        main.findViewById(button).performClick();
        // Jobs.start launches the captured intent as a real activity, which is why the helper
        // declares ClassNotFoundException.
        sns = (FragmentActivity) Jobs.start(Jobs.nextStarted(main));
        final ListView list = (ListView) sns.findViewById(R.id.listView);
        // The row count has to equal the expected number of coupons, so a list of two is only used
        // once both rows exist and the loading dialog is gone.
        Jobs.until(() -> list.getAdapter() != null && list.getChildCount() == coupons && !((BaseActivity) sns).isShowningDialog());
        list.performItemClick(list.getChildAt(0), 0, 0);
        return Jobs.shown(ShareDialog.class);
    }

    @Test
    public void twitterShareSendsTextThenThanks() throws Exception {
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // The Twitter package is registered with the shadow package manager before the flow
        // starts, so the share path finds the app installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(twitter);

        ShareDialog dialog = shareFirstCoupon(R.id.twitterButton, 1);
        assertEquals("Twitterでシェア", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        String text = ((TextView) dialog.findViewById(R.id.editText)).getText().toString();
        // The prefilled share text carries referral code 10000002.
        assertTrue(text, text.contains("紹介コード 10000002 を入力"));

        dialog.findViewById(R.id.positive).performClick();
        Intent tweet = Jobs.nextStarted(sns);
        assertTrue(tweet.getDataString().startsWith("twitter://post?message="));
        // Passing RESULT_OK back for the tweet intent is what moves functionContent to
        // CouponSnsThankFragment.
        shadowOf(sns).receiveResult(tweet, Activity.RESULT_OK, null);
        Jobs.until(() -> sns.getSupportFragmentManager().findFragmentById(R.id.functionContent) instanceof CouponSnsThankFragment);
    }

    /** The share list does not load: the error shows over an empty list. */
    @Test
    public void shareListFailureShowsError() {
        Jobs.reset("coupons", "broken");
        // This opens the function screen of type "22" directly, without going through
        // MainActivity; with coupons set to "broken", the error dialog text begins with "Error\n"
        // and the list stays at 0 rows.
        FunctionActivity line = Jobs.openFunction("22");
        assertTrue(Jobs.okDialog(line).startsWith("Error\n"));
        assertEquals(0, ((ListView) line.findViewById(R.id.listView)).getCount());
    }

    /** Two shared coupons of different tokuten modes: each row shows only its own block. */
    @Test
    public void lineNotInstalledShowsFailDialog() throws Exception {
        // Setting _share to "1" on the coupon at index 5 adds a second coupon to the share list,
        // which is why two rows are expected.
        Jobs.reset("coupons.5._share", "1");
        ShareDialog dialog = shareFirstCoupon(R.id.lineButton, 2);
        ListView list = (ListView) sns.findViewById(R.id.listView);
        // Row 0 fills only special_3 and row 1 only special_1; the other block in each row is
        // GONE.
        assertEquals("500円OFF\n", Jobs.text(list.getChildAt(0).findViewById(R.id.special_3)));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.special_1).getVisibility());
        assertEquals("50%OFF\n", Jobs.text(list.getChildAt(1).findViewById(R.id.special_1)));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.special_3).getVisibility());
        assertTrue(((TextView) dialog.findViewById(R.id.editText)).getText().toString().contains("10000002"));
        // Without the LINE app installed, the positive button opens an OkDialog whose text says
        // so.
        dialog.findViewById(R.id.positive).performClick();
        String fail = Jobs.text(Jobs.shown(OkDialog.class).getWindow().getDecorView());
        assertTrue(fail, fail.contains("LINEアプリがインストールされていません。"));
    }
}
