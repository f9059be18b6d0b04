package jp.co.melsalor.salonapps.common;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs a CallBack as an AsyncTask: start() before and end() after on the UI thread, doWork() in
 * the background.
 */
public class DataHelper extends AsyncTask<Void, Void, Void> {

    private CallBack mCallBack;

    /**
     * context is not kept. callBack must be non-null, because every stage calls it.
     */
    public DataHelper(Context context, CallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        mCallBack.start();
    }

    @Override
    protected Void doInBackground(Void... params) {
        mCallBack.doWork();
        // end() gets nothing from doWork through the AsyncTask result.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        mCallBack.end();
    }
}
