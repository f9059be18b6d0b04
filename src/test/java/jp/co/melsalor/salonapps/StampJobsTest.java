/*
 * Tests the stamp card that FunctionActivity opens for type 10: slots sit in rows of four, a touch
 * on a slot starts stamping, and the stamp is confirmed by a typed code or by a beacon in range.
 * Helpers map a slot index to its view, check its pressed marker and wait for the card's two rows
 * before any tap. Dialogs are found with Jobs.shownDialog and read with Jobs.text. withBluetooth
 * has to run before the card opens so the application starts with BLE reported.
 */
package jp.co.melsalor.salonapps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.activity.MainActivity;
import jp.co.melsalor.salonapps.application.DaliaApplication;
import jp.co.melsalor.salonapps.view.OkDialog;
import jp.co.melsalor.salonapps.view.YesNoDialog;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StampJobsTest {

    @Before
    public void seed() {
        Jobs.reset();
    }

    private static View slot(Activity a, int k) {
        LinearLayout grid = (LinearLayout) a.findViewById(R.id.stampContents);
        // Slot k is row k / 4, column k % 4: slot 3 is the last of row 0, slot 4 the first of row
        // 1.
        return ((LinearLayout) grid.getChildAt(k / 4)).getChildAt(k % 4);
    }

    private static boolean stamped(Activity a, int k) {
        // A slot counts as stamped only when its pressed marker is VISIBLE.
        return slot(a, k).findViewById(R.id.stampPressed).getVisibility() == View.VISIBLE;
    }

    private static void waitCard(Activity a) {
        // Two rows of four slots mean the card has been built.
        Jobs.until(() -> ((LinearLayout) a.findViewById(R.id.stampContents)).getChildCount() == 2);
    }

    /** Taps slot k (the controller listens to touches), types the code into the dialog it opens, and returns the next dialog's text. */
    private static String stampWithCode(Activity a, int k, String code) {
        // Only ACTION_DOWN is sent, with zero times and the view's origin as position.
        slot(a, k).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The dialog's text is read before the code is typed and the positive button pressed.
        Dialog ask = Jobs.shownDialog();
        String asked = Jobs.text(ask.getWindow().getDecorView());
        ((EditText) ask.findViewById(R.id.editText)).setText(code);
        ask.findViewById(R.id.positive).performClick();
        return asked;
    }

    private static DaliaApplication withBluetooth() {
        DaliaApplication app = (DaliaApplication) RuntimeEnvironment.getApplication();
        // The feature is set before onCreate runs again, so the application's startup sees BLE as
        // present.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        app.onCreate();
        return app;
    }

    /** Drawer code 10 from MainActivity; 4 stamps with the code earn the slot-4 coupon, whose button brings the Coupon tab. */
    @Test
    public void stampCardCodeEarnsCouponThatOpensCouponTab() throws ClassNotFoundException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Jobs.until(() -> !main.isShowningDialog());
        // Empties the queue of started activities, so nextStarted returns the drawer's intent.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops the permission request that MainActivity starts
        }
        ListView drawer = (ListView) main.findViewById(R.id.drawerListView);
        // Drawer position 8 builds a view whose click starts FunctionActivity with type 10.
        drawer.getAdapter().getView(8, null, drawer).performClick();
        Intent open = Jobs.nextStarted(main);
        assertEquals("10", open.getStringExtra("type"));
        Activity a = Jobs.start(open);
        waitCard(a);
        // Slot 3 carries the coupon marker before any stamp.
        assertEquals(View.VISIBLE, slot(a, 3).findViewById(R.id.stampCoupon).getVisibility());

        // The code's dialog announces four stamps, which reach slot 3 and earn its coupon.
        assertTrue(stampWithCode(a, 3, "5678").contains("スタンプを4個押します。"));
        Dialog got = Jobs.shownDialog();
        assertTrue(Jobs.text(got.getWindow().getDecorView()).contains("クーポンを1枚獲得しました！"));
        Jobs.until(() -> stamped(a, 3));
        got.findViewById(R.id.positive).performClick();

        assertTrue(a.isFinishing());
        // The result asks for tab_type 3; it is passed back to MainActivity by hand, since
        // Robolectric does not deliver activity results, and the pager moves to page 1.
        assertEquals("3", shadowOf(a).getResultIntent().getStringExtra("tab_type"));
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        Jobs.until(() -> ((ViewPager) main.findViewById(R.id.tabViewpager)).getCurrentItem() == 1);
    }

    /** BLE present and the beacon service connected: a stamp_devices beacon in range stamps the tapped slot with beacon_stamp. */
    @Test
    public void beaconInRangeStampsTheSlot() {
        DaliaApplication app = withBluetooth();
        Activity a = Jobs.openFunction("10");
        waitCard(a);
        app.onBeaconServiceConnect();
        Beacon beacon = new Beacon.Builder().setId1("b9407f30-f5f8-466e-aff9-25556b57fe6d").setId2("100").setId3("2").build();
        // Each ranging notifier on the application's beacon manager receives the beacon, as a scan
        // would report it.
        for (RangeNotifier notifier : app.mBeaconManager.getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Collections.singletonList(beacon), null);
        }

        slot(a, 0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Jobs.until(() -> stamped(a, 0));
        // Only the tapped slot is stamped.
        assertFalse(stamped(a, 1));
    }

    /** Leaving the card during the half-second wait after a tap ends the wait without a crash. */
    @Test
    public void leavingDuringTheTapWaitDoesNotCrash() throws InterruptedException {
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Records uncaught exceptions from other threads, which would not fail the test by
        // themselves.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            ActivityController<FunctionActivity> card = Robolectric.buildActivity(FunctionActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    FunctionActivity.class).putExtra("type", "10").putExtra("tab_type", "1")).setup();
            waitCard(card.get());
            slot(card.get(), 0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            // The activity is destroyed right after the tap, inside the wait.
            card.pause().stop().destroy();
            Jobs.until(Jobs::quiet);
            // The sleep gives a thread still finishing time to report an exception before the
            // looper runs posted work.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(crash[0]);
        } finally {
            // Restores the handler so later tests do not write into this test's array.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /** No BLE here (the card must still open); after a stamping that earned a coupon, a mistyped code (201) shows only its message; a second stamp on the same day is refused (205). */
    @Test
    public void wrongCodeAndSecondStampTheSameDayShowTheirMessages() {
        Activity a = Jobs.openFunction("10");
        waitCard(a);
        stampWithCode(a, 3, "5678");
        Jobs.until(() -> stamped(a, 3));
        // The coupon dialog is closed with its negative button, staying on the card.
        Jobs.shownDialog().findViewById(R.id.negative).performClick();

        stampWithCode(a, 4, "0000");
        // Only the OkDialog with the code message shows: no YesNoDialog is left showing and slot 4
        // stays empty.
        assertEquals("認証コードが正しくありません。\nOK\n", Jobs.text(Jobs.shown(OkDialog.class).getWindow().getDecorView()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof YesNoDialog && dialog.isShowing());
        }
        assertFalse(stamped(a, 4));
        Jobs.shownDialog().findViewById(R.id.button).performClick();

        stampWithCode(a, 4, "5678");
        // The right code on the same day is refused with a different message and still stamps
        // nothing.
        assertEquals("本日はすでにスタンプを押しています。\nOK\n", Jobs.text(Jobs.shownDialog().getWindow().getDecorView()));
        assertFalse(stamped(a, 4));
    }
}
