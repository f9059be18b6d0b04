package jp.co.melsalor.salonapps;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.melsalor.salonapps.activity.BaseActivity;
import jp.co.melsalor.salonapps.activity.FunctionActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: drives the app's own code under Robolectric against the backend stand-in. */
public final class Jobs {

    private Jobs() {
    }

    private static Application settledFor;

    /**
     * Sets the backend stand-in back to its seed; pairs "name", "value" override seed values. Called first in a test, it also lets
     * the background work that an earlier test left running end, and drops what that work posted to this test's main looper.
     */
    public static void reset(String... overrides) {
        try {
            if (settledFor != RuntimeEnvironment.getApplication()) {
                settledFor = RuntimeEnvironment.getApplication();
                for (int i = 0; i < 1000 && !quiet(); i++) {
                    Thread.sleep(20);
                }
                ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
            }
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < overrides.length; i += 2) {
                form.append(overrides[i]).append('=').append(overrides[i + 1]).append('&');
            }
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1/__reset").openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
            if (connection.getResponseCode() != 200) {
                fail("backend reset failed");
            }
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** True when no background work of the app (AsyncTask, as DataHelper runs it) is queued or running. */
    public static boolean quiet() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getCompletedTaskCount() == pool.getTaskCount();
    }

    /** Runs the main looper, its clock going on with real time, until the condition holds (the app's background work runs meanwhile). */
    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    /** Runs the main looper until the activity starts another one, and returns that intent. */
    public static Intent nextStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Starts the activity that the intent names. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Runs the looper until a dialog shows, and returns its text. */
    public static String dialogText() {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The visible texts under the view, one per line. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Runs the looper until the latest dialog is a showing one of the type (not, say, the progress dialog), and returns it. */
    public static <T extends Dialog> T shown(final Class<T> type) {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return type.isInstance(dialog) && dialog.isShowing();
            }
        });
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Taps the first item the toolbar shows (its action view), as a user does; fails when none shows. */
    public static void tapToolbarItem(final ViewGroup toolbar) {
        final View[] item = new View[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                item[0] = actionItem(toolbar);
                return item[0] != null;
            }
        });
        item[0].performClick();
    }

    private static View actionItem(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ActionMenuItemView && child.getVisibility() == View.VISIBLE) {
                return child;
            }
            View found = child instanceof ViewGroup ? actionItem((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens a function screen as MainActivity.changeActivity does for a drawer or home code, from the Home tab. */
    public static FunctionActivity openFunction(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunctionActivity.class).putExtra("type", type).putExtra("tab_type", "1");
        return Robolectric.buildActivity(FunctionActivity.class, intent).setup().get();
    }

    /** Runs the looper until a dialog other than the progress dialog shows, and returns the last such one shown. */
    public static Dialog shownDialog() {
        final Dialog[] shown = new Dialog[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                        shown[0] = dialog;
                    }
                }
                return shown[0] != null;
            }
        });
        return shown[0];
    }

    /** The fragment that FunctionActivity shows. */
    public static Fragment content(FunctionActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.functionContent);
    }

    /** Runs until FunctionActivity shows a fragment of that class and its loading has ended. */
    public static void waitFor(final FunctionActivity activity, final Class<? extends Fragment> shownClass) {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment fragment = content(activity);
                return shownClass.isInstance(fragment) && fragment.isResumed() && !activity.isShowningDialog();
            }
        });
    }

    /** Runs until the loading has ended and a dialog shows, and returns its text. */
    public static String okDialog(final BaseActivity activity) {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return !activity.isShowningDialog() && dialog != null && dialog.isShowing();
            }
        });
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }
}
