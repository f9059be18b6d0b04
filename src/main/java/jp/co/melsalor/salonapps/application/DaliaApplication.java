/*
 * Sets up beacon scanning once per process, but only when the device runs Android 4.3 or later and
 * reports Bluetooth LE; screens then bind, unbind, switch background mode and attach range
 * notifiers through this application object. isBluetoothSupport is the gate: mBeaconManager is
 * created only when it becomes true, so the bind, unbind and background-mode methods check it
 * first. Binding leads the library to call onBeaconServiceConnect, which sets the connected flag
 * and broadcasts an intent so listeners know ranging can start.
 */
package jp.co.melsalor.salonapps.application;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.deploygate.sdk.DeployGate;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class DaliaApplication extends MultiDexApplication implements BeaconConsumer {

    public BeaconManager mBeaconManager = null;

    public boolean isBluetoothSupport = false;

    public boolean isBeaconSurviceConnected = false;

    private static class Config {
        public static final boolean DEVELOPER_MODE = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Reset before the checks so that a device failing either one leaves every gated beacon
        // method as a no-op.
        isBluetoothSupport = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Android 4.3 未満
            Log.i("", "Android 4.3 未満である");
        } else {
            // android 4.3 以上
            // 端末が Bluetooth をサポートしているか
            if (!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                // Bluetooth 未サポート
                Log.i("", "Bluetoothがサポートされていない");
            }
            else {
                isBluetoothSupport = true;

                // The parser layout and scan periods are set here, before any bind, so the service
                // uses them from its first scan.
                mBeaconManager= BeaconManager.getInstanceForApplication(this);

                //全ビーコンの共通設定
                mBeaconManager.getBeaconParsers().add(new
                        BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

                /*
                 * スキャン実行時間
                 */

                // アプリがバックグラウンドの時間での1回のスキャン継続時間（msec）
                mBeaconManager.setBackgroundScanPeriod(1100l);

                // アプリがバックグラウンドの時間での1回のスキャン間隔（msec）
                mBeaconManager.setBackgroundBetweenScanPeriod(60000l);

                // アプリがフォアグラウンドの時間での1回のスキャン継続時間（msec）
                mBeaconManager.setForegroundScanPeriod(500l);

                // アプリがフォアグラウンドの時間での1回のスキャン間隔（msec）
                mBeaconManager.setForegroundBetweenScanPeriod(0l);

                try {
                    // Applies the periods set above; a RemoteException is only printed and
                    // onCreate carries on.
                    mBeaconManager.updateScanPeriods();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        }

        // Runs whether or not Bluetooth LE is supported.
        DeployGate.install(this);

    }

    /**
     * Beaconサービス先行起動
     */
    public void bindBeaconManager(){
        if(isBluetoothSupport)mBeaconManager.bind(this);
    }

    /**
     * Beaconサービス終了
     */
    public void unbindBeaconManager(){
        // The isBound check lets this be called when bind never happened, or a second time,
        // without unbinding twice.
        if(isBluetoothSupport)if (mBeaconManager.isBound(this))mBeaconManager.unbind(this);
    }

    /**
     * Beaconサービスをバックグラウンドモードに設定
     * @param tf バックグラウンドモードにするかどうか
     */
    public void beaconSetBackgroundMode(boolean tf){
        // Background mode is changed only while bound; otherwise the call is ignored.
        if(isBluetoothSupport)
            if (mBeaconManager.isBound(this))mBeaconManager.setBackgroundMode(tf);

    }

    /**
     * BeaconServiceConnectイベント
     */
    @Override
    public void onBeaconServiceConnect() {
        isBeaconSurviceConnected = true;

        Log.i("", "beacons onBeaconServiceConnect()");
        // Receivers must register for this same action string to hear that the beacon service is
        // ready.
        Intent intent = new Intent();
        intent.setAction("jp.co.melsalor.salonapps.intent.BeaconServiceConnect");
        getBaseContext().sendBroadcast(intent);

    }

    private long companyCd = -1;
    private long cardNb = -1;
    /**
     * ビーコン監視開始
     * @param rn 登録するRangeNotifier
     */
    public void startBeaconAndSetRangeNotifer(RangeNotifier rn) {

        // Null identifiers match any beacon the registered parser recognises.
        Region region = new Region("StampFragment", null, null, null);
        // Callers call this only when isBluetoothSupport is set, as TabCouponFragment and
        // StampFragment do: mBeaconManager is null without BLE and is not checked here.
        try {
            mBeaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Notifiers accumulate, so each call adds another one alongside any already registered.
        mBeaconManager.addRangeNotifier(rn);

    }

    public void removeAllRangeNotifier(){
        // Clears every registered notifier at once, not just the caller's; ranging of the region
        // is not stopped here.
        mBeaconManager.removeAllRangeNotifiers();

    }

}
