/*
 * Exercises the setting tab of MainActivity and the FunctionActivity pages it opens: profile rows,
 * birthday, push switches, version, device transfer, terms and privacy. Each test sets the device
 * id through Settings.Secure.ANDROID_ID before MainActivity starts, and that id selects the member
 * whose data the screen loads. Helpers tap a view, wait with Jobs.until for the reply and for the
 * progress dialog to close, and read dialogs through ShadowDialog, so every check follows that
 * tap, wait, read order.
 */
package jp.co.melsalor.salonapps;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.activity.MainActivity;
import jp.co.melsalor.salonapps.common.HttpHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    /**
     * OLD_DEVICE finds member 10000001, as the transfer page shows; NEW_DEVICE is used where a
     * test registers a member or takes one over.
     */
    private static final String OLD_DEVICE = "old-device-0001";
    private static final String NEW_DEVICE = "new-device-0002";

    @Before
    public void seed() {
        Jobs.reset();
    }

    @Test
    public void profileRowEditIsSavedAndReloaded() {
        MainActivity main = settingTab(OLD_DEVICE);
        // Tapping a text row opens an edit dialog; the positive button sends the value and the tab
        // reloads, so the old text must be gone afterwards.
        find(main, "山田").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("山本");
        dialog.findViewById(R.id.positive).performClick();
        shows(main, "山本");
        assertNull(find(main, "山田"));
    }

    @Test
    public void profileSpinnerChoosesShop() {
        MainActivity main = settingTab(OLD_DEVICE);
        find(main, "メルサロ 表参道店").performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The choice list fills after a load, so the wait is for its second row to hold the
        // expected shop before position 1 is clicked.
        Jobs.until(() -> "メルサロ 横浜店".equals(((TextView) list.getChildAt(1)).getText().toString()));
        list.performItemClick(list.getChildAt(1), 1, 0);
        shows(main, "メルサロ 横浜店");
    }

    /** The first row's field is unset: it shows the default text, not the shop that the row measured last showed. */
    @Test
    public void unsetProfileRowShowsDefaultText() {
        Jobs.reset("members.10000001.values.name1", "");
        MainActivity main = settingTab(OLD_DEVICE);
        assertEquals("未登録", ((TextView) ((ListView) main.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void birthdayIsSetOnceAndShownAsMonthAndDay() {
        // Registers a member for NEW_DEVICE through the member API before the tab opens, with
        // names only, so its birthday is still unset.
        HttpHelper.getData("http://api.salon.example/index.php/services/member/setMemberInfo", Arrays.<NameValuePair>asList(
                new BasicNameValuePair("device_id", NEW_DEVICE), new BasicNameValuePair("name1", "佐藤"), new BasicNameValuePair("name2", "次郎")));
        MainActivity main = settingTab(NEW_DEVICE);
        TextView birthday = (TextView) main.findViewById(R.id.birthday);
        assertEquals("未登録", birthday.getText().toString());
        birthday.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based: 2 is March, so the row shows 3月5日.
        picker.updateDate(2000, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shows(main, "3月5日");

        birthday.performClick();
        // Once set, tapping the birthday shows no date picker; a picker object counts only if it
        // is showing.
        assertFalse(ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pushSwitchSendsModeAndReloads() {
        final MainActivity main = settingTab(OLD_DEVICE);
        final Switch news = (Switch) main.findViewById(R.id.newsNotification);
        assertTrue(news.isChecked());
        news.performClick();
        // The tap sends the new mode and the tab reloads; the wait ends when the stored news flag
        // is false and no progress dialog shows, while the coupon switch stays on.
        Jobs.until(() -> !prefs().getBoolean("news_notification", true) && !main.isShowningDialog());
        assertFalse(news.isChecked());
        assertTrue(((Switch) main.findViewById(R.id.couponNotification)).isChecked());
    }

    /** The notifier modes did not load: a switch tap sends nothing and does not crash. */
    @Test
    public void pushSwitchWithoutLoadedModesSendsNothing() {
        // Breaks the notifier data so the modes fail to load.
        Jobs.reset("notifier", "broken");
        final MainActivity main = settingTab(OLD_DEVICE);
        ((Switch) main.findViewById(R.id.newsNotification)).performClick();
        Jobs.until(() -> !main.isShowningDialog());
        // The true written by settingTab stays, so the tap changed nothing stored.
        assertTrue(prefs().getBoolean("news_notification", false));
    }

    @Test
    public void versionShowsPackageVersionName() {
        MainActivity main = settingTab(OLD_DEVICE);
        // Compared with the version name of the test package.
        assertEquals("1.0", ((TextView) main.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void transferCodeIsShownCopiedAndMailed() throws Exception {
        Activity function = open(settingTab(OLD_DEVICE), R.id.changeMobile, "25");
        // The passcode arrives after a load, so the wait is on its text.
        Jobs.until(() -> "12345678".equals(text(function, R.id.nowCode)));
        assertEquals("10000001", text(function, R.id.MenberNO));

        function.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) function.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text puts user id and passcode on two lines.
        assertEquals("アプリユーザーID: 10000001\n引継ぎ用パスコード: 12345678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(Jobs.dialogText().contains("クリップボードにコピーしました"));
        // Dismissed so the following okDialogText does not find this dialog still showing.
        ShadowDialog.getLatestDialog().dismiss();

        assertTrue(mail(function, "hanako@example.com").contains("送信しました"));
    }

    @Test
    public void transferMailRejectsInvalidAddress() throws Exception {
        Activity function = open(settingTab(OLD_DEVICE), R.id.changeMobile, "25");
        // Two different messages: one for an address whose domain has no dot, one for consecutive
        // dots.
        assertTrue(mail(function, "hanako@example").contains("メールアドレスを正しく入力してください"));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(mail(function, "hanako@example.c..om").contains("メールアドレスが正しくありません"));
    }

    @Test
    public void takeOverOpensMain() throws Exception {
        Activity function = open(settingTab(NEW_DEVICE), R.id.hikitugi, "35");
        // Member 10000001 with passcode 12345678 is the pair the old device's transfer page shows.
        assertTrue(takeOver(function, "10000001", "12345678").contains(function.getString(R.string.hikitugi_ok)));
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        // Closing the success dialog starts MainActivity and finishes the transfer page.
        assertEquals(MainActivity.class.getName(), Jobs.nextStarted(function).getComponent().getClassName());
        assertTrue(function.isFinishing());
    }

    @Test
    public void takeOverWithWrongPairShowsItsError() throws Exception {
        Activity function = open(settingTab(NEW_DEVICE), R.id.hikitugi, "35");
        // A known member with a wrong code gives hikitugi_error302, an unknown member gives
        // hikitugi_error; the first dialog is closed through its button before the second try.
        assertTrue(takeOver(function, "10000001", "87654321").contains(function.getString(R.string.hikitugi_error302)));
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        assertTrue(takeOver(function, "19999999", "12345678").contains(function.getString(R.string.hikitugi_error)));
    }

    @Test
    public void termsShowAgreementWithAppName() throws Exception {
        Activity function = open(settingTab(OLD_DEVICE), R.id.agreement, "26");
        String terms = text(function, R.id.content);
        assertTrue(terms.startsWith(function.getString(R.string.app_name) + " 利用規約"));
        // The terms start with the app name, and no placeholder word is left in the text.
        assertFalse(terms.contains("アプリ名"));
    }

    @Test
    public void privacyShowsDetails() throws Exception {
        MainActivity main = settingTab(OLD_DEVICE);
        // The privacy block is visible on the tab before its button is used.
        assertEquals(View.VISIBLE, main.findViewById(R.id.privacyBase).getVisibility());
        Activity function = open(main, R.id.privacyButton, "27");
        assertTrue(text(function, R.id.content).startsWith("お預かりした個人情報は"));
    }

    // ------------------------------------------------- helpers

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref_misepuri", Context.MODE_PRIVATE);
    }

    /**
     * Starts Main as the device, taps the SETTING tab and waits for its load. The prefs hold the switch
     * states of an earlier visit, so the load changes no switch (a change would send the modes again).
     */
    private static MainActivity settingTab(String deviceId) {
        // commit writes synchronously, so both flags are stored before the activity reads them.
        prefs().edit().putBoolean("news_notification", true).putBoolean("coupon_notification", true).commit();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(4).performClick();
        // Waits for at least one profile row and for the progress dialog to close.
        Jobs.until(() -> ((ListView) main.findViewById(R.id.listView)).getChildCount() > 0 && !main.isShowningDialog());
        return main;
    }

    /** Taps the view, checks the FunctionActivity code it asks for and starts it. */
    private static Activity open(MainActivity main, int id, String type) throws ClassNotFoundException {
        main.findViewById(id).performClick();
        Intent intent = Jobs.nextStarted(main);
        assertEquals(FunctionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra("type"));
        return Jobs.start(intent);
    }

    private static String mail(Activity function, String address) {
        // The mail button opens an input dialog; its positive button sends the address, and the
        // reply appears in an OkDialog.
        function.findViewById(R.id.mail).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(address);
        dialog.findViewById(R.id.positive).performClick();
        return okDialogText();
    }

    private static String takeOver(Activity function, String memberNo, String code) {
        ((EditText) function.findViewById(R.id.inputuser)).setText(memberNo);
        ((EditText) function.findViewById(R.id.inputCode)).setText(code);
        function.findViewById(R.id.hikitugiButton).performClick();
        return okDialogText();
    }

    /** The text of the next OkDialog shown (the progress dialog may show first). */
    private static String okDialogText() {
        Jobs.until(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog.isShowing() && dialog.findViewById(R.id.button) != null;
        });
        return Jobs.text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void shows(final MainActivity main, final String text) {
        // Both conditions matter: the text can appear while the reload's progress dialog is still
        // up.
        Jobs.until(() -> find(main, text) != null && !main.isShowningDialog());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown TextView in the setting screen whose text is exactly the given one. */
    private static TextView find(MainActivity main, String text) {
        return find(main.findViewById(R.id.setting_layout), text);
    }

    private static TextView find(View view, String text) {
        // An INVISIBLE or GONE view hides its whole subtree, so nothing under it matches.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The full text must be equal, not just contain the given one.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first over children in index order; the first match wins, so with duplicate
            // texts the earliest in layout order is returned, and null means no visible match.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
