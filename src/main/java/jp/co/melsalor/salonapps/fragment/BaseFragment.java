/*
 * Common base for the app's fragments: it forwards progress-dialog calls to the host, opens a
 * private preferences file and pops the child back stack. The dialog helpers cast getActivity() to
 * BaseActivity, so they throw when the fragment is detached or hosted by another activity.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import jp.co.melsalor.salonapps.activity.BaseActivity;

/**
 * Fragmentの基本クラス
 */
public class BaseFragment extends Fragment {

    /**
     * ProgressDialogを表示 (BaseActivityのダイアログを使う)
     */
    public void showProgressDialog() {
        ((BaseActivity) getActivity()).showProgressDialog();
    }

    /**
     * ProgressDialogを非表示
     */
    public void dismissProgressDialog() {
        ((BaseActivity) getActivity()).dismissProgressDialog();
    }

    /**
     * SharedPreferencesを取得 (BaseActivityと同じファイル)
     * @param activity
     */
    public SharedPreferences getSharedPreferences(Activity activity) {
        return activity.getSharedPreferences("pref_misepuri", Context.MODE_PRIVATE);
    }

    /**
     * 子Fragmentの画面を一つ戻す
     */
    public void popBackStack() {
        // The pop runs asynchronously and does nothing when the child stack is empty.
        getChildFragmentManager().popBackStack();
    }
}
