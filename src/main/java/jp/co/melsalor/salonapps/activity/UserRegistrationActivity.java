/*
 * Shows a member-registration form whose questions come from a server, collects the answers and
 * posts them back. Each time the activity resumes, loadCallBack fetches the form, builds mInfo
 * (fields, privacy, shop list and an empty Value) and turns each shown field into a
 * QuestionViewHolder row. Rows write their input straight into mInfo's Value and call
 * checkAllFilled, which enables submit only when every required row is filled. Submit runs
 * sendInfoCallBack, which reads each field's value back out of mInfo. Success, a skip or an
 * unparsable form all end in changeActivity(MainActivity), which clears the isFirstRun flag and
 * finishes.
 */
package jp.co.melsalor.salonapps.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.model.Question;
import jp.co.melsalor.salonapps.model.UserInfo;
import jp.co.melsalor.salonapps.view.OkDialog;
import jp.co.melsalor.salonapps.view.SpinnerDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistrationActivity extends BaseActivity {

    private TextView toolbarTitle;
    private TextView messageView;
    private View skipButton;
    private View submitButton;
    private LayoutInflater mInflater;
    private LinearLayout contentsLinear;
    private String title;
    private String message;
    /**
     * Raw is_later_registration string from the last loaded form; loadCallBack turns it into
     * canSkip, which decides whether the skip button shows.
     */
    private String Later_registration;
    /**
     * Form from the last "200" load, replaced on every such load; null before one arrives, and
     * then sendInfoCallBack posts nothing and the question rows have no Value to write into.
     */
    private UserInfo mInfo;
    /**
     * Read from the "back" intent extra, true when the extra is absent; it decides whether the
     * toolbar shows a back arrow and how the back key is handled.
     */
    private boolean back;
    /**
     * One holder per question row on screen; cleared and rebuilt by each load, and checkAllFilled
     * walks it to decide the submit button state.
     */
    private List<QuestionViewHolder> viewHolders = new ArrayList<>();
    /**
     * Set once any loaded field is essential and never cleared in this class; while true, each
     * load ends with submit disabled until checkAllFilled enables it.
     */
    private boolean need = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_registration);

        mInflater = getLayoutInflater();

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        messageView = (TextView) findViewById(R.id.content);
        skipButton = findViewById(R.id.skipButton);
        submitButton = findViewById(R.id.submitButton);
        contentsLinear = (LinearLayout) findViewById(R.id.contents);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        back = getIntent().getBooleanExtra("back", true);
        if (back) {
            toolbar.setNavigationIcon(R.drawable.back_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Crashlytics.log("UserRegistrationActivity : back_arrow");
                    finish();
                }
            });
        }

        // The submit listener goes on a fresh lookup of the same id that submitButton holds.
        findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log("UserRegistrationActivity : submitButton");
                performSendInfo();
            }
        });

        // Skipping goes through changeActivity, so it also marks the first run as done and
        // finishes this activity.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log("UserRegistrationActivity : skipButton");
                changeActivity(MainActivity.class);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (back) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    return true;
            }
            return false;
        }else{
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if(isShowningDialog()){
                        // 何もしない。
                        return false;
                    }
                    return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts every field listed in mInfo together with the app and device ids. Only an error_code
     * of "200" counts as success and leads to MainActivity. A form that never loaded, a null
     * response or unparsable JSON leaves resultCode unset, which ends in the error dialog.
     */
    private CallBack sendInfoCallBack = new CallBack() {
        private String resultCode;

        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            // The same ANDROID_ID value is sent as device_id by both the load and the send
            // request.
            String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("method", "post"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("app_id", getResources().getString(R.string.app_id) + ""));
            params.add(new BasicNameValuePair("device_id", id));

            // Without a loaded form there is nothing to send; resultCode stays unset.
            if (null == mInfo) {
                return;
            }

            // Fields are posted in the order the server listed them, including names with no shown
            // question; getValueFromFieldName returns "" for those.
            for (UserInfo.Field field : mInfo.getFields()) {
                String value = getValueFromFieldName(field.getField());
                params.add(new BasicNameValuePair(field.getField(), value));
            }

            Log.d("request", "SET_MEMBER_INFO : " + params.toString());
            String response = HttpHelper.getData("https://salon-service.example/index.php/services/member/setMemberInfo", params);
            Log.d("response", "SET_MEMBER_INFO : " + response);

            // A null response or a JSONException leaves resultCode as it was, which end() then
            // treats as a failure unless it already held "200".
            if (response != null) {
                // jsonオブジェクトを取得
                JSONObject responseObject;

                try {
                    responseObject = new JSONObject(response);
                    resultCode = responseObject.getString("error_code");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void end() {
            // Compared as a string, so a null resultCode simply takes the error branch.
            if ("200".equals(resultCode)) {
                changeActivity(MainActivity.class);

            } else {
                new OkDialog(UserRegistrationActivity.this).setTitle("エラー").setContent("入力内容に誤りがあります").setButton("OK", null).show();
            }

            // The progress dialog is dismissed after the navigation or the error dialog has been
            // started.
            dismissProgressDialog();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        performLoadForm();
    }

    /**
     * The flags below live on this one callback instance and carry over between loads, because
     * performLoadForm reuses it for every DataHelper.
     */
    private CallBack loadCallBack =  new CallBack() {
        boolean isBlank;
        boolean isError;
        boolean canSkip;

        // Replaced only when a response arrives; if the response is null, end() redraws the
        // previous list, which is empty on the first load.
        List<Question> questionList = new ArrayList<>();

        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            // Cleared so that an earlier failed load does not show the error dialog after a later
            // load succeeds.
            isError = false;
            String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("method", "post"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("app_id", getResources().getString(R.string.app_id) + ""));
            params.add(new BasicNameValuePair("device_id", id));
            // The "call" parameter is sent only with the load request, not with the send.
            params.add(new BasicNameValuePair("call", "1"));

            Log.d("request", "GET_MEMBER_INFO : " + params.toString());
            String response = HttpHelper.getData("https://salon-service.example/index.php/services/member/getMemberInfo", params);
            Log.d("response", "GET_MEMBER_INFO : " + response);

            // Returning here also skips the canSkip update, so the skip button keeps the state it
            // had from the previous load.
            if (null == response) {
                return;
            }

            int inputType = 0;
            questionList = new ArrayList<>();
            JSONObject responseObject;

            try {
                // jsonオブジェクトを取得
                responseObject = new JSONObject(response);
                String errorCode = responseObject.getString("error_code");
                if (null == errorCode) {
                    return;
                }

                // Only "200" builds a form. Any other code leaves questionList empty and mInfo,
                // title and message unchanged, and end() still redraws with them.
                switch (errorCode) {
                    // authorize判定
                    case "200":
                        Gson gson = new Gson();
                        JSONObject data = responseObject.getJSONObject("data");
                        title = data.getString("title");
                        message = data.getString("content");
                        // getString throws if the key is absent, which routes the whole load to
                        // the isBlank branch below.
                        Later_registration = data.getString("is_later_registration");

                        // Each JSON part is turned back into text and parsed by Gson into the
                        // model types; a Gson parse failure is not a JSONException and ends in the
                        // isError branch.
                        ArrayList<UserInfo.Field> fields = gson.fromJson(data.getJSONArray("fields").toString(), new TypeToken<ArrayList<UserInfo.Field>>() {
                        }.getType());
                        UserInfo.Privacy privacy = gson.fromJson(data.getJSONObject("privacy").toString(), UserInfo.Privacy.class);
                        ArrayList<UserInfo.Shop> shop_list = gson.fromJson(data.getJSONArray("shop_list").toString(), new TypeToken<ArrayList<UserInfo.Shop>>() {
                        }.getType());

                        // Every answer starts empty in the new Value; QuestionViewHolder rows
                        // write into it as the user types or picks.
                        mInfo = new UserInfo();
                        mInfo.setValues(new UserInfo.Value());
                        mInfo.setFields(fields);
                        mInfo.setPrivacy(privacy);
                        mInfo.setShop_list(shop_list);

                        // Each name pair and each furigana pair share one two-box row, so only the
                        // second member of a pair to appear creates the question. For fields name1
                        // then name2, name1 is skipped because name2 is not seen yet, and name2
                        // creates a row with fieldName "name2". If only one member of a pair is
                        // listed, no row is shown for it at all.
                        boolean isExistName1 = false;
                        boolean isExistName2 = false;
                        boolean isExistFurigana1 = false;
                        boolean isExistFurigana2 = false;
                        for (UserInfo.Field field : mInfo.getFields()) {
                            // A field name with no title gets no row, but sendInfoCallBack still
                            // posts it with an empty value.
                            String title = getTitleFromFieldName(field);
                            if (null == title) {
                                continue;
                            }
                            if ("name1".equals(field.getField())) {
                                isExistName1 = true;
                                if (!isExistName2) {
                                    continue;
                                }
                            }
                            if ("name2".equals(field.getField())) {
                                isExistName2 = true;
                                if (!isExistName1) {
                                    continue;
                                }
                            }
                            if ("furigana1".equals(field.getField())) {
                                isExistFurigana1 = true;
                                if (!isExistFurigana2) {
                                    continue;
                                }
                            }
                            if ("furigana2".equals(field.getField())) {
                                isExistFurigana2 = true;
                                if (!isExistFurigana1) {
                                    continue;
                                }
                            }

                            Question question = new Question();
                            question.setFieldName(field.getField());
                            question.setTitle(title);
                            // For a pair, the required flag comes from whichever member created
                            // the row, that is, the one listed second.
                            question.setNeeded(field.getEssential() == 1);
                            if (field.getEssential() == 1) {
                                need = true;
                            }
                            inputType = getInputTypeFromFieldName(field);
                            question.setType(inputType);

                            questionList.add(question);
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                isBlank = true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("response", "GET_MEMBER_INFO : " + response);
                isError = true;
            }

            // "1" or a null value gives canSkip true and "0" gives false. Any other string keeps
            // the value from the previous load, which starts out false.
            if (Later_registration != null) {
                if (Later_registration.equals("1")) {
                    canSkip = true;
                } else if (Later_registration.equals("0")) {
                    canSkip = false;
                }
            } else {
                canSkip = true;
            }
        }

        @Override
        public void end() {
            // isBlank is checked before isError, so it wins if both are set.
            if (isBlank) {
                dismissProgressDialog();
                changeActivity(MainActivity.class);
            } else if (isError) {
                dismissProgressDialog();
                // The form on screen is left as it was and only an error dialog is shown.
                new OkDialog(UserRegistrationActivity.this).setTitle("エラー").setContent("通信エラーが発生しました").show();
            } else {
                if (null != toolbarTitle) {
                    toolbarTitle.setText(title);
                }
                if (null != message) {
                    messageView.setText(message);
                }
                if (canSkip) {
                    skipButton.setVisibility(View.VISIBLE);
                } else {
                    // 後から登録できない場合はスキップボタンを消す
                    skipButton.setVisibility(View.GONE);
                }

                // All rows and holders are rebuilt from scratch, so a reload replaces the old
                // questions instead of adding to them.
                if (null != contentsLinear){
                    contentsLinear.removeAllViews();
                    // The container is only ever made visible here and is never hidden, even when
                    // the list is empty.
                    if (questionList.size() > 0) {
                        contentsLinear.setVisibility(View.VISIBLE);
                    }
                    // Removing the list's own contents empties it before the new holders are
                    // added.
                    viewHolders.removeAll(viewHolders);
                    for (Question question : questionList) {
                        QuestionViewHolder holder = new QuestionViewHolder(question.getType(), question.getFieldName(), question.getTitle(), question.isNeeded());
                        viewHolders.add(holder);
                        contentsLinear.addView(holder.getView());
                    }
                }

                // While need is true, submit starts disabled with the selected-color background;
                // when it is false, submit keeps whatever state it already had.
                if (need) {
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundResource(R.color.fragment_activity_button_selected);
                }
                dismissProgressDialog();
            }
        }
    };

    /**
     * Called after every text change and every list pick, so the submit state always reflects the
     * whole form. For example, with two required rows and only one filled, the loop stops at the
     * empty row and submit stays disabled.
     */
    private void checkAllFilled() {
        boolean isAllFilled = true;
        for (QuestionViewHolder holder : viewHolders) {
            if (!holder.isFilled()) {
                isAllFilled = false;
                break;
            }
        }
        if (isAllFilled) {
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.activity_button_background_selector);
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.color.fragment_activity_button_selected);
        }
    }

    /**
     * Only ChangeMobileActivity and PrivacyActivity get extras, and the privacy branch needs a
     * loaded mInfo.
     */
    private void changeActivity(Class targetClass) {
        Intent intent = new Intent(this, targetClass);
        if (ChangeMobileActivity.class.equals(targetClass)) {
            intent.putExtra("title", title);
        } else if (PrivacyActivity.class.equals(targetClass)) {
            intent.putExtra("title", title);
            intent.putExtra("content", mInfo.getPrivacy().getDetails());
        }
        startActivity(intent);

        // Reaching MainActivity records that the first run is done and finishes this activity, so
        // pressing back from there does not return to the form.
        if (MainActivity.class.equals(targetClass)) {
            SharedPreferences settings = getSharedPreferences(UserRegistrationActivity.this);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("isFirstRun", false);
            // apply stores the flag without waiting for the write to finish.
            editor.apply();
            finish();
        }
    }

    /**
     * Each call makes a new DataHelper around the same callback object, so the callback's fields
     * carry over from earlier sends.
     */
    private void performSendInfo() {
        DataHelper dataHelper = new DataHelper(this, sendInfoCallBack);
        dataHelper.execute();
    }

    private void performLoadForm() {
        DataHelper dataHelper = new DataHelper(this, loadCallBack);
        dataHelper.execute();
    }

    /**
     * Both members of a pair map to the same title. An unknown name returns null and drops the
     * field from the form, and a null name makes the string switch throw a NullPointerException.
     */
    private String getTitleFromFieldName(UserInfo.Field field) {
        String title = null;
        switch (field.getField()) {
            case "name1":
            case "name2": {
                title = getString(R.string.fragment_setting_field_15);
            }
            break;
            case "nick_name": {
                title = getString(R.string.fragment_setting_field_3);
            }
            break;
            case "zipcode": {
                title = getString(R.string.fragment_setting_field_4);
            }
            break;
            case "address": {
                title = getString(R.string.fragment_setting_field_5);
            }
            break;
            case "furigana1":
            case "furigana2": {
                title = getString(R.string.fragment_setting_field_16);
            }
            break;
            case "tel": {
                title = getString(R.string.fragment_setting_field_10);
            }
            break;
            case "birthday": {
                title = getString(R.string.fragment_setting_field_7);
            }
            break;
            case "generation": {
                title = getString(R.string.fragment_setting_field_11);
            }
            break;
            case "shop": {
                title = getString(R.string.fragment_setting_field_12);
            }
            break;
            case "gender": {
                title = getString(R.string.fragment_setting_field_6);
            }
            break;
            case "job": {
                title = getString(R.string.fragment_setting_field_13);
            }
            break;
            case "mail": {
                title = getString(R.string.fragment_setting_field_14);
            }
            break;
        }

        return title;
    }

    // 1: 姓名入力, 2: 選択式, 3: 日付, 6: テキスト入力
    private int getInputTypeFromFieldName(UserInfo.Field field) {
        // Unknown names fall back to 6, but getTitleFromFieldName drops those fields before this
        // is called.
        int type = 6;
        switch (field.getField()) {
            case "name1":
            case "name2":
            case "furigana1":
            case "furigana2": {
                type = 1;
            }
            break;
            case "nick_name":
            case "zipcode":
            case "address":
            case "tel":
            case "job":
            case "mail": {
                type = 6;
            }
            break;
            case "birthday": {
                type = 3;
            }
            break;
            case "generation":
            case "gender":
            case "shop": {
                type = 2;
            }
            break;
        }

        return type;
    }

    /**
     * Reads the answer for one field name from mInfo's Value, so mInfo must be non-null. The int
     * answers (generation, shop, gender) are turned into text, and an unknown name returns "".
     */
    private String getValueFromFieldName(String field) {
        String value = "";
        switch (field) {
            case "name1": {
                value = mInfo.getValues().getName1();
            }
            break;
            case "name2": {
                value = mInfo.getValues().getName2();
            }
            break;
            case "nick_name": {
                value = mInfo.getValues().getNick_name();
            }
            break;
            case "zipcode": {
                value = mInfo.getValues().getZipcode();
            }
            break;
            case "address": {
                value = mInfo.getValues().getAddress();
            }
            break;
            case "furigana1": {
                value = mInfo.getValues().getFurigana1();
            }
            break;
            case "furigana2": {
                value = mInfo.getValues().getFurigana2();
            }
            break;
            case "tel": {
                value = mInfo.getValues().getTel();
            }
            break;
            case "birthday": {
                value = mInfo.getValues().getBirthday();
            }
            break;
            case "generation": {
                value = mInfo.getValues().getGeneration() + "";
            }
            break;
            case "shop": {
                value = mInfo.getValues().getShop() + "";
            }
            break;
            case "gender": {
                value = mInfo.getValues().getGender() + "";
            }
            break;
            case "job": {
                value = mInfo.getValues().getJob();
            }
            break;
            case "mail": {
                value = mInfo.getValues().getMail();
            }
            break;
        }

        return value;
    }

    /**
     * Builds one question row whose layout depends on type, tracks whether it is filled, and
     * writes answers straight into the activity's mInfo. It uses the activity's inflater and its
     * checkAllFilled.
     */
    class QuestionViewHolder {
        private int type;
        private View mView;
                private boolean isNeeded;
                private String title;
                private String fieldName;
                private Calendar calendar;
                private Context mContext;
                private List<String> array;
                /**
                 * Starts false and is set by the text watcher or by a list pick; isFilled()
                 * ignores it for optional rows.
                 */
                private boolean isFilled;
                /**
                 * One watcher is shared by both boxes of a name row and by the single box of a
                 * text or date row.
                 */
                private TextWatcher mTextWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // A name row counts as filled only when both boxes have text.
                        if (type == 1) {
                            EditText firstName = (EditText) mView.findViewById(R.id.firstName);
                            EditText lastName = (EditText) mView.findViewById(R.id.lastName);
                            isFilled = !TextUtils.isEmpty(firstName.getText()) && !TextUtils.isEmpty(lastName.getText());
                            // The boxes' text is stored on every change, so clearing a box
                            // clears the stored value too.
                            if ("name1".equals(fieldName) || "name2".equals(fieldName)) {
                                // The box hinted 姓 or セイ (lastName) is stored as name1 or
                                // furigana1, and the box hinted 名 or メイ (firstName) is stored as
                                // name2 or furigana2, whichever member of the pair the row was
                                // built for.
                                mInfo.getValues().setName1(lastName.getText().toString());
                                mInfo.getValues().setName2(firstName.getText().toString());
                            } else if ("furigana1".equals(fieldName) || "furigana2".equals(fieldName)) {
                                mInfo.getValues().setFurigana1(lastName.getText().toString());
                                mInfo.getValues().setFurigana2(firstName.getText().toString());
                            }
                        } else {
                            // Any non-empty text counts as filled. Date rows reach this branch
                            // when onDateSet sets their text, so picking a date also marks them
                            // filled.
                            String data = s.toString();
                            if (data.length() > 0) {
                                isFilled = true;
                            } else {
                                isFilled = false;
                            }

                            // Field names not listed here, such as birthday, only update isFilled;
                            // birthday is stored by onDateSet instead.
                            switch (fieldName) {
                                case "nick_name": {
                                    mInfo.getValues().setNick_name(data);
                                }
                                break;
                                case "zipcode": {
                                    mInfo.getValues().setZipcode(data);
                                }
                                break;
                                case "address": {
                                    mInfo.getValues().setAddress(data);
                                }
                                break;
                                case "tel": {
                                    mInfo.getValues().setTel(data);
                                }
                                break;
                                case "job": {
                                    mInfo.getValues().setJob(data);
                                }
                                break;
                                case "mail": {
                                    mInfo.getValues().setMail(data);
                                }
                                break;
                            }
                        }
                        // The whole form is checked again after every change to this row.
                        checkAllFilled();
                    }
                };

        public QuestionViewHolder(int type, String fieldName, String title, boolean isNeeded) {
            this.type = type;
            this.isNeeded = isNeeded;
            this.title = title;
            this.fieldName = fieldName;
            this.mContext = UserRegistrationActivity.this;

            InputFilter[] filter;
            if (type == 1) {
                // Inflated without a parent; the load callback's end() adds the view to
                // contentsLinear.
                mView = mInflater.inflate(R.layout.item_user_registration_user_name, null);

                ((EditText) mView.findViewById(R.id.firstName)).addTextChangedListener(mTextWatcher);
                ((EditText) mView.findViewById(R.id.lastName)).addTextChangedListener(mTextWatcher);

                // filter goes to the lastName box and filter1 to the firstName box; both get the
                // same limit.
                filter = new InputFilter[1];
                InputFilter[] filter1 = new InputFilter[1];
                String hint1 = "";
                String hint2 = "";
                if ("name1".equals(fieldName) || "name2".equals(fieldName)) {
                    // 20 characters per box for names, 30 for furigana.
                    filter[0] = new InputFilter.LengthFilter(20);
                    filter1[0] = new InputFilter.LengthFilter(20);
                    hint1 = "姓";
                    hint2 = "名";
                } else if ("furigana1".equals(fieldName) || "furigana2".equals(fieldName)) {
                    filter[0] = new InputFilter.LengthFilter(30);
                    filter1[0] = new InputFilter.LengthFilter(30);
                    hint1 = "セイ";
                    hint2 = "メイ";
                }
                ((EditText) mView.findViewById(R.id.firstName)).setFilters(filter1);
                ((EditText) mView.findViewById(R.id.lastName)).setFilters(filter);

                ((EditText) mView.findViewById(R.id.firstName)).setHint(hint2);
                ((EditText) mView.findViewById(R.id.lastName)).setHint(hint1);
            } else if (type == 2) {
                // A list row is not focusable, so tapping opens a SpinnerDialog instead of the
                // keyboard. It has no text watcher and becomes filled only when an entry is
                // picked.
                mView = mInflater.inflate(R.layout.item_user_registration_text, null);
                mView.findViewById(R.id.itemText).setFocusable(false);
                mView.findViewById(R.id.itemText).setClickable(true);
                ((EditText) mView.findViewById(R.id.itemText)).setHint("未設定");
                mView.findViewById(R.id.itemText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("gender".equals(fieldName)) {
                            // The list is rebuilt on each tap. Shop names follow mInfo's shop_list
                            // order, so a picked index also indexes shop_list below.
                            array = Arrays.asList(mContext.getResources().getStringArray(R.array.genders));
                        } else if ("generation".equals(fieldName)) {
                            array = Arrays.asList(mContext.getResources().getStringArray(R.array.generations));
                        } else if ("shop".equals(fieldName)) {
                            array = new ArrayList<>();
                            for (UserInfo.Shop shop : mInfo.getShop_list()) {
                                array.add(shop.getShop_name());
                            }
                        }

                        // array stays null for field names other than the three above, and then no
                        // dialog opens.
                        if (null != array) {
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, array);
                            new SpinnerDialog(mContext).setTitle(title).setContentVisibility(false).setListView(arrayAdapter).setTag(fieldName).setOnClickListener(new SpinnerDialog.OnClickListener() {
                                @Override
                                public void onClick(Object tag, int id) {
                                    ((EditText) mView.findViewById(R.id.itemText)).setText(array.get(id));

                                    if ("gender".equals(tag)) {
                                        // Gender and generation store the list index plus one, so
                                        // picking the third entry (id 2) stores 3. Shop stores the
                                        // picked shop's id instead.
                                        mInfo.getValues().setGender(id + 1);
                                    } else if ("generation".equals(tag)) {
                                        mInfo.getValues().setGeneration(id + 1);
                                    } else if ("shop".equals(tag)) {
                                        UserInfo.Shop shop = mInfo.getShop_list().get(id);
                                        mInfo.getValues().setShop(shop.getId());
                                    }

                                    // Any pick marks the row filled, since a list row cannot be
                                    // emptied again.
                                    isFilled = true;
                                    checkAllFilled();
                                }
                            }).show();
                        }
                    }
                });
            } else if (type == 3) {
                // The watcher on a date row only keeps isFilled up to date, because its text
                // changes only through onDateSet.
                mView = mInflater.inflate(R.layout.item_user_registration_text, null);
                ((EditText) mView.findViewById(R.id.itemText)).addTextChangedListener(mTextWatcher);
                ((EditText) mView.findViewById(R.id.itemText)).setHint("未設定");
                mView.findViewById(R.id.itemText).setFocusable(false);
                mView.findViewById(R.id.itemText).setClickable(true);
                // The picker first opens on the date 30 years before today. Afterwards, calendar
                // holds the last picked date, so reopening starts from it.
                calendar = Calendar.getInstance();
                // 30年前に設定
                calendar.add(Calendar.YEAR, -30);

                final DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // 選択された日付の取得
                        calendar.set(year, monthOfYear, dayOfMonth);
                        // The picker's month is zero-based, so monthOfYear 2 with day 5 in 1990
                        // shows "1990年03月05日", while birthday is stored unpadded as "1990-3-5".
                        String month = String.format(Locale.JAPAN, "%1$02d", monthOfYear + 1);
                        String day = String.format(Locale.JAPAN, "%1$02d", dayOfMonth);
                        ((EditText) mView.findViewById(R.id.itemText)).setText(year + "年" + month + "月" + day + "日");
                        if ("birthday".equals(fieldName)) {
                            mInfo.getValues().setBirthday(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        }
                    }
                };
                mView.findViewById(R.id.itemText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 初期表示時の日付
                        int year, month, day;
                        year = calendar.get(Calendar.YEAR);
                        month = calendar.get(Calendar.MONTH);
                        day = calendar.get(Calendar.DATE);
                        DatePickerDialog datePickerDialog;
                        // Uses the app's dialog style on API 22 and above, and the device default
                        // dark theme below that.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            datePickerDialog = new DatePickerDialog(UserRegistrationActivity.this, R.style.MaterialDialogTheme, listener, year, month, day);
                        } else {
                            datePickerDialog = new DatePickerDialog(UserRegistrationActivity.this, DatePickerDialog.THEME_DEVICE_DEFAULT_DARK, listener, year, month, day);
                        }
                        datePickerDialog.show();
                    }
                });
            } else {
                // Rows of type 6, and any other type number, get a plain text box.
                mView = mInflater.inflate(R.layout.item_user_registration_text, null);

                ((EditText) mView.findViewById(R.id.itemText)).addTextChangedListener(mTextWatcher);

                String hint = "";
                filter = new InputFilter[1];
                // Plain text by default; job keeps this. Limits are nick_name 30, zipcode 7
                // digits, address 200, tel 15 digits, job 20 and mail 100 characters.
                int inputType = InputType.TYPE_CLASS_TEXT;
                switch (fieldName) {
                    case "nick_name": {
                        hint = "30文字以内";
                        filter[0] = new InputFilter.LengthFilter(30);
                        inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
                    }
                    break;
                    case "zipcode": {
                        hint = "ハイフンなし";
                        filter[0] = new InputFilter.LengthFilter(7);
                        inputType = InputType.TYPE_CLASS_NUMBER;
                    }
                    break;
                    case "address": {
                        hint = "200文字以内";
                        filter[0] = new InputFilter.LengthFilter(200);
                        inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS;
                    }
                    break;
                    case "tel": {
                        hint = "ハイフンなし";
                        filter[0] = new InputFilter.LengthFilter(15);
                        inputType = InputType.TYPE_CLASS_NUMBER;
                    }
                    break;
                    case "job": {
                        hint = "20文字以内";
                        filter[0] = new InputFilter.LengthFilter(20);
                    }
                    break;
                    case "mail": {
                        hint = "半角数字のメール形式";
                        filter[0] = new InputFilter.LengthFilter(100);
                        inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                    }
                }

                ((EditText) mView.findViewById(R.id.itemText)).setInputType(inputType);
                ((EditText) mView.findViewById(R.id.itemText)).setFilters(filter);
                ((EditText) mView.findViewById(R.id.itemText)).setHint(hint);
            }

            // Every row gets its title. The required marker is only ever made visible here, never
            // hidden.
            if (null != mView) {
                ((TextView) mView.findViewById(R.id.questionTitle)).setText(title);
                if (isNeeded) {
                    mView.findViewById(R.id.questionNeeded).setVisibility(View.VISIBLE);
                }
            }
        }

        public View getView() {
            return mView;
        }

        public boolean isFilled() {
            // A row without a view, or an optional row, always counts as filled, so only required
            // rows can keep submit disabled.
            if (null == mView || !isNeeded) {
                return true;
            } else {
                return isFilled;
            }
        }

        public String[] getData() {
            String[] data = null;

            // Name rows return the firstName box and then the lastName box, list rows return null,
            // and every other type returns its single box's text.
            if (type == 1) {
                EditText firstName = (EditText) mView.findViewById(R.id.firstName);
                EditText lastName = (EditText) mView.findViewById(R.id.lastName);
                data = new String[]{firstName.getText().toString(), lastName.getText().toString()};
            } else if (type == 2 || type == 7) {
            } else {
                EditText textView = (EditText) mView.findViewById(R.id.itemText);
                data = new String[]{textView.getText().toString()};
            }

            return data;
        }
    }
}
