/*
 * Holds process-wide static state shared between screens: the registration data models, the
 * current intent and tab host, and flags that activities set and read to track visibility, running
 * state and back navigation. Values last only as long as the process and start from the declared
 * defaults.
 */
package jp.co.melsalor.salonapps.common;

import android.content.Intent;
import android.widget.TabHost;

import jp.co.melsalor.salonapps.model.AppInfo;
import jp.co.melsalor.salonapps.model.OnlineShop;

/**
 * 共通項目
 * 1.データを保持するもの
 * 2.アプリ共通の表示に関わるもの
 */
public class Common {

    public static OnlineShop onlineShop;        // ネットⅡサロン会員登録に必要なデータ
    public static AppInfo appInfo;              // アプリ登録に必要なデータ

    public static Intent intent;
    public static TabHost tabHost;
    public static boolean IS_TAB_ACCESS = false;
    public static boolean IS_MAINSCREEN = false;
    /**
     * Stays at -1 until a tab index is stored.
     */
    public static int tabIndex = -1;
    public static boolean hasOption710 = false;
    /**
     * Has no initializer, so it starts as false.
     */
    public static boolean isOneShop;//1店舗か否か
    public static boolean isVisible = false; // ShopInfoActivityがvisibleかどうかを判断するフラグ
    public static boolean isRingAlarm = false;//アラームが鳴っているかそうでないか
    public static String sender_id = "YOUR_GCM_SENDER_ID";//プッシュ通知処理に必要なデータ
    public static boolean isRunning = false;    // ShopInfoActivityのonCreateで呼ばれたかどうかを判断するフラグ
    public static boolean onBack = false;
    public static boolean isBackToMenu = false; // HpMenuActivityを表示させているときにtabhostから表示させるかどうかの判断に使う
}
