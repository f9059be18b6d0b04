/*
 * Holds one child menu item that is filled through setters and carried inside a Parcel. The Parcel
 * constructor reads an int id and then four strings, in the order writeToParcel writes them.
 */
package jp.co.melsalor.salonapps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Child menu item of Menus (JSON key "menus"), parcelled with it.
 */
public class Menu implements Parcelable {

    private int id;
    private String title;
    private String content;
    private String image;
    /**
     * price is a string, so it is kept exactly as given, with no numeric parsing or rounding.
     */
    private String price;

    public Menu() {
    }

    /**
     * A parent writing this item with writeTypedList depends on this order too, so any change must
     * be made in this constructor and in writeToParcel together.
     */
    protected Menu(Parcel in) {
        id = in.readInt();
        title = in.readString();
        content = in.readString();
        image = in.readString();
        price = in.readString();
    }

    public static final Creator<Menu> CREATOR = new Creator<Menu>() {
        @Override
        public Menu createFromParcel(Parcel in) {
            return new Menu(in);
        }

        @Override
        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(image);
        dest.writeString(price);
    }
}
