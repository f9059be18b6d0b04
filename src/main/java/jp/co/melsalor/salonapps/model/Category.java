/*
 * Holds one menu category and its Menus items, and lets Android flatten it into a Parcel and
 * rebuild it through CREATOR. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them: four strings, then the typed list.
 */
package jp.co.melsalor.salonapps.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Salon menu category of one shop, with its menu items; passed as a Parcelable.
 */
public class Category implements Parcelable {

    private String title;
    private String subTitle;
    private String topImageUrl;
    private String thumbnailUrl;
    private List<Menus> menusItem;

    public Category() {
    }

    /**
     * Reading out of order shifts values between fields; for example, swapping the first two reads
     * would put subTitle into title.
     */
    protected Category(Parcel in) {
        title = in.readString();
        subTitle = in.readString();
        topImageUrl = in.readString();
        thumbnailUrl = in.readString();
        // writeTypedList marks a null list, and createTypedArrayList returns null for that mark,
        // so a null menusItem stays null after the round trip.
        menusItem = in.createTypedArrayList(Menus.CREATOR);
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getTopImageUrl() {
        return topImageUrl;
    }

    public void setTopImageUrl(String topImageUrl) {
        this.topImageUrl = topImageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public List<Menus> getMenusItem() {
        return menusItem;
    }

    public void setMenusItem(List<Menus> menusItem) {
        this.menusItem = menusItem;
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(topImageUrl);
        dest.writeString(thumbnailUrl);
        // Each item is written through Menus.writeToParcel, so Menus must keep its own read and
        // write orders matched.
        dest.writeTypedList(menusItem);
    }
}
