package jp.co.melsalor.salonapps;

import android.app.Activity;
import android.content.Intent;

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
    }
}
