/*
 * Robolectric tests for the entry screens reached from InitialActivity: new-user registration,
 * referral code entry and member take-over. open() reaches each screen the way a user would: it
 * builds InitialActivity, presses a button and starts the intent that was sent. loaded() then
 * waits until the screen shows no dialog. loadedDialog waits the same way and returns the text of
 * the dialog left open. Form rows are found by their question title through row(), not by
 * position, and are filled with text(), pick() or the date picker. Failure cases use Jobs.reset
 * overrides, and a pause/resume on the controller to make the form load again.
 */
package jp.co.melsalor.salonapps;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.melsalor.salonapps.activity.BaseActivity;
import jp.co.melsalor.salonapps.activity.ChangeMobileActivity;
import jp.co.melsalor.salonapps.activity.InitialActivity;
import jp.co.melsalor.salonapps.activity.MainActivity;
import jp.co.melsalor.salonapps.activity.ReferralActivity;
import jp.co.melsalor.salonapps.activity.UserRegistrationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest {

    @Before
    public void seed() {
        Jobs.reset();
    }

    @Test
    public void initialButtonsOpenFormReferralAndTakeOver() {
        // newUser gets a real down/up touch pair, while the other two buttons take performClick,
        // the same split that open() uses.
        InitialActivity initial = loaded(Robolectric.buildActivity(InitialActivity.class).setup().get());
        tap(initial.findViewById(R.id.newUser));
        assertOpened(UserRegistrationActivity.class, initial);
        initial.findViewById(R.id.registration).performClick();
        assertOpened(ReferralActivity.class, initial);
        initial.findViewById(R.id.hikitugi).performClick();
        assertOpened(ChangeMobileActivity.class, initial);
    }

    @Test
    public void registrationFormIsFilledAndSentThenMainOpens() {
        UserRegistrationActivity form = form();
        ViewGroup rows = (ViewGroup) form.findViewById(R.id.contents);
        // The default form seed has 12 rows, and submit stays disabled until both name fields are
        // filled.
        assertEquals(12, rows.getChildCount());
        View submit = form.findViewById(R.id.submitButton);
        assertFalse(submit.isEnabled());

        View name = row(rows, form.getString(R.string.fragment_setting_field_15));
        ((EditText) name.findViewById(R.id.lastName)).setText("佐藤");
        ((EditText) name.findViewById(R.id.firstName)).setText("花");
        assertTrue(submit.isEnabled());

        View gender = row(rows, form.getString(R.string.fragment_setting_field_6));
        // Position 1 in the gender list gives "女性"; the row at field_12 is picked the same way.
        pick(gender, 1);
        pick(row(rows, form.getString(R.string.fragment_setting_field_12)), 1);
        View birthday = row(rows, form.getString(R.string.fragment_setting_field_7));
        birthday.findViewById(R.id.itemText).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so updateDate(1994, 2, 7) is March, shown as
        // "1994年03月07日".
        picker.updateDate(1994, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the date callback posted by the positive button before the
        // row text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("女性", text(gender));
        assertEquals("1994年03月07日", text(birthday));
        // a mistyped mail, erased again, is not sent
        EditText mail = (EditText) row(rows, form.getString(R.string.fragment_setting_field_14)).findViewById(R.id.itemText);
        mail.setText("sato.example.com");
        mail.setText("");

        // A valid submit opens MainActivity and finishes the form.
        submit.performClick();
        assertOpened(MainActivity.class, form);
        assertTrue(form.isFinishing());
    }

    @Test
    public void registrationRejectedInputShowsErrorAndSkipOpensMain() {
        UserRegistrationActivity form = form();
        ViewGroup rows = (ViewGroup) form.findViewById(R.id.contents);
        View name = row(rows, form.getString(R.string.fragment_setting_field_15));
        ((EditText) name.findViewById(R.id.lastName)).setText("佐藤");
        // A last name alone keeps submit disabled; it becomes enabled only once the first name is
        // filled too.
        assertFalse(form.findViewById(R.id.submitButton).isEnabled());
        ((EditText) name.findViewById(R.id.firstName)).setText("花");
        ((EditText) row(rows, form.getString(R.string.fragment_setting_field_14)).findViewById(R.id.itemText)).setText("sato.example.com");
        form.findViewById(R.id.submitButton).performClick();
        // The malformed mail gets an error dialog, and no activity is started.
        assertTrue(loadedDialog(form).contains("入力内容に誤りがあります"));
        assertNull(shadowOf(form).getNextStartedActivity());

        // Skip opens MainActivity even though the input was rejected.
        form.findViewById(R.id.skipButton).performClick();
        assertOpened(MainActivity.class, form);
    }

    @Test
    public void formThatFailsToLoadKeepsRunningAndLoadsAgainOnResume() {
        Jobs.reset("member_form", "broken");
        // The controller is kept so that pause().resume() can make the form load again later.
        ActivityController<UserRegistrationActivity> screen = Robolectric.buildActivity(UserRegistrationActivity.class).setup();
        UserRegistrationActivity form = loaded(screen.get());
        // With member_form "broken" the screen keeps running, and submit on the empty form shows
        // the input error.
        form.findViewById(R.id.submitButton).performClick();
        assertTrue(loadedDialog(form).contains("入力内容に誤りがあります"));

        // An essential value of "x" in the first field makes the next load show the communication
        // error instead.
        Jobs.reset("member_form.fields.0.essential", "x");
        screen.pause().resume();
        assertTrue(loadedDialog(form).contains("通信エラーが発生しました"));
        Jobs.reset();
        screen.pause().resume();
        // Back on the default seed, the reload on resume rebuilds all 12 rows.
        assertEquals(12, ((ViewGroup) loaded(form).findViewById(R.id.contents)).getChildCount());
    }

    @Test
    public void knownReferralCodeIssuesCouponAndGoesOnToForm() {
        ReferralActivity referral = open(R.id.registration, ReferralActivity.class);
        ((EditText) referral.findViewById(R.id.introductionCode)).setText("10000001");
        referral.findViewById(R.id.nextButton).performClick();
        assertTrue(loadedDialog(referral).contains("紹介クーポンが発行されました"));
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        Intent next = Jobs.nextStarted(referral);
        assertEquals(UserRegistrationActivity.class.getName(), next.getComponent().getClassName());
        // The default of true means this check fails unless the intent carries "back" explicitly
        // set to false.
        assertFalse(next.getBooleanExtra("back", true));
    }

    @Test
    public void takeOverStoresMemberAndOpensMain() {
        ChangeMobileActivity change = open(R.id.hikitugi, ChangeMobileActivity.class);
        ((EditText) change.findViewById(R.id.inputCode)).setText("12345678");
        ((EditText) change.findViewById(R.id.inputuser)).setText("10000001");
        change.findViewById(R.id.hikitugiButton).performClick();
        assertTrue(loadedDialog(change).contains(change.getString(R.string.hikitugi_ok)));
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        assertOpened(MainActivity.class, change);
        assertEquals("10000001", change.getSharedPreferences("pref_misepuri", Context.MODE_PRIVATE).getString("member_no", null));
    }

    @Test
    public void wrongCodesShowErrorsAndEmptyFieldsSendNothing() {
        ReferralActivity referral = open(R.id.registration, ReferralActivity.class);
        ((EditText) referral.findViewById(R.id.introductionCode)).setText("99999999");
        referral.findViewById(R.id.nextButton).performClick();
        assertTrue(loadedDialog(referral).contains("紹介コードが正しくありません"));

        ChangeMobileActivity change = Robolectric.buildActivity(ChangeMobileActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.inputCode)).setText("12345678");
        // With only the code filled, pressing the button shows no dialog, so nothing is sent.
        change.findViewById(R.id.hikitugiButton).performClick();
        assertFalse(change.isShowningDialog());
        ((EditText) change.findViewById(R.id.inputuser)).setText("10000002");
        change.findViewById(R.id.hikitugiButton).performClick();
        assertTrue(loadedDialog(change).contains(change.getString(R.string.hikitugi_error)));
    }

    /**
     * Blocks until the activity shows no dialog, then returns the same object so a call can be
     * wrapped around a builder.
     */
    private static <T extends BaseActivity> T loaded(T activity) {
        Jobs.until(() -> !activity.isShowningDialog());
        return activity;
    }

    private static String loadedDialog(BaseActivity activity) {
        loaded(activity);
        return Jobs.dialogText();
    }

    /** Opens the screen behind one of InitialActivity's buttons, as the user does. */
    private static <T extends BaseActivity> T open(int button, Class<T> screen) {
        InitialActivity initial = loaded(Robolectric.buildActivity(InitialActivity.class).setup().get());
        if (button == R.id.newUser) {
            tap(initial.findViewById(button));
        } else {
            initial.findViewById(button).performClick();
        }
        try {
            return loaded(screen.cast(Jobs.start(Jobs.nextStarted(initial))));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static UserRegistrationActivity form() {
        return open(R.id.newUser, UserRegistrationActivity.class);
    }

    private static void tap(View view) {
        // A down at time 0 and an up at time 10 on the same point (1,1) form a full press, which
        // also triggers click handling driven by touch.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void assertOpened(Class<? extends Activity> screen, Activity from) {
        // This consumes the next started intent, so two checks in a row look at two different
        // starts.
        assertEquals(screen.getName(), Jobs.nextStarted(from).getComponent().getClassName());
    }

    /** The form row whose question title is the given text. */
    private static View row(ViewGroup rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.questionTitle)).getText().toString())) {
                return row;
            }
        }
        // The failure names the missing title; a row is matched only on the exact text of
        // questionTitle.
        throw new AssertionError("no row " + title);
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.itemText)).getText().toString();
    }

    /** Taps a list row, then the list dialog's entry at the position. */
    private static void pick(View row, int position) {
        row.findViewById(R.id.itemText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listView);
        // The clicked row is built through the adapter's getView because the dialog's list may not
        // have laid out children yet; the dialog must close after the pick.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertFalse(dialog.isShowing());
    }
}
