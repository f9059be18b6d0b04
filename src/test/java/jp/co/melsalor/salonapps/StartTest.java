/*
 * Robolectric tests that launch the splash screen and check which activity it starts next: once
 * with default data, and once with the questionnaire turned on, first for a fresh device and then
 * for a known one.
 */
package jp.co.melsalor.salonapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import jp.co.melsalor.salonapps.activity.InitialActivity;
import jp.co.melsalor.salonapps.activity.MainActivity;
import jp.co.melsalor.salonapps.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void seed() {
        Jobs.reset();
    }

    @Test
    public void splashReachesMain() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Jobs.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The member number has to be in the private preferences by the time the next activity has
        // been started.
        assertEquals("10000002", splash.getSharedPreferences("pref_misepuri", Context.MODE_PRIVATE).getString("member_no", null));
    }

    @Test
    public void onlyUnregisteredDevicesAreAskedTheQuestionnaire() {
        Jobs.reset("question_display", "1");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(InitialActivity.class.getName(), Jobs.nextStarted(splash).getComponent().getClassName());

        // Changing ANDROID_ID makes the second launch look like a different device, and the test
        // expects that device to skip the questionnaire.
        Settings.Secure.putString(splash.getContentResolver(), Settings.Secure.ANDROID_ID, "old-device-0001");
        Activity registered = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), Jobs.nextStarted(registered).getComponent().getClassName());
    }
}
