/*
 * Holds one menu entry, with its id, title, subtitle, content, price, image, format, liked value,
 * category and a nested list of Menu objects, and makes it Parcelable. Most setters return this so
 * calls can be chained, but setFormatMenu, setLiked and setSub_title return void and end a chain.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package jp.co.melsalor.salonapps.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Menus implements Parcelable {
    private int id;
    private String title;
    private String sub_title;
    private String content;
    private String price;
    private String image;
    private String format_menu;
    private int liked;
    private List<Menu> menus;
    private String category;

    public Menus() {

    }


    protected Menus(Parcel in) {
        id = in.readInt();
        title = in.readString();
        sub_title = in.readString();
        content = in.readString();
        price = in.readString();
        image = in.readString();
        liked = in.readInt();
        format_menu = in.readString();
        // createTypedArrayList rebuilds each element through Menu.CREATOR, so Menu must itself be
        // Parcelable; a null list written by writeTypedList comes back as null, not as an empty
        // list.
        menus = in.createTypedArrayList(Menu.CREATOR);
        category = in.readString();

    }

    public static final Creator<Menus> CREATOR = new Creator<Menus>() {
        @Override
        public Menus createFromParcel(Parcel in) {
            return new Menus(in);
        }

        @Override
        public Menus[] newArray(int size) {
            return new Menus[size];
        }
    };

    public int getId() {
        return id;
    }

    /**
     * Stores the caller's list reference rather than a copy, so later changes to that list show
     * through getMenu.
     */
    public Menus setMenu(List<Menu> menus) {
        this.menus = menus;
        return this;
    }

    public List<Menu> getMenu() {
        return menus;
    }

    public Menus setId(int _id) {
        this.id = _id;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public Menus setCategory(String type) {
        this.category = type;
        return this;
    }


    public String getImage() {
        return this.image;
    }

    public Menus setImage(String name) {
        this.image = name;
        return this;
    }

    public String getContent() {
        return this.content;
    }

    public Menus setContent(String _desc) {
        this.content = _desc;
        return this;
    }

    public String getTitle() {
        return this.title;
    }

    public Menus setTitle(String _title) {
        this.title = _title;
        return this;
    }

    public Menus setPrice(String pri) {
        this.price = pri;
        return this;
    }

    public String getPrice() {
        return this.price;
    }

    public void setFormatMenu(String _format) {
        this.format_menu = _format;
    }

    public String getFormatMenu() {
        return this.format_menu;
    }

    public int getLiked() {
        return this.liked;
    }

    public void setLiked(int _liked) {
        this.liked = _liked;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order the Parcel constructor reads, with liked before format_menu and the
     * menus list before category; moving either write without moving the matching read mixes up
     * the fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(sub_title);
        dest.writeString(content);
        dest.writeString(price);
        dest.writeString(image);
        dest.writeInt(liked);
        dest.writeString(format_menu);
        dest.writeTypedList(menus);
        dest.writeString(category);
    }
}
