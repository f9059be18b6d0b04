/*
 * Checks push handling by starting, under Robolectric, whichever service the manifest registers
 * for a Firebase intent action and passing the message fields as extras. deliver finds that
 * service through the package manager, runs create and startCommand, then idles the main looper so
 * broadcasts and notifications posted from it can be seen. broadcasts lists the action of every
 * broadcast the application has sent so far in the test. seed clears the Jobs data before each
 * test.
 */
package jp.co.melsalor.salonapps;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.activity.MainActivity;
import jp.co.melsalor.salonapps.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;

    @Before
    public void seed() {
        Jobs.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void messageBadgesCouponTabAndPostsNotification() {
        // A FunctionActivity is running first so its tab bar can react to the broadcast.
        FunctionActivity screen = Robolectric.buildActivity(FunctionActivity.class,
                new Intent().putExtra("type", "26").putExtra("tab_type", "6")).setup().get();
        ImageView couponTab = (ImageView) screen.findViewById(R.id.tab2);

        // With cp 1 and total 3 both news_push and copupon_push are sent; with cp 2 and total 2 in
        // countsDecideTheBroadcasts only copupon_push is sent.
        deliver("com.google.firebase.MESSAGING_EVENT", "body", "新しいクーポンが届きました", "cp", "1", "total", "3");
        assertEquals(Arrays.asList("news_push", "copupon_push"), broadcasts());
        // getCreatedFromResId gives the drawable resource the tab image was loaded from, here the
        // notification variant.
        assertEquals(R.drawable.tab_2_notification_selector, shadowOf(couponTab.getDrawable()).getCreatedFromResId());

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("新しいクーポンが届きました", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification starts SplashActivity; getSavedIntent reads the intent held
        // inside the PendingIntent.
        assertEquals(SplashActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void countsDecideTheBroadcasts() {
        deliver("com.google.firebase.MESSAGING_EVENT", "body", "クーポン", "cp", "2", "total", "2");
        assertEquals(Arrays.asList("copupon_push"), broadcasts());
        deliver("com.google.firebase.MESSAGING_EVENT", "body", "お知らせ");
        // The list is unchanged, so a message without counts sends no broadcast; after both
        // messages the notification manager holds one notification.
        assertEquals(Arrays.asList("copupon_push"), broadcasts());
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void refreshedTokenIsSentByHome() {
        // The token event stores a registration_id and marks it unsent by setting finish_send_id
        // to false.
        deliver("com.google.firebase.INSTANCE_ID_EVENT");
        SharedPreferences prefs = app.getSharedPreferences("pref_misepuri", Context.MODE_PRIVATE);
        assertNotNull(prefs.getString("registration_id", null));
        assertFalse(prefs.getBoolean("finish_send_id", true));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starting MainActivity sends the stored token; the wait ends when the flag turns true and
        // the progress dialog is gone.
        Jobs.until(() -> prefs.getBoolean("finish_send_id", false) && !main.isShowningDialog());
    }

    /** Starts the app's service that the manifest names for the Firebase action, with the data as extras. */
    private void deliver(String action, String... data) {
        // setPackage limits the query to this app's own services.
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
        // Exactly one service must handle the action, or the test fails here.
        assertEquals(1, services.size());
        Bundle extras = new Bundle();
        // data is read as key and value pairs, so its length must be even: body, text, cp, 1 gives
        // two extras.
        for (int i = 0; i < data.length; i += 2) {
            extras.putString(data[i], data[i + 1]);
        }
        intent.putExtras(extras);
        try {
            // The class comes from the manifest entry; startCommand(0, 1) passes no flags and
            // start id 1.
            Robolectric.buildService(Class.forName(services.get(0).serviceInfo.name).asSubclass(Service.class), intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // Runs what the service posted to the main thread before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // Robolectric records every sent broadcast in order, so the list grows across deliver
        // calls within one test.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        return actions;
    }
}
