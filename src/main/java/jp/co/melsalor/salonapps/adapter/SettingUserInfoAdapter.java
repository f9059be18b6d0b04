/*
 * Binds each field of a UserInfo to one row of a settings list and lets the user edit that field
 * in place. getView picks a title and the current value from each field key, falling back to a
 * placeholder text, and stores the key and title on the row's content view as a tag. A tap on that
 * view reaches onClick. It opens a list dialog for gender, generation and shop, or a text dialog
 * for the other keys. The chosen value is written into the same UserInfo passed to the
 * constructor, and the whole object is then handed to the registered OnRegisterListener.
 */
package jp.co.melsalor.salonapps.adapter;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.model.UserInfo;
import jp.co.melsalor.salonapps.view.EditTextDialog;
import jp.co.melsalor.salonapps.view.SpinnerDialog;

/**
 * The adapter is itself the click listener for every row's content view, so one instance serves
 * all rows and tells them apart only by the view's tag.
 */
public class SettingUserInfoAdapter extends BaseAdapter implements View.OnClickListener{

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Shared with the caller. Row order, current values and the shop list are all read from it on
     * every call, and confirmed edits write straight into it.
     */
    private UserInfo mInfo;
    /**
     * Null until setOnRegisterListener is called. Every edit checks it, so edits made before then
     * change mInfo without notifying anyone.
     */
    private OnRegisterListener mListener;

    /**
     * Caches the three child views of a row so that a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        View divider;
        TextView title;
        TextView content;
    }

    /**
     * Called after each confirmed edit with the whole mutated UserInfo, not just the changed
     * field.
     */
    public interface OnRegisterListener {
        void onRegister(UserInfo info);
    }

    public SettingUserInfoAdapter(Context context, UserInfo info) {
        mContext = context;
        mInfo = info;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Counts every field, including ones with unknown keys that getView hides, so hidden rows
        // still take up a position.
        return mInfo.getFields().size();
    }

    @Override
    public Object getItem(int position) {
        return mInfo.getFields().get(position);
    }

    @Override
    public long getItemId(int position) {
        // BaseAdapter reports no stable ids by default, so this constant is not used to track
        // rows.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.row_setting_user_info, null);
            holder = new ViewHolder();
            holder.divider = convertView.findViewById(R.id.divider);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Reset because a recycled view may have been hidden by the unknown-key branch below.
        // Without this, a reused row would stay GONE.
        convertView.setVisibility(View.VISIBLE);
        // Sets the placeholder first, so a recycled row never keeps the previous row's value when
        // this field is empty.
        holder.content.setText(R.string.fragment_setting_default_text);

        UserInfo.Field field = mInfo.getFields().get(position);
        UserInfo.Value value = mInfo.getValues();

        // tags[0]: field key, tags[1]: display title used by the edit dialogs
        String[] tags = new String[3];
        tags[0] = field.getField();

        // Each branch uses the same string as the row label and as tags[1], which becomes the
        // dialog title on tap. String values are shown only when they are non-null and non-empty.
        if("name1".equals(field.getField())) {
            tags[1] = mContext.getString(R.string.fragment_setting_field_1);
            holder.title.setText(R.string.fragment_setting_field_1);

            if(value.getName1() != null && !value.getName1().isEmpty()) {
                holder.content.setText(value.getName1());
            }
        } else if("name2".equals(field.getField())) {
            tags[1] = mContext.getString(R.string.fragment_setting_field_2);
            holder.title.setText(R.string.fragment_setting_field_2);

            if(value.getName2() != null && !value.getName2().isEmpty()) {
                holder.content.setText(value.getName2());
            }
        } else if("nick_name".equals(field.getField())) {
            tags[1] = mContext.getString(R.string.fragment_setting_field_3);
            holder.title.setText(R.string.fragment_setting_field_3);

            if(value.getNick_name() != null && !value.getNick_name().isEmpty()) {
                holder.content.setText(value.getNick_name());
            }
        } else if("zipcode".equals(field.getField())) {
            tags[1] = mContext.getString(R.string.fragment_setting_field_4);
            holder.title.setText(R.string.fragment_setting_field_4);

            if(value.getZipcode() != null && !value.getZipcode().isEmpty()) {
                holder.content.setText(value.getZipcode());
            }
        } else if("address".equals(field.getField())) {
            tags[1] = mContext.getString(R.string.fragment_setting_field_5);
            holder.title.setText(R.string.fragment_setting_field_5);

            if(value.getAddress() != null && !value.getAddress().isEmpty()) {
                holder.content.setText(value.getAddress());
            }
        } else if("gender".equals(field.getField())) {
            tags[1] = mContext.getString(R.string.fragment_setting_field_6);
            holder.title.setText(R.string.fragment_setting_field_6);

            // Gender 0 means unset. Only 1 and 2 are shown, and they map to genders[0] and
            // genders[1]; any other value leaves the default text.
            if(value.getGender() != 0 && value.getGender() < 3) {
                String[] genders = mContext.getResources().getStringArray(R.array.genders);
                holder.content.setText(genders[value.getGender() - 1]);
            }
        } else if("furigana1".equals(field.getField())) {
            tags[1] = mContext.getString(R.string.fragment_setting_field_8);
            holder.title.setText(R.string.fragment_setting_field_8);

            if(value.getFurigana1() != null && !value.getFurigana1().isEmpty()) {
                holder.content.setText(value.getFurigana1());
            }
        } else if("furigana2".equals(field.getField())) {
            tags[1] = mContext.getString(R.string.fragment_setting_field_9);
            holder.title.setText(R.string.fragment_setting_field_9);

            if(value.getFurigana2() != null && !value.getFurigana2().isEmpty()) {
                holder.content.setText(value.getFurigana2());
            }
        } else if("tel".equals(field.getField())) {
            tags[1] = mContext.getString(R.string.fragment_setting_field_10);
            holder.title.setText(R.string.fragment_setting_field_10);

            if(value.getTel() != null && !value.getTel().isEmpty()) {
                holder.content.setText(value.getTel());
            }
        } else if("generation".equals(field.getField())) {
            tags[1] = mContext.getString(R.string.fragment_setting_field_11);
            holder.title.setText(R.string.fragment_setting_field_11);

            // Generation 1 to 11 maps to generations[0] to generations[10]; for example, 3 shows
            // generations[2]. Zero means unset and leaves the placeholder.
            if(value.getGeneration() != 0 && value.getGeneration() < 12) {
                String[] generations = mContext.getResources().getStringArray(R.array.generations);
                holder.content.setText(generations[value.getGeneration() - 1]);
            }
        } else if("shop".equals(field.getField())) {
            tags[1] = mContext.getString(R.string.fragment_setting_field_12);
            holder.title.setText(R.string.fragment_setting_field_12);

            // The value holds a shop id, not a name. If no shop in the list has that id, the
            // default text stays.
            String shop_name = findShopById(value.getShop());
            if(shop_name != null) {
                holder.content.setText(shop_name);
            }
        } else if("job".equals(field.getField())) {
            tags[1] = mContext.getString(R.string.fragment_setting_field_13);
            holder.title.setText(R.string.fragment_setting_field_13);

            if(value.getJob() != null && !value.getJob().isEmpty()) {
                holder.content.setText(value.getJob());
            }
        } else if("mail".equals(field.getField())) {
            tags[1] = mContext.getString(R.string.fragment_setting_field_14);
            holder.title.setText(R.string.fragment_setting_field_14);

            if(value.getMail() != null && !value.getMail().isEmpty()) {
                holder.content.setText(value.getMail());
            }
        } else {
            // Rows whose key is not handled above are hidden, but they still get a tag and the
            // click listener below.
            convertView.setVisibility(View.GONE);
        }

        // onClick reads this tag back to decide which dialog to open and which field the result
        // updates.
        holder.content.setTag(tags);
        holder.content.setOnClickListener(this);

        // Only the last position hides its divider. With 5 fields, positions 0 to 3 show a divider
        // and position 4 does not.
        if(position < mInfo.getFields().size() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Linear search of the shop list. The first shop with a matching id wins, and null means no
     * shop matched.
     */
    private String findShopById(int id) {
        for(UserInfo.Shop shop : mInfo.getShop_list()) {
            if(shop.getId() == id) {
                return shop.getShop_name();
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {

        String[] tags = (String[])v.getTag();
        String content = ((TextView)v).getText().toString();
        // The placeholder is not a real value, so it becomes an empty string before it seeds the
        // text dialog or is ignored by the list dialog.
        if(mContext.getString(R.string.fragment_setting_default_text).equals(content)) {
            content = "";
        }

        if("gender".equals(tags[0]) || "generation".equals(tags[0]) ||
                "shop".equals(tags[0])) {

            List<String> array = null;
            if ("gender".equals(tags[0])) {
                array = Arrays.asList(mContext.getResources().getStringArray(R.array.genders));
            } else if ("generation".equals(tags[0])) {
                array = Arrays.asList(mContext.getResources().getStringArray(R.array.generations));
            } else if ("shop".equals(tags[0])) {
                // Names are added in shop-list order, so the index the dialog returns is also a
                // valid index into getShop_list().
                array = new ArrayList<>();
                for (UserInfo.Shop shop : mInfo.getShop_list()) {
                    array.add(shop.getShop_name());
                }
            }

            if(array != null) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout
                        .simple_list_item_1, array);
                new SpinnerDialog(mContext)
                        .setTitle(tags[1])
                        .setContentVisibility(false)
                        .setListView(adapter)
                        .setTag(tags[0])
                        .setOnClickListener(new SpinnerDialog.OnClickListener() {
                            @Override
                            public void onClick(Object tag, int index) {
                                if ("gender".equals(tag)) {
                                    // Reverses the minus one used in getView: picking the first
                                    // entry, index 0, stores gender 1, which getView shows as
                                    // genders[0].
                                    mInfo.getValues().setGender(index + 1);

                                    if(mListener != null) {
                                        mListener.onRegister(mInfo);
                                    }
                                } else if ("generation".equals(tag)) {
                                    // Same offset as gender. Index 2 stores generation 3, which
                                    // getView shows as generations[2].
                                    mInfo.getValues().setGeneration(index + 1);

                                    if(mListener != null) {
                                        mListener.onRegister(mInfo);
                                    }
                                } else if ("shop".equals(tag)) {
                                    // Stores the shop's id rather than its name, which is what
                                    // findShopById looks up when the row is drawn.
                                    UserInfo.Shop shop = mInfo.getShop_list().get(index);
                                    mInfo.getValues().setShop(shop.getId());

                                    if(mListener != null) {
                                        mListener.onRegister(mInfo);
                                    }
                                }
                            }
                        })
                        .show();
            }
        } else {

            // Holds a single length filter. Each case below sets the cap, for example 7 characters
            // for zipcode and 15 for tel.
            InputFilter[] filters = new InputFilter[1];
            String hint = "";
            // Plain text is the fallback when the key matches no case below.
            int inputType = InputType.TYPE_CLASS_TEXT;

            switch (tags[0]) {
                case "name1":
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
                    filters[0] = new InputFilter.LengthFilter(20);
                    hint = "姓";
                    break;
                case "name2":
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
                    filters[0] = new InputFilter.LengthFilter(20);
                    hint = "名";
                    break;
                case "furigana1":
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
                    filters[0] = new InputFilter.LengthFilter(30);
                    hint = "セイ";
                    break;
                case "furigana2":
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
                    filters[0] = new InputFilter.LengthFilter(30);
                    hint = "メイ";
                    break;
                case "nick_name":
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
                    filters[0] = new InputFilter.LengthFilter(30);
                    hint = "30文字以内";
                    break;
                case "zipcode":
                    // Uses a numeric keyboard with a 7-character cap for the postal code.
                    inputType = InputType.TYPE_CLASS_NUMBER;
                    filters[0] = new InputFilter.LengthFilter(7);
                    hint = "ハイフンなし";
                    break;
                case "address":
                    // The address gets the widest cap, 200 characters, with the postal-address
                    // text variation.
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS;
                    filters[0] = new InputFilter.LengthFilter(200);
                    hint = "200文字以内";
                    break;
                case "tel":
                    inputType = InputType.TYPE_CLASS_NUMBER;
                    filters[0] = new InputFilter.LengthFilter(15);
                    hint = "ハイフンなし";
                    break;
                case "job":
                    inputType = InputType.TYPE_CLASS_TEXT;
                    filters[0] = new InputFilter.LengthFilter(20);
                    hint = "20文字以内";
                    break;
                case "mail":
                    // The email variation changes the keyboard layout only. The dialog itself
                    // applies no format check here beyond the 100-character cap.
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                    filters[0] = new InputFilter.LengthFilter(100);
                    hint = "半角数字のメール形式";
                    break;
            }

            new EditTextDialog(mContext)
                    .setTag(tags[0])
                    .setTitle(tags[1])
                    .setContentVisibility(false)
                    .setDefaultValueForEditText(content)
                    .setInputType(inputType)
                    .setFilter(filters)
                    .setHint(hint)
                    .setNegativeButton("キャンセル", null)
                    .setPositiveButton("登録", new EditTextDialog.OnClickListener() {
                        @Override
                        public void onClick(Object tag, String inputText) {
                            // The dialog hands back the tag set above, so tag.toString() is the
                            // field key that updateInfo switches on.
                            updateInfo(tag.toString(), inputText);

                            // Nothing in this class refreshes the rows after an edit. The listener
                            // receives the updated UserInfo and is the only notice that anything
                            // changed.
                            if(mListener != null) {
                                mListener.onRegister(mInfo);
                            }
                        }
                    }).show();
        }

    }

    /**
     * Writes a text dialog result through the matching string setter. Gender, generation and shop
     * never reach here because they use the list dialog, and an unknown key changes nothing even
     * though the listener is still called.
     */
    private void updateInfo(String field, String inputText) {
        if("name1".equals(field)) {
            mInfo.getValues().setName1(inputText);
        } else if("name2".equals(field)) {
            mInfo.getValues().setName2(inputText);
        } else if("nick_name".equals(field)) {
            mInfo.getValues().setNick_name(inputText);
        } else if("zipcode".equals(field)) {
            mInfo.getValues().setZipcode(inputText);
        } else if("address".equals(field)) {
            mInfo.getValues().setAddress(inputText);
        } else if("furigana1".equals(field)) {
            mInfo.getValues().setFurigana1(inputText);
        } else if("furigana2".equals(field)) {
            mInfo.getValues().setFurigana2(inputText);
        } else if("tel".equals(field)) {
            mInfo.getValues().setTel(inputText);
        } else if("job".equals(field)) {
            mInfo.getValues().setJob(inputText);
        } else if("mail".equals(field)) {
            mInfo.getValues().setMail(inputText);
        }
    }

    /**
     * Can be called at any time, because each confirm handler reads mListener only when it runs.
     * Every later confirmed edit reaches the new listener.
     */
    public void setOnRegisterListener(OnRegisterListener listener) {
        mListener = listener;
    }

}
