package jp.co.melsalor.salonapps.activity;

/**
 * プライバシーポリシー画面 (起動元との比較にのみ使われる)
 */
public class PrivacyActivity extends BaseActivity {
}
