/*
 * Bundles what the member form needs in one object: the form fields with their required flag, the
 * member's current values, the privacy text and the shops to choose from. Value is the only part
 * with a setter for each field, so the member's edits can be written back there. Field and the
 * nested Shop are read-only. Only Privacy is Parcelable, and it writes details and then
 * is_privacy.
 */
package jp.co.melsalor.salonapps.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Member information of member/getMemberInfo: the form fields, the member's values, the privacy
 * policy and the shops to choose from.
 */
public class UserInfo {

    /**
     * Null until it is set.
     */
    private Value values;
    private ArrayList<Field> fields;
    private Privacy privacy;
    /**
     * Holds the nested UserInfo.Shop, which shadows the Parcelable model Shop of this package
     * inside this class. It has only an id and a name and is not Parcelable.
     */
    private ArrayList<Shop> shop_list;

    public Value getValues() {
        return values;
    }

    public void setValues(Value values) {
        this.values = values;
    }

    /**
     * The form's entries in list order; null until set.
     */
    public ArrayList<Field> getFields() {
        return fields;
    }

    public void setFields(ArrayList<Field> fields) {
        this.fields = fields;
    }

    public Privacy getPrivacy() {
        return privacy;
    }

    public void setPrivacy(Privacy privacy) {
        this.privacy = privacy;
    }

    public ArrayList<Shop> getShop_list() {
        return shop_list;
    }

    public void setShop_list(ArrayList<Shop> shop_list) {
        this.shop_list = shop_list;
    }

    /**
     * A form field: its name and whether it is required (essential 1).
     */
    public static class Field {

        private String field;
        private int essential;

        public String getField() {
            return field;
        }

        /**
         * Raw int as stored; 0 when never set.
         */
        public int getEssential() {
            return essential;
        }
    }

    /**
     * Privacy policy text; is_privacy 1 shows the policy button. Passed as a Parcelable.
     */
    public static class Privacy implements Parcelable {

        private String details;
        private int is_privacy;

        /**
         * The no-argument constructor creates an empty Privacy outside a Parcel.
         */
        public Privacy() {
        }

        /**
         * Reads details and then is_privacy, the order writeToParcel writes them.
         */
        protected Privacy(Parcel in) {
            details = in.readString();
            is_privacy = in.readInt();
        }

        /**
         * Rebuilds a Privacy when it is read from a Parcel, for example as an intent extra.
         */
        public static final Creator<Privacy> CREATOR = new Creator<Privacy>() {
            @Override
            public Privacy createFromParcel(Parcel in) {
                return new Privacy(in);
            }

            @Override
            public Privacy[] newArray(int size) {
                return new Privacy[size];
            }
        };

        public String getDetails() {
            return details;
        }

        /**
         * Raw flag; it is 0 when never set, which is not the value 1 that shows the button.
         */
        public int getIs_privacy() {
            return is_privacy;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(details);
            dest.writeInt(is_privacy);
        }
    }

    /**
     * A shop the member can choose.
     */
    public static class Shop {

        /**
         * Plain int id; with no setters, this class keeps whatever values its fields were given.
         */
        private int id;
        private String shop_name;

        public int getId() {
            return id;
        }

        public String getShop_name() {
            return shop_name;
        }
    }

    /**
     * The member's values; gender, generation and shop are 0 while unset.
     */
    public static class Value {

        /**
         * The String values stay null until set, and the getters return them as stored, so callers
         * must handle null.
         */
        private String name1;
        private String name2;
        private String furigana1;
        private String furigana2;
        private String nick_name;
        private String zipcode;
        private String address;
        private String tel;
        /**
         * Kept as text; no format is checked here.
         */
        private String birthday;
        private String job;
        private String mail;
        /**
         * These three ints default to 0, the unset value, so a newly made Value reads as unset for
         * all three.
         */
        private int gender;
        private int generation;
        private int shop;

        public String getName1() {
            return name1;
        }

        public void setName1(String name1) {
            this.name1 = name1;
        }

        public String getName2() {
            return name2;
        }

        public void setName2(String name2) {
            this.name2 = name2;
        }

        public String getFurigana1() {
            return furigana1;
        }

        public void setFurigana1(String furigana1) {
            this.furigana1 = furigana1;
        }

        public String getFurigana2() {
            return furigana2;
        }

        public void setFurigana2(String furigana2) {
            this.furigana2 = furigana2;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getZipcode() {
            return zipcode;
        }

        public void setZipcode(String zipcode) {
            this.zipcode = zipcode;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getJob() {
            return job;
        }

        public void setJob(String job) {
            this.job = job;
        }

        public String getMail() {
            return mail;
        }

        public void setMail(String mail) {
            this.mail = mail;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public int getGeneration() {
            return generation;
        }

        public void setGeneration(int generation) {
            this.generation = generation;
        }

        public int getShop() {
            return shop;
        }

        public void setShop(int shop) {
            this.shop = shop;
        }
    }
}
