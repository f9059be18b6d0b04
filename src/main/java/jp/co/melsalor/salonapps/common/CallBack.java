package jp.co.melsalor.salonapps.common;

/**
 * 非同期処理のコールバック (DataHelperから呼び出される)
 */
public interface CallBack {

    /**
     * 非同期処理前にUIスレッドで呼び出される。
     */
    void start();

    /**
     * バックグラウンドで呼び出される。
     */
    void doWork();

    /**
     * 非同期処理終了時にUIスレッドで呼び出される。
     */
    void end();
}
