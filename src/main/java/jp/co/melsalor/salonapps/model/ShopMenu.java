/*
 * Carries a shop's id, name and menu category list through a Parcel. writeToParcel writes id, name
 * and the list, and the Parcel constructor reads them back in that order. Every field has both a
 * getter and a setter.
 */
package jp.co.melsalor.salonapps.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Salon menu of one shop: its id, name and menu categories.
 */
public class ShopMenu implements Parcelable {

    private int id;
    private String shopName;
    private List<Category> categoryList;

    public ShopMenu() {
    }

    protected ShopMenu(Parcel in) {
        id = in.readInt();
        shopName = in.readString();
        // createTypedArrayList builds a new list using Category.CREATOR, so each element must be a
        // Parcelable Category. A null list written by writeTypedList reads back as null.
        categoryList = in.createTypedArrayList(Category.CREATOR);
    }

    public static final Creator<ShopMenu> CREATOR = new Creator<ShopMenu>() {
        @Override
        public ShopMenu createFromParcel(Parcel in) {
            return new ShopMenu(in);
        }

        @Override
        public ShopMenu[] newArray(int size) {
            return new ShopMenu[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public List<Category> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<Category> categoryList) {
        this.categoryList = categoryList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(shopName);
        dest.writeTypedList(categoryList);
    }
}
