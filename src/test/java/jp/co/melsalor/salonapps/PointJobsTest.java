/*
 * Drives the point-card screens of FunctionActivity under Robolectric: each test opens the
 * activity with type 12, logs in through the real login form and follows the fragments the
 * activity swaps in. Jobs.reset with path and value pairs changes one part of the data behind the
 * replies before a test starts. Jobs.until and Jobs.waitFor block until the screen reaches the
 * expected state, because replies arrive after background work. The controller and activity fields
 * are set by open and then used by every helper, so open or logIn must run before any view lookup.
 */
package jp.co.melsalor.salonapps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.fragment.MypageLoginInfoChangeFragment;
import jp.co.melsalor.salonapps.fragment.OnlineShopCategoryFragment;
import jp.co.melsalor.salonapps.fragment.PointAboutFragment;
import jp.co.melsalor.salonapps.fragment.PointCompanyCdErrorFragment;
import jp.co.melsalor.salonapps.fragment.PointDetailFragment;
import jp.co.melsalor.salonapps.fragment.PointFragment;
import jp.co.melsalor.salonapps.fragment.PointHistoryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PointJobsTest {

    /**
     * Kept so a test can drive the lifecycle itself, for example destroying the activity while a
     * reply is still pending.
     */
    private ActivityController<FunctionActivity> controller;
    private FunctionActivity activity;

    @Before
    public void seed() {
        // Resets the Jobs data before each test, so an override made by one test with
        // Jobs.reset(path, value) does not carry into the next.
        Jobs.reset();
    }

    @Test
    public void logInShowsTheBalanceScreenAndKeepsTheCard() {
        logIn("hanako@example.com", "pass1234");
        // The login writes company code, card number and login id to the app's shared preferences;
        // each getter's second argument is the default, so a missing key would read as -1 or null.
        SharedPreferences prefs = activity.getSharedPreferences("pref_misepuri", Context.MODE_PRIVATE);
        assertEquals(1001, prefs.getLong("companyCd", -1));
        assertEquals(5000001, prefs.getLong("cardNb", -1));
        assertEquals("hanako@example.com", prefs.getString("pointLoginId", null));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStaysLoggedOut() {
        open();
        type(R.id.loginId, "hanako@example.com");
        type(R.id.loginPass, "wrong");
        activity.findViewById(R.id.loginBtn).performClick();
        // A failed login stays on PointFragment, so waitFor cannot tell when the reply has
        // arrived; the wait is on the error block turning visible instead.
        Jobs.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.error).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("メールアドレスまたはパスワードが正しくありません", text(R.id.errorComment1));
        // -1 is the default given to getLong, so this proves no card number was stored.
        assertEquals(-1, activity.getSharedPreferences("pref_misepuri", Context.MODE_PRIVATE).getLong("cardNb", -1));
        assertTrue(Jobs.content(activity) instanceof PointFragment);
    }

    @Test
    public void unreadableLoginReplyShowsTheFailureMessage() {
        // Makes the card number in the login reply a non-number, so the reply can't be read; the
        // screen then shows the network_timeout string rather than a message from the reply.
        Jobs.reset("point_members.0.card_nb", "x");
        open();
        type(R.id.loginId, "hanako@example.com");
        type(R.id.loginPass, "pass1234");
        activity.findViewById(R.id.loginBtn).performClick();
        Jobs.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.error).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(activity.getString(R.string.network_timeout), text(R.id.errorComment1));
        assertTrue(Jobs.content(activity) instanceof PointFragment);
    }

    @Test
    public void logInAndBalanceReadRepliesWithWhiteSpaceBetweenElements() {
        // Puts a newline and spaces between the reply elements, so the login and balance both have
        // to parse replies with white space between tags.
        Jobs.reset("_soap_space", "\n  ");
        logIn("hanako@example.com", "pass1234");
        waitForBalance();
        assertEquals("559 円分使えます", text(R.id.pointUseText));
    }

    @Test
    public void leavingBeforeTheBalanceArrivesDoesNotCrash() {
        logIn("hanako@example.com", "pass1234");
        // The screen is paused and resumed once, then torn down while the balance may still be
        // loading.
        controller.pause().resume();
        controller.pause().stop().destroy();
        // Waits until Jobs reports no pending work, then idle runs whatever was posted to the main
        // looper, so a callback that touches the destroyed screen would fail the test here.
        Jobs.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Jobs.quiet();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noCompanyCodeShowsTheCompanyErrorPage() {
        // An empty company code in the login reply routes to PointCompanyCdErrorFragment instead
        // of the balance screen.
        Jobs.reset("company_code_ec", "");
        open();
        type(R.id.loginId, "hanako@example.com");
        type(R.id.loginPass, "pass1234");
        activity.findViewById(R.id.loginBtn).performClick();
        Jobs.waitFor(activity, PointCompanyCdErrorFragment.class);
        assertTrue(Jobs.text(Jobs.content(activity).getView()).contains("このポイントカードは当店ではご利用いただけません。"));
    }

    @Test
    public void forgotPasswordOpensTheServersPageInTheBrowser() {
        open();
        activity.findViewById(R.id.passwordForget).performClick();
        // nextStarted returns the intent the activity asked to start; under Robolectric no browser
        // actually opens.
        Intent browser = Jobs.nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://salon.example/point/password", browser.getDataString());
    }

    @Test
    public void balanceCountsUpAndExpiresAYearAfterTheLatestPurchase() {
        logIn("hanako@example.com", "pass1234");
        waitForBalance();
        assertEquals("559", text(R.id.nowPoint));
        assertEquals("559 円分使えます", text(R.id.pointUseText));
        // The latest purchase is three days before today and points last 365 days after it: with
        // today as day T, the label shows T - 3 + 365 = T + 362 in yyyy/MM/dd.
        String expiry = LocalDate.now().minusDays(3).plusDays(365).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        assertEquals("有効期限 " + expiry, text(R.id.pointPeriod));
    }

    @Test
    public void balanceHidesTheUseSentenceAndTheExpiryWhenTheShopTurnsThemOff() {
        // Arguments come in pairs; each display flag set to 0 turns off one element.
        Jobs.reset("point_detail.price_sentence_display", "0", "point_detail.expiration_date_display", "0");
        logIn("hanako@example.com", "pass1234");
        assertEquals(View.GONE, activity.findViewById(R.id.pointUseText).getVisibility());
        // The two are hidden differently: the use sentence is GONE, while the expiry is INVISIBLE
        // and so keeps its space in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pointPeriod).getVisibility());
    }

    @Test
    public void aboutPointsShowsTheServersTexts() {
        logIn("hanako@example.com", "pass1234");
        activity.findViewById(R.id.what).performClick();
        Jobs.waitFor(activity, PointAboutFragment.class);
        assertEquals("お会計100円ごとに1ポイント貯まります。", text(R.id.pointComment1Text));
        assertEquals("1ポイント1円としてお会計に使えます。", text(R.id.pointComment2Text));
        assertEquals("ポイントの有効期限は最終ご利用日から1年です。", text(R.id.pointComment3Text));
    }

    @Test
    public void historyListsEveryEntryNewestFirst() {
        logIn("hanako@example.com", "pass1234");
        activity.findViewById(R.id.btn_history).performClick();
        Jobs.waitFor(activity, PointHistoryFragment.class);
        ListView list = (ListView) activity.findViewById(R.id.pointHistoryList);
        // Four rows; each item is a String array of date in yy/MM/dd, source and label joined by a
        // newline, and points.
        assertEquals(4, list.getAdapter().getCount());
        String day = LocalDate.now().minusDays(3).format(DateTimeFormatter.ofPattern("yy/MM/dd"));
        // Row 0 is the purchase of three days ago, the newest; row 3, the last and oldest, comes
        // from the system source.
        assertArrayEquals(new String[]{day, "店舗\nカット・カラー", "132"}, (String[]) list.getAdapter().getItem(0));
        assertEquals("システム\n入会特典", ((String[]) list.getAdapter().getItem(3))[1]);
        // The history screen shows the balance with a leading space, unlike the plain 559 on the
        // detail screen.
        assertEquals(" 559", text(R.id.nowPoint));
    }

    @Test
    public void noHistoryShowsTheNoHistoryDialog() {
        // This account has no history, so the button shows an OkDialog and the screen stays on
        // PointDetailFragment.
        logIn("taro@example.com", "taro5678");
        activity.findViewById(R.id.btn_history).performClick();
        assertTrue(Jobs.okDialog(activity).contains("ポイントの履歴はありません。"));
        assertTrue(Jobs.content(activity) instanceof PointDetailFragment);
    }

    @Test
    public void shopButtonOpensTheShopCategoriesOrTheBrowserForAnOutsideShop() {
        logIn("hanako@example.com", "pass1234");
        activity.findViewById(R.id.btn_shoppingpage).performClick();
        Jobs.waitFor(activity, OnlineShopCategoryFragment.class);
        ListView categories = (ListView) activity.findViewById(R.id.categoryListView);
        assertEquals(2, categories.getAdapter().getCount());

        // Changing online_shop_type to 1 before going back makes the next tap use the changed
        // data, so the button opens the shop URL in the browser instead of the category list.
        Jobs.reset("online_shop.online_shop_type", "1");
        // Back is sent through the activity's onKeyDown, which returns from the category list to
        // the detail screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Jobs.waitFor(activity, PointDetailFragment.class);
        activity.findViewById(R.id.btn_shoppingpage).performClick();
        Intent browser = Jobs.nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://salon.example/shop", browser.getDataString());
    }

    @Test
    public void loginChangeSendsTheNewLoginAndConfirms() {
        openLoginChange();
        assertEquals("hanako@example.com", text(R.id.loginId));
        type(R.id.loginId, "hanako.new@example.com");
        type(R.id.loginPass, "newpass1");
        activity.findViewById(R.id.changeBtn).performClick();
        // On success the password field is cleared and the error block is hidden.
        assertTrue(Jobs.okDialog(activity).contains("ログイン情報を変更しました。"));
        assertEquals("", text(R.id.loginPass));
        assertEquals(View.GONE, activity.findViewById(R.id.error).getVisibility());
    }

    @Test
    public void loginChangeErrorsShowTheDuplicateMessageOrTheList() {
        openLoginChange();
        type(R.id.loginId, "taro@example.com");
        type(R.id.loginPass, "newpass1");
        // Errors are shown as one text with a newline after each message: one message for an
        // address already in use, two for a malformed address plus an empty password.
        change("このメールアドレスは既に使用されています\n");
        type(R.id.loginId, "hanako");
        type(R.id.loginPass, "");
        change("メールアドレスの形式が正しくありません\nパスワードを入力してください\n");
    }

    @Test
    public void logOutResetsTheCardAndShowsTheLoginAgain() {
        openLoginChange();
        activity.findViewById(R.id.logoutBtn).performClick();
        assertTrue(Jobs.dialogText().contains("ログアウトしますか？"));
        // Confirming goes back to the login fragment and writes -1 for card and company and an
        // empty login id; the defaults given here (0 and null) differ, so the assertions prove the
        // values were written.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        Jobs.waitFor(activity, PointFragment.class);
        SharedPreferences prefs = activity.getSharedPreferences("pref_misepuri", Context.MODE_PRIVATE);
        assertEquals(-1, prefs.getLong("cardNb", 0));
        assertEquals(-1, prefs.getLong("companyCd", 0));
        assertEquals("", prefs.getString("pointLoginId", null));
    }

    private void open() {
        // Type 12 opens the point login; setup() takes the activity through create, start and
        // resume before the wait for PointFragment.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunctionActivity.class)
                .putExtra("type", "12").putExtra("tab_type", "1");
        controller = Robolectric.buildActivity(FunctionActivity.class, intent).setup();
        activity = controller.get();
        Jobs.waitFor(activity, PointFragment.class);
    }

    private void logIn(String mail, String password) {
        open();
        type(R.id.loginId, mail);
        type(R.id.loginPass, password);
        activity.findViewById(R.id.loginBtn).performClick();
        // Only an accepted login reaches PointDetailFragment, so callers must pass credentials
        // that the data accepts.
        Jobs.waitFor(activity, PointDetailFragment.class);
    }

    private void waitForBalance() {
        Jobs.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The use sentence is filled only once the balance reply is shown, so empty text
                // means it is still loading.
                return text(R.id.pointUseText).length() > 0;
            }
        });
    }

    private void openLoginChange() {
        logIn("hanako@example.com", "pass1234");
        // The toolbar item on the detail screen opens the login-info change fragment.
        Jobs.tapToolbarItem(activity.mToolbar);
        Jobs.waitFor(activity, MypageLoginInfoChangeFragment.class);
    }

    private void change(final String message) {
        activity.findViewById(R.id.changeBtn).performClick();
        Jobs.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed: the progress dialog must be closed and the exact new
                // text shown, because the message from an earlier change can still be on screen.
                return !activity.isShowningDialog() && text(R.id.errorMessage).equals(message);
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error).getVisibility());
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        // Casts to TextView, which EditText also is, so the same helper reads input fields.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
