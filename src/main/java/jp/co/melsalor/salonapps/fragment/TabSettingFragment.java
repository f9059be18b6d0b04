/*
 * Shows and edits the member's settings screen: a birthday picker, a list of profile fields, two
 * notification switches, the app version and buttons that switch the main activity's content. Each
 * server exchange runs through a DataHelper built with one of three CallBack objects: one loads
 * member info and notification settings, one sends member info, and one sends notification
 * settings. Both send callbacks call performLoadSettings in end(), so the screen is rebuilt from
 * what the server returns after every change. mInfo, notificationSettings and netWorkCheck are
 * filled in doWork() and read in end(), so end() relies on doWork() having run first.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Switch;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.MainActivity;
import jp.co.melsalor.salonapps.adapter.SettingUserInfoAdapter;
import jp.co.melsalor.salonapps.common.CallBack;
import jp.co.melsalor.salonapps.common.DataHelper;
import jp.co.melsalor.salonapps.common.HttpHelper;
import jp.co.melsalor.salonapps.model.NotificationSettings;
import jp.co.melsalor.salonapps.model.UserInfo;
import jp.co.melsalor.salonapps.view.ExpandableHeightListView;
import jp.co.melsalor.salonapps.view.OkDialog;

import org.apache.commons.lang.NumberUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TabSettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private Activity mActivity;
    private ExpandableHeightListView mListView;
    private SharedPreferences mPreferences;

    private View birthdayBase;
    private TextView birthdayView;
    /**
     * Raw birthday string from the last load, in the server's hyphen-separated year-month-day
     * form.
     */
    private String birthdayText;
    /**
     * Date the picker opens on. It starts as the current date and is overwritten when a stored
     * birthday is parsed or a date is picked.
     */
    private Calendar birthdayCalendar;
    private View privacyBase;
    private DatePickerDialog.OnDateSetListener datePickerListener;
    /**
     * Set only by getUserInfo: false when the member-info request returned no data, true
     * otherwise. end() reads it to choose between the error dialog and the settings layout.
     */
    boolean netWorkCheck;
    private Switch newsSwitch;
    private Switch couponSwitch;

    /**
     * Member info from the last successful load. It stays null until a response with error_code
     * "200" arrives, and the adapter's register listener can replace it.
     */
    private UserInfo mInfo;
    /**
     * Server-side notification flags. It stays null until the first successful load, and
     * onCheckedChanged ignores switch changes while it is null.
     */
    private NotificationSettings notificationSettings;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because the view setup, the click handlers and the CallBack bodies all use
        // mActivity for resources, views and the device ID.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("LOGLOG", "Setting create");
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        // リスト表示
        mListView = (ExpandableHeightListView) view.findViewById(R.id.listView);

        // 誕生日リスト
        birthdayBase = view.findViewById(R.id.birthdayBase);
        birthdayView = (TextView)view.findViewById(R.id.birthday);
        birthdayCalendar = Calendar.getInstance();
        // Stores the picked date in the member info and sends it at once. The send callback then
        // reloads the settings, which refreshes the label.
        datePickerListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                birthdayCalendar.set(year, monthOfYear, dayOfMonth);

                // The picker's month is zero-based, so one is added and both parts are padded to
                // two digits. For example, year 1990, monthOfYear 0 and day 5 give "1990-01-05".
                String monthText = String.format(Locale.JAPAN,"%1$02d", monthOfYear + 1);
                String dayText = String.format(Locale.JAPAN, "%1$02d", dayOfMonth);
                mInfo.getValues().setBirthday(year + "-" + monthText + "-" + dayText);
                performSendInfo();
            }
        };
        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log("TabSettingFragment : birthdayView");
                String birth = birthdayView.getText().toString();
                // The picker opens only while the label shows the literal 未登録 or is empty. Once a
                // birthday is shown, tapping the label does nothing.
                if ((birth.equals("未登録")) || (birth == null) || (birth.length() == 0)){
                    int year = birthdayCalendar.get(Calendar.YEAR);
                    int month = birthdayCalendar.get(Calendar.MONTH);
                    int day = birthdayCalendar.get(Calendar.DATE);

                    DatePickerDialog datePicker;
                    // The custom dialog theme is used on API 22 and above. Older devices get the
                    // platform's dark device-default theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
                        datePicker = new DatePickerDialog(
                                mActivity, R.style.MaterialDialogTheme,
                                datePickerListener, year, month, day);
                    }else{
                        datePicker = new DatePickerDialog(
                                mActivity, DatePickerDialog.THEME_DEVICE_DEFAULT_DARK,
                                datePickerListener, year, month, day);
                    }
                    datePicker.show();
                }
            }
        });



        // 通知
        mPreferences = getSharedPreferences(mActivity);
        newsSwitch = (Switch)view.findViewById(R.id.newsNotification);
        // Both switches start from the values cached by the last load. setChecked runs before the
        // listener is attached, so these initial calls do not trigger a send.
        newsSwitch.setChecked(mPreferences.getBoolean("news_notification", false));
        newsSwitch.setOnCheckedChangeListener(this);
        couponSwitch = (Switch)view.findViewById(R.id.couponNotification);
        couponSwitch.setChecked(mPreferences.getBoolean("coupon_notification", false));
        couponSwitch.setOnCheckedChangeListener(this);

        // Shows the installed versionName. If the package lookup fails, the exception is only
        // printed and the label keeps its layout text.
        PackageManager pm = mActivity.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(mActivity.getPackageName(), 0);
            ((TextView)view.findViewById(R.id.version)).setText("" + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //機種変更
        view.findViewById(R.id.changeMobile).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This button and the next three only log a breadcrumb and ask MainActivity to
                // switch content using a fixed code string. The privacy button also passes the
                // privacy object from the last load.
                Crashlytics.log("TabSettingFragment : changeMobile");
                ((MainActivity)mActivity).changeActivity("25");
            }

        });

        //引き継ぎ
        view.findViewById(R.id.hikitugi).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Crashlytics.log("TabSettingFragment : hikitugi");
                ((MainActivity)mActivity).changeActivity("35");

            }

        });

        //App利用規約
        view.findViewById(R.id.agreement).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Crashlytics.log("TabSettingFragment : agreement");
                ((MainActivity)mActivity).changeActivity("26");

            }

        });

        // privacy
        privacyBase = view.findViewById(R.id.privacyBase);
        view.findViewById(R.id.privacyButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Crashlytics.log("TabSettingFragment : privacyButton");
                ((MainActivity)mActivity).changeActivity("27", mInfo.getPrivacy());
            }

        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)mActivity).resetBarPosition();

        // Settings are loaded on resume only when the main activity reports content type "6".
        // Otherwise the views keep whatever they last showed.
        String contentType = ((MainActivity)mActivity).getCurrentContentType();
        Log.d("LOGLOG", "Setting Resume " + contentType);
        if ("6".equals(contentType)) {
            Log.d("LOGLOG", "Setting performLoadData " + contentType);
            performLoadSettings();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Also blocks sends before the first load. It covers user toggles made while
        // notificationSettings is still null.
        if (notificationSettings == null) {
            return;
        }
        int id = compoundButton.getId();
        // The server encodes on as 1 and off as 2. A checked switch therefore stores 1 and an
        // unchecked one stores 2.
        int value = (isChecked) ? 1 : 2;

        switch (id) {
            case R.id.newsNotification:
                Crashlytics.log("TabSettingFragment : newsNotification(" + value + ")");
                notificationSettings.setNews_push(value);
                break;

            case R.id.couponNotification:
                Crashlytics.log("TabSettingFragment : couponNotification(" + value + ")");
                notificationSettings.setCopupon_push(value);
                break;
        }
        // The whole settings object is sent, not only the toggled flag, so the other flags keep
        // the values from the last load. setChecked in end() fires this listener only when the
        // state actually changes.
        performSendNotificationSetting();
    }
    // ------------------------------------------------- Call Back



    //　設定情報読み書き

    private void performLoadSettings() {
        // Builds a fresh DataHelper on each call with the shared loadSettingsCallBack. Because the
        // results go into fields, overlapping loads write over one another.
        DataHelper dataHelper = new DataHelper(mActivity, loadSettingsCallBack);
        dataHelper.execute();
    }

    private CallBack loadSettingsCallBack = new CallBack() {

        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            // The user-info request runs first because it is the one that sets netWorkCheck. If
            // only the notification request fails, the screen is still shown and
            // notificationSettings keeps its old value.
            getUserInfo();
            getNotificationSetting();
        }

        @Override
        public void end() {

            if (!netWorkCheck) {
                new OkDialog(mActivity).setTitle("Error").setContent(mActivity.getResources().getString(R.string.network_timeout)).setButton("OK", null).show();
                // On failure the whole settings layout is hidden and no other view is touched.
                mActivity.findViewById(R.id.setting_layout).setVisibility(View.GONE);
            } else {
                mActivity.findViewById(R.id.setting_layout).setVisibility(View.VISIBLE);

                // The birthday label is reset to disabled with its default text, and privacy is
                // hidden, before looking at the new data. A field the server no longer lists
                // therefore stays disabled or hidden.
                birthdayView.setEnabled(false);
                birthdayView.setText(R.string.fragment_setting_default_text);

                privacyBase.setVisibility(View.GONE);

                if (mInfo != null) {

                    ArrayList<UserInfo.Field> fields = mInfo.getFields();
                    // Only the first field named "birthday" is handled; the break stops the scan.
                    // birthdayBase is made visible here but is never hidden again in this method.
                    for (UserInfo.Field field : fields) {
                        if ("birthday".equals(field.getField())) {

                            birthdayBase.setVisibility(View.VISIBLE);
                            birthdayView.setEnabled(true);

                            birthdayText = mInfo.getValues().getBirthday();
                            if ((birthdayText != null) && (!birthdayText.isEmpty())) {
                                // Only values with exactly three hyphen-separated tokens are
                                // parsed. For example, "1990-01-05" gives the tokens 1990, 1 and
                                // 5, and the label shows "1月5日". Any other token count shows the
                                // default text.
                                StringTokenizer st = new StringTokenizer(birthdayText, "-");
                                if(st.countTokens() != 3){
                                    birthdayView.setText(R.string.fragment_setting_default_text);
                                }else {
                                    int year = Integer.parseInt(st.nextToken());
                                    int month = Integer.parseInt(st.nextToken());
                                    int day = Integer.parseInt(st.nextToken());
                                    birthdayCalendar.set(year, month, day);
                                    birthdayView.setText(month + "月" + day + "日");
                                }
                            } else {
                                birthdayView.setText(R.string.fragment_setting_default_text);
                            }
                            break;
                        }
                    }

                    // A new adapter is built on every load. When it reports a registration, its
                    // edited UserInfo replaces mInfo and is sent to the server.
                    SettingUserInfoAdapter adapter = new SettingUserInfoAdapter(mActivity, mInfo);
                    adapter.setOnRegisterListener(new SettingUserInfoAdapter.OnRegisterListener() {
                        @Override
                        public void onRegister(UserInfo info) {
                            mInfo = info;
                            performSendInfo();
                        }
                    });
                    mListView.setAdapter(adapter);

                    // The privacy row is shown only when the server's is_privacy flag equals 1.
                    if  (mInfo.getPrivacy().getIs_privacy() == 1) {
                        privacyBase.setVisibility(View.VISIBLE);
                    } else {
                        privacyBase.setVisibility(View.GONE);
                    }
                }
                if (notificationSettings != null) {
                    // Only the value 1 counts as on. The value 2, or any other value, leaves the
                    // switch off.
                    boolean newsFlag = (notificationSettings.getNews_push() == 1) ? true: false;
                    boolean couponFlag = (notificationSettings.getCopupon_push() == 1) ? true: false;

                    newsSwitch.setChecked(newsFlag);
                    couponSwitch.setChecked(couponFlag);

                    // The flags are cached so the next onCreateView can show them before the load
                    // finishes. apply() writes them asynchronously.
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putBoolean("news_notification", newsFlag);
                    editor.putBoolean("coupon_notification", couponFlag);
                    editor.apply();
                }
            }

            dismissProgressDialog();
        }

        // Posts the device's ANDROID_ID and the app ID, then parses fields, privacy, shop_list and
        // values into a new UserInfo. mInfo is replaced only when error_code is "200". Any other
        // code, or a JSONException, keeps the previous object.
        public void getUserInfo() {
            String android_id = Settings.Secure.getString(mActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // Reset to true at the start of every load, so one failure does not stick once the
            // network comes back.
            netWorkCheck = true;

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method", "post"));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            nameValuePairs.add(new BasicNameValuePair("device_id", android_id));
            nameValuePairs.add(new BasicNameValuePair("call", "0"));

            Log.d("request", "GET_MEMBER_INFO : " + nameValuePairs.toString());

            String data = HttpHelper.getData("https://api.salon.example/index.php/services/member/getMemberInfo", nameValuePairs);
            Log.d("response", "GET_MEMBER_INFO : " + data);

            // A null body from HttpHelper is the only case treated as a network failure. An
            // error_code other than "200" leaves netWorkCheck true.
            if(data == null){
                netWorkCheck = false;
                return;
            }

            try {
                JSONObject response = new JSONObject(data);
                String errorCode = response.getString("error_code");

                if ((errorCode != null) && (errorCode.equals("200"))) {
                    Gson gson = new Gson();
                    JSONObject jsonData = response.getJSONObject("data");

                    // Gson needs TypeToken subclasses to keep the element types of these generic
                    // lists. A plain ArrayList class would give untyped maps.
                    ArrayList<UserInfo.Field> fields = gson.fromJson(jsonData.getJSONArray("fields").toString(), new TypeToken<ArrayList<UserInfo.Field>>(){}.getType());
                    UserInfo.Privacy privacy = gson.fromJson(jsonData.getJSONObject("privacy").toString(), UserInfo.Privacy.class);
                    ArrayList<UserInfo.Shop> shopList = gson.fromJson(jsonData.getJSONArray("shop_list").toString(), new TypeToken<ArrayList<UserInfo.Shop>>(){}.getType());

                    JSONObject values = jsonData.getJSONObject("values");
                    mInfo = new UserInfo();
                    mInfo.setValues(getValueInstance(values));
                    mInfo.setFields(fields);
                    mInfo.setPrivacy(privacy);
                    mInfo.setShop_list(shopList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Same request shape as getUserInfo but without the "call" pair. On error_code "200", the
        // whole data object is mapped onto NotificationSettings by Gson.
        public void getNotificationSetting() {
            String android_id = Settings.Secure.getString(mActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method", "post"));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            nameValuePairs.add(new BasicNameValuePair("device_id", android_id));

            Log.d("request", "GET_NOTIFIER_MODE : " + nameValuePairs.toString());
            String data = HttpHelper.getData("https://api.salon.example/index.php/services/device/getNotifierMode", nameValuePairs);
            Log.d("response", "GET_NOTIFIER_MODE : " + data);

            // A null response simply returns. It does not touch netWorkCheck, and
            // notificationSettings keeps its previous value.
            if (data == null) {
                return;
            }

            try {
                JSONObject response = new JSONObject(data);
                String errorCode = response.getString("error_code");

                if ((errorCode != null) && (errorCode.equals("200"))) {
                    Gson gson = new Gson();
                    JSONObject jsonData = response.getJSONObject("data");

                    notificationSettings = gson.fromJson(jsonData.toString(), NotificationSettings.class);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Copies each key that is present into a new Value, so absent keys keep Value's defaults.
        // If a JSONException occurs, the fields copied before it are kept and the partly filled
        // object is still returned.
        public UserInfo.Value getValueInstance(JSONObject values) {
            UserInfo.Value value = new UserInfo.Value();
            try {
                if (values.has("name1")) {
                    value.setName1(values.getString("name1"));
                }
                if (values.has("name2")) {
                    value.setName2(values.getString("name2"));
                }
                if (values.has("furigana1")) {
                    value.setFurigana1(values.getString("furigana1"));
                }
                if (values.has("furigana2")) {
                    value.setFurigana2(values.getString("furigana2"));
                }
                if (values.has("nick_name")) {
                    value.setNick_name(values.getString("nick_name"));
                }
                if (values.has("mail")) {
                    value.setMail(values.getString("mail"));
                }
                if (values.has("birthday")) {
                    value.setBirthday(values.getString("birthday"));
                }
                if (values.has("address")) {
                    value.setAddress(values.getString("address"));
                }
                if (values.has("tel")) {
                    value.setTel(values.getString("tel"));
                }
                if (values.has("zipcode")) {
                    value.setZipcode(values.getString("zipcode"));
                }
                if (values.has("job")) {
                    value.setJob(values.getString("job"));
                }
                // Gender, generation and shop come back as strings. They are parsed only when
                // NumberUtils accepts them as numbers, so a value such as "" leaves the default in
                // place.
                if (values.has("gender")) {
                    String work = values.getString("gender");
                    if (NumberUtils.isNumber(work)) {
                        value.setGender(Integer.parseInt(work));
                    }
                }
                if (values.has("generation")) {
                    String work = values.getString("generation");
                    if (NumberUtils.isNumber(work)) {
                        value.setGeneration(Integer.parseInt(work));
                    }
                }
                if (values.has("shop")) {
                    String work = values.getString("shop");
                    if (NumberUtils.isNumber(work)) {
                        value.setShop(Integer.parseInt(work));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return value;
        }
    };

    /**
     * Sends mInfo as it stands. Callers must have already put the new value into it, as onDateSet
     * and the adapter's listener do.
     */
    private void performSendInfo() {
        DataHelper dataHelper = new DataHelper(mActivity, sendInfoCallBack);
        dataHelper.execute();
    }

    private CallBack sendInfoCallBack = new CallBack() {
        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            String android_id = Settings.Secure.getString(mActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method", "post"));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            nameValuePairs.add(new BasicNameValuePair("device_id", android_id));

            // One pair is sent per field the server listed in the last load. Values for fields
            // that are not listed are never sent.
            ArrayList<UserInfo.Field> fields = mInfo.getFields();
            for(UserInfo.Field field : fields){
                String value = getValueFromFieldName(field.getField());
                nameValuePairs.add(new BasicNameValuePair(field.getField(), value));
            }

            Log.d("request", "SET_MEMBER_INFO : " + nameValuePairs.toString());
            // The response is only logged. end() reloads from the server instead of checking the
            // result.
            String data = HttpHelper.getData("https://api.salon.example/index.php/services/member/setMemberInfo", nameValuePairs);
            Log.d("response", "SET_MEMBER_INFO : " + data);
        }


        @Override
        public void end() {
            dismissProgressDialog();
            // The reload rebuilds the whole screen, so a value the server rejected shows up as the
            // old value again.
            performLoadSettings();
        }
    };

    /**
     * Maps a server field name to the matching string in mInfo's values. Numeric fields are turned
     * into text, and an unknown name gives an empty string. mInfo must not be null here.
     */
    private String getValueFromFieldName(String fieldName) {
        String result;
        switch (fieldName) {
            case "name1":
                result = mInfo.getValues().getName1();
                break;
            case "name2":
                result = mInfo.getValues().getName2();
                break;
            case "nick_name":
                result = mInfo.getValues().getNick_name();
                break;
            case "zipcode":
                result = mInfo.getValues().getZipcode();
                break;
            case "address":
                result = mInfo.getValues().getAddress();
                break;
            case "furigana1":
                result = mInfo.getValues().getFurigana1();
                break;
            case "furigana2":
                result = mInfo.getValues().getFurigana2();
                break;
            case "tel":
                result = mInfo.getValues().getTel();
                break;
            case "job":
                result = mInfo.getValues().getJob();
                break;
            case "mail":
                result = mInfo.getValues().getMail();
                break;
            case "birthday":
                result = mInfo.getValues().getBirthday();
                break;
            case "gender":
                // String concatenation turns an int field into its decimal text. For example,
                // gender 2 becomes "2".
                result = "" + mInfo.getValues().getGender();
                break;
            case "generation":
                result = "" + mInfo.getValues().getGeneration();
                break;
            case "shop":
                result = "" + mInfo.getValues().getShop();
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * Sends the current notificationSettings, which onCheckedChanged has just changed. Its end()
     * reloads everything, just as the member-info send does.
     */
    private void performSendNotificationSetting() {
        DataHelper dataHelper = new DataHelper(mActivity, sendNotificationSettingCallBack);
        dataHelper.execute();
    }

    private CallBack sendNotificationSettingCallBack = new CallBack() {

        @Override
        public void start() {
            showProgressDialog();
        }

        @Override
        public void doWork() {
            String android_id = Settings.Secure.getString(mActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method", "post"));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));
            nameValuePairs.add(new BasicNameValuePair("app_id", "" + mActivity.getResources().getString(R.string.app_id)));
            nameValuePairs.add(new BasicNameValuePair("device_id", android_id));
            // All five flags are sent using the server's exact key spellings, including
            // "recomennd_item_push", "hair_pushu" and "copupon_push".
            nameValuePairs.add(new BasicNameValuePair("news_push", "" + notificationSettings.getNews_push()));
            nameValuePairs.add(new BasicNameValuePair("recomennd_item_push", "" + notificationSettings.getRecomennd_item_push()));
            nameValuePairs.add(new BasicNameValuePair("recommend_menu_push", "" + notificationSettings.getRecommend_menu_push()));
            nameValuePairs.add(new BasicNameValuePair("hair_pushu", "" + notificationSettings.getHair_pushu()));
            nameValuePairs.add(new BasicNameValuePair("copupon_push", "" + notificationSettings.getCopupon_push()));

            Log.d("request", "SET_NOTIFIER_MODE : " + nameValuePairs.toString());
            String data = HttpHelper.getData("https://api.salon.example/index.php/services/device/setNotifierMode", nameValuePairs);
            Log.d("response", "SET_NOTIFIER_MODE : " + data);
        }

        @Override
        public void end() {
            dismissProgressDialog();
            // After the reload, end() calls setChecked again. Because the switches already match
            // the server, no further send is triggered unless the server returned different flags.
            performLoadSettings();
        }
    };

}
