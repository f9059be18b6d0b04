/*
 * Carries one coupon's data and lets it travel between Android components as a Parcelable. The
 * data covers the name, a due-date flag and date, a use limit, a condition, an image, the tokuten
 * fields, a percentage, two prices, a type, a birthday flag, detail texts, a creation time and two
 * share texts. writeToParcel writes all nineteen fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two must change
 * together. The no-argument constructor plus the setters is the other way to build one.
 */
package jp.co.melsalor.salonapps.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Coupon implements Parcelable {

    private int id;
    private String name;
    /**
     * is_due_date and is_birthday are ints rather than booleans, so they travel through writeInt
     * and readInt and any int value survives a parcel round trip unchanged.
     */
    private int is_due_date;
    private String due_date;
    private int limit_num;
    private String condition;
    private String coupon_image;
    private int tokuten_mode;
    private int percentage;
    private int original_price;
    private int open_price;
    private String tokuten_free_word;
    private int coupon_type;
    private int is_birthday;
    private String tokuten_detail;
    private String details;
    private String created_at;
    private String share_content;
    private String share_content_line;

    public Coupon() {
    }

    /**
     * The parcel holds no field names, so each read must match the type and position of its write
     * in writeToParcel. For example, reading share_content before created_at would swap those two
     * values, and a missing readInt would shift every later field.
     */
    protected Coupon(Parcel in) {
        id = in.readInt();
        name = in.readString();
        is_due_date = in.readInt();
        due_date = in.readString();
        limit_num = in.readInt();
        condition = in.readString();
        coupon_image = in.readString();
        tokuten_mode = in.readInt();
        percentage = in.readInt();
        original_price = in.readInt();
        open_price = in.readInt();
        tokuten_free_word = in.readString();
        coupon_type = in.readInt();
        is_birthday = in.readInt();
        tokuten_detail = in.readString();
        details = in.readString();
        created_at = in.readString();
        share_content = in.readString();
        share_content_line = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild a Coupon from a Parcel:
     * createFromParcel hands the parcel to the protected constructor, and newArray allocates an
     * array of nulls of the requested size for typed-array reads.
     */
    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIs_due_date() {
        return is_due_date;
    }

    public void setIs_due_date(int is_due_date) {
        this.is_due_date = is_due_date;
    }

    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public int getLimit_num() {
        return limit_num;
    }

    public void setLimit_num(int limit_num) {
        this.limit_num = limit_num;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getCoupon_image() {
        return coupon_image;
    }

    public void setCoupon_image(String coupon_image) {
        this.coupon_image = coupon_image;
    }

    public int getTokuten_mode() {
        return tokuten_mode;
    }

    public void setTokuten_mode(int tokuten_mode) {
        this.tokuten_mode = tokuten_mode;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public int getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(int original_price) {
        this.original_price = original_price;
    }

    public int getOpen_price() {
        return open_price;
    }

    public void setOpen_price(int open_price) {
        this.open_price = open_price;
    }

    public String getTokuten_free_word() {
        return tokuten_free_word;
    }

    public void setTokuten_free_word(String tokuten_free_word) {
        this.tokuten_free_word = tokuten_free_word;
    }

    public int getCoupon_type() {
        return coupon_type;
    }

    public void setCoupon_type(int coupon_type) {
        this.coupon_type = coupon_type;
    }

    public int getIs_birthday() {
        return is_birthday;
    }

    public void setIs_birthday(int is_birthday) {
        this.is_birthday = is_birthday;
    }

    public String getTokuten_detail() {
        return tokuten_detail;
    }

    public void setTokuten_detail(String tokuten_detail) {
        this.tokuten_detail = tokuten_detail;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any new field must be appended here and read at the same position in the Parcel constructor;
     * share_content and share_content_line currently sit last in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(is_due_date);
        dest.writeString(due_date);
        dest.writeInt(limit_num);
        dest.writeString(condition);
        dest.writeString(coupon_image);
        dest.writeInt(tokuten_mode);
        dest.writeInt(percentage);
        dest.writeInt(original_price);
        dest.writeInt(open_price);
        dest.writeString(tokuten_free_word);
        dest.writeInt(coupon_type);
        dest.writeInt(is_birthday);
        dest.writeString(tokuten_detail);
        dest.writeString(details);
        dest.writeString(created_at);
        dest.writeString(share_content);
        dest.writeString(share_content_line);
    }

    public String getShare_content() {
        return share_content;
    }

    public void setShare_content(String share_content) {
        this.share_content = share_content;
    }

    public String getShare_content_line() {
        return share_content_line;
    }

    public void setShare_content_line(String share_content_line) {
        this.share_content_line = share_content_line;
    }
}
