/*
 * Holds the hair catalog as a mens list, a ladies list and one favorite category, with nested
 * types for a category, its header, each hair style and its tags. The outer class is not
 * Parcelable, but every nested type is, so a single category, header, style or tag can be passed
 * in a Bundle. Each nested type's Parcel constructor must read its fields in the same order as its
 * writeToParcel writes them.
 */
package jp.co.melsalor.salonapps.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Hair catalog of hair/getListNew: the ladies and mens categories and the device's favorites.
 */
public class HairCatalog {

    /**
     * Either list stays null until set; nothing here substitutes an empty list.
     */
    private List<Category> mens;
    private List<Category> ladies;
    /**
     * A single Category, not a list like mens and ladies.
     */
    private Category favorite;

    public HairCatalog() {
    }

    public List<Category> getMens() {
        return mens;
    }

    public void setMens(List<Category> mens) {
        this.mens = mens;
    }

    public List<Category> getLadies() {
        return ladies;
    }

    public void setLadies(List<Category> ladies) {
        this.ladies = ladies;
    }

    public Category getFavorite() {
        return favorite;
    }

    public void setFavorite(Category favorite) {
        this.favorite = favorite;
    }

    /**
     * A category: its header, its newest styles and its hair styles.
     */
    public static class Category implements Parcelable {

        /**
         * Like the fields of Header, Hair and Tag, these have getters but no setters, so within
         * these classes only the Parcel constructors assign them.
         */
        private Header category;
        private List<Hair> new_style;
        private List<Hair> hairs;

        /**
         * A Category built with this constructor returns null from all three getters until its
         * fields are assigned.
         */
        public Category() {
        }

        protected Category(Parcel in) {
            // writeParcelable stored Header's class name first, so readParcelable needs a class
            // loader that can resolve Header; a null category is written and read back as null.
            category = in.readParcelable(Header.class.getClassLoader());
            // new_style is read before hairs, matching the write order; swapping them would
            // exchange the two lists.
            new_style = in.createTypedArrayList(Hair.CREATOR);
            hairs = in.createTypedArrayList(Hair.CREATOR);
        }

        public static final Creator<Category> CREATOR = new Creator<Category>() {
            @Override
            public Category createFromParcel(Parcel in) {
                return new Category(in);
            }

            @Override
            public Category[] newArray(int size) {
                return new Category[size];
            }
        };

        /**
         * Returns the Header object stored in the field named category.
         */
        public Header getCategory() {
            return category;
        }

        public List<Hair> getNew_style() {
            return new_style;
        }

        public List<Hair> getHairs() {
            return hairs;
        }

        @Override
        public int describeContents() {
            // 0: no nested type here carries file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(category, flags);
            dest.writeTypedList(new_style);
            dest.writeTypedList(hairs);
        }
    }

    /**
     * Header of a category: tile image, titles and the list header image.
     */
    public static class Header implements Parcelable {

        private String image;
        private String title;
        private String title_Furigana;
        private String header_image;

        public Header() {
        }

        /**
         * All four fields are strings, so a mismatched order raises no error; it silently moves
         * text between fields, and the tile image URL would, for example, show up as the title.
         */
        protected Header(Parcel in) {
            image = in.readString();
            title = in.readString();
            title_Furigana = in.readString();
            header_image = in.readString();
        }

        public static final Creator<Header> CREATOR = new Creator<Header>() {
            @Override
            public Header createFromParcel(Parcel in) {
                return new Header(in);
            }

            @Override
            public Header[] newArray(int size) {
                return new Header[size];
            }
        };

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle_Furigana() {
            return title_Furigana;
        }

        public String getHeader_image() {
            return header_image;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(image);
            dest.writeString(title);
            dest.writeString(title_Furigana);
            dest.writeString(header_image);
        }
    }

    /**
     * One hair style. like is 1 when it is this device's favorite.
     */
    public static class Hair implements Parcelable {

        private int id;
        private String image;
        private String title;
        private String e_title;
        private String stylist;
        private String post;
        private String stylist_image;
        private int stylist_id;
        private int like;
        private int like_count;
        private List<Tag> tag;

        public Hair() {
        }

        /**
         * Eleven values in a fixed sequence: an int, six strings, three ints, then the Tag list.
         * Reading the ints out of place would, for instance, give like the stylist_id value.
         */
        protected Hair(Parcel in) {
            id = in.readInt();
            image = in.readString();
            title = in.readString();
            e_title = in.readString();
            stylist = in.readString();
            post = in.readString();
            stylist_image = in.readString();
            stylist_id = in.readInt();
            like = in.readInt();
            like_count = in.readInt();
            // A null tag list is written as a null marker and read back as null, not as an empty
            // list.
            tag = in.createTypedArrayList(Tag.CREATOR);
        }

        /**
         * CREATOR must be public, static and named exactly CREATOR for createTypedArrayList and
         * readParcelable to find it.
         */
        public static final Creator<Hair> CREATOR = new Creator<Hair>() {
            @Override
            public Hair createFromParcel(Parcel in) {
                return new Hair(in);
            }

            @Override
            public Hair[] newArray(int size) {
                return new Hair[size];
            }
        };

        public int getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public String getE_title() {
            return e_title;
        }

        public String getStylist() {
            return stylist;
        }

        public String getPost() {
            return post;
        }

        public String getStylist_image() {
            return stylist_image;
        }

        public int getStylist_id() {
            return stylist_id;
        }

        public int getLike() {
            return like;
        }

        public int getLike_count() {
            return like_count;
        }

        public List<Tag> getTag() {
            return tag;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This write sequence defines the layout the Parcel constructor reads, so a new field
            // must go at the same position in both.
            dest.writeInt(id);
            dest.writeString(image);
            dest.writeString(title);
            dest.writeString(e_title);
            dest.writeString(stylist);
            dest.writeString(post);
            dest.writeString(stylist_image);
            dest.writeInt(stylist_id);
            dest.writeInt(like);
            dest.writeInt(like_count);
            // Each Tag is flattened with Tag.writeToParcel, so Hair's parcel layout depends on
            // Tag's.
            dest.writeTypedList(tag);
        }
    }

    /**
     * Tag of a hair style; its id is sent as tag_id to hair/getTagList.
     */
    public static class Tag implements Parcelable {

        private int id;
        private String title;

        public Tag() {
        }

        /**
         * Reads id before title, in the order writeToParcel writes them.
         */
        protected Tag(Parcel in) {
            id = in.readInt();
            title = in.readString();
        }

        public static final Creator<Tag> CREATOR = new Creator<Tag>() {
            @Override
            public Tag createFromParcel(Parcel in) {
                return new Tag(in);
            }

            @Override
            public Tag[] newArray(int size) {
                return new Tag[size];
            }
        };

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(title);
        }
    }
}
