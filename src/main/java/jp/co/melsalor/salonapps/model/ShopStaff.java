/*
 * Groups a shop's id and name with its staff list. ShopStaff itself is not Parcelable, but its
 * nested Staff is, and each Staff parcels together with its Style list. Staff.writeToParcel writes
 * eleven fields and then calls writeTypedList on styles, which writes each Style through
 * Style.writeToParcel. The Staff Parcel constructor reads the styles back through Style.CREATOR.
 */
package jp.co.melsalor.salonapps.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Staff of one shop (shop_id, shop_name and its staff list).
 */
public class ShopStaff {

    private int id;
    private String shop_name;
    /**
     * Holds Staff objects, which are Parcelable even though the object that owns this list is not.
     */
    private List<Staff> staffList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    /**
     * Returned as stored; it is null when no list was set.
     */
    public List<Staff> getStaffList() {
        return staffList;
    }

    public void setStaffList(List<Staff> staffList) {
        this.staffList = staffList;
    }

    /**
     * One staff member, filled by Gson; passed as a Parcelable with its styles.
     */
    public static class Staff implements Parcelable {

        private int id;
        private String name1;
        private String name2;
        private String image;
        private String post;
        private String content;
        private String reserve_url;
        private String instagram_url;
        private String facebook_url;
        private String twitter_url;
        private String blog_url;
        /**
         * Written last in the parcel, after the eleven scalar fields.
         */
        private List<Style> styles;

        public Staff() {
        }

        /**
         * Reads an int, ten strings and then the typed style list, exactly the order writeToParcel
         * uses. Any field added must go at the same position in both methods.
         */
        protected Staff(Parcel in) {
            id = in.readInt();
            name1 = in.readString();
            name2 = in.readString();
            image = in.readString();
            post = in.readString();
            content = in.readString();
            reserve_url = in.readString();
            instagram_url = in.readString();
            facebook_url = in.readString();
            twitter_url = in.readString();
            blog_url = in.readString();
            // Returns a new list built with Style.CREATOR, or null when styles was null at write
            // time.
            styles = in.createTypedArrayList(Style.CREATOR);
        }

        /**
         * Rebuilds a Staff, including its styles, whenever one is read from a Parcel.
         */
        public static final Creator<Staff> CREATOR = new Creator<Staff>() {
            @Override
            public Staff createFromParcel(Parcel in) {
                return new Staff(in);
            }

            @Override
            public Staff[] newArray(int size) {
                return new Staff[size];
            }
        };

        public int getId() {
            return id;
        }

        public String getName1() {
            return name1;
        }

        public String getName2() {
            return name2;
        }

        public String getImage() {
            return image;
        }

        public String getPost() {
            return post;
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

        public String getBlog_url() {
            return blog_url;
        }

        public List<Style> getStyles() {
            return styles;
        }

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name1);
            dest.writeString(name2);
            dest.writeString(image);
            dest.writeString(post);
            dest.writeString(content);
            dest.writeString(reserve_url);
            dest.writeString(instagram_url);
            dest.writeString(facebook_url);
            dest.writeString(twitter_url);
            dest.writeString(blog_url);
            // Each Style is written by its own writeToParcel; the list length comes first, or -1
            // for a null list.
            dest.writeTypedList(styles);
        }
    }

    /**
     * A hair style of a staff member; its id is a hair id of the hair catalog.
     */
    public static class Style implements Parcelable {

        private int id;
        private String thumbnail;

        public Style() {
        }

        /**
         * Reads id and then thumbnail, matching Style.writeToParcel.
         */
        protected Style(Parcel in) {
            id = in.readInt();
            thumbnail = in.readString();
        }

        /**
         * Required by createTypedArrayList in the Staff Parcel constructor; without it the style
         * list could not be read.
         */
        public static final Creator<Style> CREATOR = new Creator<Style>() {
            @Override
            public Style createFromParcel(Parcel in) {
                return new Style(in);
            }

            @Override
            public Style[] newArray(int size) {
                return new Style[size];
            }
        };

        public int getId() {
            return id;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(thumbnail);
        }
    }
}
