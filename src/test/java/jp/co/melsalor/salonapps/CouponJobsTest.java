/*
 * Robolectric tests that drive MainActivity's Coupon tab from start to end: paging between
 * coupons, the dot indicator, the detail toggle, and using a coupon by typed code or by a ranged
 * beacon. Each test starts from the default seed set in seed(), optionally overrides one key with
 * Jobs.reset(key, value), and then calls openCoupons. openCoupons must run before page,
 * currentDot, touchUse or any read of tab or pager, because it fills the main, tab and pager
 * fields they read. A coupon use shows up as an EditTextDialog (code), a YesNoDialog (confirm) or
 * an OkDialog (result), and the tests read those dialogs through Jobs.shown. The beacon tests
 * first call bleDevice, then openCoupons, then inRange, in that order.
 */
package jp.co.melsalor.salonapps;

import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;

import jp.co.melsalor.salonapps.activity.MainActivity;
import jp.co.melsalor.salonapps.adapter.CouponPagerAdapter;
import jp.co.melsalor.salonapps.application.DaliaApplication;
import jp.co.melsalor.salonapps.fragment.TabCouponFragment;
import jp.co.melsalor.salonapps.view.EditTextDialog;
import jp.co.melsalor.salonapps.view.OkDialog;
import jp.co.melsalor.salonapps.view.YesNoDialog;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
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
public class CouponJobsTest {

    /**
     * Set by openCoupons and null until it runs; every helper below reads it.
     */
    private MainActivity main;
    /**
     * Root view of the Coupon tab fragment, reassigned on each poll inside openCoupons.
     */
    private View tab;
    private ViewPager pager;

    @Before
    public void seed() {
        // With no arguments, reset goes back to the default seed, so an override left by an
        // earlier test such as "coupons" → "[]" does not leak into this one.
        Jobs.reset();
    }

    /** Opens the Coupon tab (on a device without BLE unless the test gave it one) and waits for its list. */
    private void openCoupons() {
        // setup() runs create, start and resume, so the tab bar exists when the first wait ends
        // and tab 1 is selected.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Jobs.until(() -> !main.isShowningDialog());
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Both finished states count, either the noCoupon view showing or at least one indicator
        // dot, so the same helper serves the empty-list test as well as the normal ones.
        Jobs.until(() -> {
            tab = couponTab().getView();
            return !main.isShowningDialog() && (tab.findViewById(R.id.noCoupon).getVisibility() == View.VISIBLE
                    || ((ViewGroup) tab.findViewById(R.id.indicator)).getChildCount() > 0);
        });
        // The pager is read after the wait so it comes from the final tab view, not from an
        // earlier poll.
        pager = (ViewPager) tab.findViewById(R.id.couponViewPager);
    }

    /**
     * Returns the first TabCouponFragment the support fragment manager holds, or null when there
     * is none.
     */
    private TabCouponFragment couponTab() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabCouponFragment) {
                return (TabCouponFragment) f;
            }
        }
        return null;
    }

    private View page(int position) {
        return ((CouponPagerAdapter) pager.getAdapter()).findFragmentByPosition(pager, position).getView();
    }

    /**
     * Index of the first indicator dot whose drawable was made from indicator_current, or -1 when
     * none is, for example when the list has no dots; with the pager on its second coupon this
     * gives 1.
     */
    private int currentDot() {
        ViewGroup dots = (ViewGroup) tab.findViewById(R.id.indicator);
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.indicator_current) {
                return i;
            }
        }
        return -1;
    }

    private void touchUse(int position) {
        // Only an ACTION_DOWN is sent, so this reaches a handler that reacts on touch down; a
        // click listener alone would not fire without a matching up event.
        page(position).findViewById(R.id.couponUseButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** Types the code into the code dialog and returns the dialog's message. */
    private String enterCode(String code) {
        // The message is read before the code is typed and the positive button pressed, because
        // that press can close the dialog.
        EditTextDialog dialog = Jobs.shown(EditTextDialog.class);
        String message = Jobs.text(dialog.getWindow().getDecorView());
        ((EditText) dialog.findViewById(R.id.editText)).setText(code);
        dialog.findViewById(R.id.positive).performClick();
        return message;
    }

    private String okDialogText() {
        return Jobs.text(Jobs.shown(OkDialog.class).getWindow().getDecorView());
    }

    private DaliaApplication bleDevice() {
        DaliaApplication app = (DaliaApplication) RuntimeEnvironment.getApplication();
        // The BLE feature is switched on and onCreate is called again so the application repeats
        // its startup with BLE present; this has to happen before openCoupons, which otherwise
        // runs on Robolectric's device without BLE.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        app.onCreate();
        return app;
    }

    private void inRange(DaliaApplication app, String minor) {
        // Connecting first registers the ranging notifiers on mBeaconManager; then every notifier
        // gets a single beacon with major 100 and the given minor, in a region with null ids.
        app.onBeaconServiceConnect();
        Beacon beacon = new Beacon.Builder().setId1("b9407f30-f5f8-466e-aff9-25556b57fe6d").setId2("100").setId3(minor).build();
        for (RangeNotifier notifier : app.mBeaconManager.getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Collections.singletonList(beacon), new Region("StampFragment", null, null, null));
        }
    }

    /** Also the mend: on a device without BLE (Robolectric's default) the tab no longer crashes when it starts ranging. */
    @Test
    public void couponTabShowsPagerDotsArrowsAndDetail() {
        openCoupons();
        // The default seed gives two coupons; the first page starts on dot 0 and, being first,
        // hides its back arrow.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, currentDot());
        assertEquals(View.GONE, page(0).findViewById(R.id.back_arrow).getVisibility());
        assertEquals("カット10%OFF", ((TextView) page(0).findViewById(R.id.title)).getText().toString());

        page(0).findViewById(R.id.next_arrow).performClick();
        // The next arrow moves both the pager and the highlighted dot; the wait needs both,
        // because the dot can update after the page does.
        Jobs.until(() -> pager.getCurrentItem() == 1 && currentDot() == 1);
        assertEquals(View.GONE, page(1).findViewById(R.id.next_arrow).getVisibility());

        View detail = page(1).findViewById(R.id.detailContents);
        // detailButton toggles detailContents: one press shows it, a second press hides it again.
        page(1).findViewById(R.id.detailButton).performClick();
        assertEquals(View.VISIBLE, detail.getVisibility());
        page(1).findViewById(R.id.detailButton).performClick();
        assertEquals(View.GONE, detail.getVisibility());

        page(1).findViewById(R.id.back_arrow).performClick();
        Jobs.until(() -> pager.getCurrentItem() == 0 && currentDot() == 0);
    }

    @Test
    public void noCouponsShowsNoCoupon() {
        // The coupons key is replaced by an empty JSON array, so the tab shows noCoupon and hides
        // couponBase instead of building a pager.
        Jobs.reset("coupons", "[]");
        openCoupons();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.noCoupon).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.couponBase).getVisibility());
    }

    /** Coupon 2 can be used once: after the typed code it leaves the reloaded list. */
    @Test
    public void couponUsedWithTypedCodeThenListReloads() {
        openCoupons();
        page(0).findViewById(R.id.next_arrow).performClick();
        Jobs.until(() -> pager.getCurrentItem() == 1);
        touchUse(1);
        // On the second coupon, the code dialog's message contains use_message_1, and code "1234"
        // is accepted.
        assertTrue(enterCode("1234").contains(main.getString(R.string.tab_coupon_use_message_1)));
        assertTrue(okDialogText().contains(main.getString(R.string.tab_coupon_used_message_1)));

        Jobs.shown(OkDialog.class).findViewById(R.id.button).performClick();
        // The adapter may be swapped out during the reload, so the wait checks it for null before
        // counting; the count of 1 shows the used coupon left the list.
        Jobs.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1 && !main.isShowningDialog());
        assertEquals(1, ((ViewGroup) tab.findViewById(R.id.indicator)).getChildCount());
    }

    @Test
    public void wrongCodeShowsFalseCode() {
        openCoupons();
        touchUse(0);
        // For the first coupon the code dialog carries use_message_3, and "9999" produces the
        // false_code result.
        assertTrue(enterCode("9999").contains(main.getString(R.string.tab_coupon_use_message_3)));
        assertTrue(okDialogText().contains(main.getString(R.string.false_code)));
    }

    /** A use that gets no answer after one that succeeded is not reported as used. */
    @Test
    public void failedUseAfterSuccessShowsFailure() {
        openCoupons();
        touchUse(0);
        enterCode("1234");
        assertTrue(okDialogText().contains(main.getString(R.string.tab_coupon_used_message_1)));
        Jobs.shown(OkDialog.class).dismiss();

        // Setting coupons to "broken" before the second use means that use gets no valid answer;
        // the earlier success must not be reported again.
        Jobs.reset("coupons", "broken");
        touchUse(0);
        enterCode("1234");
        assertTrue(okDialogText().contains(main.getString(R.string.false_code)));
    }

    /** A stamp beacon in range and coupon 1 (limit_num 0): used at once with coupon_code beacon_stamp, no code asked. */
    @Test
    public void beaconInRangeUsesUnlimitedCouponAtOnce() {
        DaliaApplication app = bleDevice();
        openCoupons();
        // Minor "1" is in range before the use button is touched, so coupon 1 goes straight to the
        // OkDialog with no code dialog.
        inRange(app, "1");
        touchUse(0);
        assertTrue(okDialogText().contains(main.getString(R.string.tab_coupon_used_message_1)));
    }

    /** A beacon outside stamp_devices asks for the code; a stamp beacon with a limited coupon asks to confirm first. */
    @Test
    public void unknownBeaconAsksCodeAndLimitedCouponAsksConfirm() {
        DaliaApplication app = bleDevice();
        openCoupons();
        inRange(app, "9");
        touchUse(0);
        // Minor "9" still leads to the code dialog; its negative button closes it so the same
        // screen can be reused for the second half.
        Jobs.shown(EditTextDialog.class).findViewById(R.id.negative).performClick();

        page(0).findViewById(R.id.next_arrow).performClick();
        Jobs.until(() -> pager.getCurrentItem() == 1);
        inRange(app, "2");
        // With minor "2" in range, coupon 2 asks for confirmation first, and its positive button
        // then gives the used message.
        touchUse(1);
        YesNoDialog confirm = Jobs.shown(YesNoDialog.class);
        assertTrue(Jobs.text(confirm.getWindow().getDecorView()).contains(main.getString(R.string.tab_coupon_use_message_1)));
        confirm.findViewById(R.id.positive).performClick();
        assertTrue(okDialogText().contains(main.getString(R.string.tab_coupon_used_message_1)));
    }
}
