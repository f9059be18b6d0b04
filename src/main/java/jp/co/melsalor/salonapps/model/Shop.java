/*
 * Carries a shop's names, detail, image, map coordinates, address, phone, hours, text and five
 * URLs as one Parcelable. writeToParcel writes the int id and then twenty strings, and the Parcel
 * constructor, reached through CREATOR, reads them in the same order. Only id, shop_name and image
 * have setters. A Shop built with new Shop() and setId, as the access tests do, crosses a Parcel
 * with every other field null.
 */
package jp.co.melsalor.salonapps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Shop with its access information, filled by Gson; passed as a Parcelable. latitude and longitude
 * are kept as text.
 */
public class Shop implements Parcelable {

    private int id;
    private String shop_name;
    private String shop_name_furi;
    private String shop_detail;
    private String image;
    /**
     * Coordinates stay as text, so any reader that needs numbers must parse them and handle values
     * that are not numbers, such as a word.
     */
    private String latitude;
    private String longitude;
    /**
     * Postcode, address and phone are each kept as separate parts; this class never joins them.
     */
    private String postcode1;
    private String postcode2;
    private String address1;
    private String address2;
    private String phone1;
    private String phone2;
    private String phone3;
    private String business_hour;
    private String content;
    private String reserve_url;
    private String instagram_url;
    private String facebook_url;
    private String twitter_url;
    private String shop_url;

    public Shop() {
    }

    /**
     * Makes twenty-one reads: one readInt for id, then readString for each field in declaration
     * order. Inserting a field means adding it at the same position here and in writeToParcel, or
     * every following value shifts by one.
     */
    protected Shop(Parcel in) {
        id = in.readInt();
        shop_name = in.readString();
        shop_name_furi = in.readString();
        shop_detail = in.readString();
        image = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        postcode1 = in.readString();
        postcode2 = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        phone1 = in.readString();
        phone2 = in.readString();
        phone3 = in.readString();
        business_hour = in.readString();
        content = in.readString();
        reserve_url = in.readString();
        instagram_url = in.readString();
        facebook_url = in.readString();
        twitter_url = in.readString();
        shop_url = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild a Shop, for example from an intent extra, and
     * calls newArray for typed arrays.
     */
    public static final Creator<Shop> CREATOR = new Creator<Shop>() {
        @Override
        public Shop createFromParcel(Parcel in) {
            return new Shop(in);
        }

        @Override
        public Shop[] newArray(int size) {
            return new Shop[size];
        }
    };

    public int getId() {
        return id;
    }

    /**
     * One of only three setters; the remaining fields can be filled only by writing them directly.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getShop_name_furi() {
        return shop_name_furi;
    }

    public String getShop_detail() {
        return shop_detail;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPostcode1() {
        return postcode1;
    }

    public String getPostcode2() {
        return postcode2;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public String getPhone3() {
        return phone3;
    }

    public String getBusiness_hour() {
        return business_hour;
    }

    public String getContent() {
        return content;
    }

    public String getReserve_url() {
        return reserve_url;
    }

    public String getInstagram_url() {
        return instagram_url;
    }

    public String getFacebook_url() {
        return facebook_url;
    }

    public String getTwitter_url() {
        return twitter_url;
    }

    public String getShop_url() {
        return shop_url;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Writes id first, then the twenty strings in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(shop_name);
        dest.writeString(shop_name_furi);
        dest.writeString(shop_detail);
        dest.writeString(image);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(postcode1);
        dest.writeString(postcode2);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(phone1);
        dest.writeString(phone2);
        dest.writeString(phone3);
        dest.writeString(business_hour);
        dest.writeString(content);
        dest.writeString(reserve_url);
        dest.writeString(instagram_url);
        dest.writeString(facebook_url);
        dest.writeString(twitter_url);
        dest.writeString(shop_url);
    }
}
