/*
 * Groups online shop items under one category that has an id, title, image name and subtitle. The
 * header fields are final, while the item list starts empty and grows through addItem and
 * addItems.
 */
package jp.co.melsalor.salonapps.model;

import java.util.ArrayList;
import java.util.List;

public class OnlineShopCategory {

    private final int category_id;
    private final String title;
    private final String image;
    private final String sub_title;
    private List<OnlineShopItem> items;

    public OnlineShopCategory(int category_id, String title, String image, String sub_title) {
        this.items = new ArrayList<>();
        this.category_id = category_id;
        this.title = title;
        this.sub_title = sub_title;
        this.image = image;
    }

    public void addItem(OnlineShopItem item) {
        this.items.add(item);
    }

    public void addItems(List<OnlineShopItem> items) {
        this.items.addAll(items);
    }

    /**
     * Returns the live list rather than a copy, so items a caller adds to it land in this category
     * and are seen by OnlineShopList's emptiness checks.
     */
    public List<OnlineShopItem> getItems() {
        return this.items;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Puts the fixed server base in front of the trimmed image name, so " a.png" becomes the base
     * followed by "a.png". Unlike OnlineShopItem.getImage, there is no null or empty check, so
     * image must be non-null.
     */
    public String getImageURL() {
        return "http://salon.example/" + image.trim();
    }

    public String getSub_title() {
        return sub_title;
    }

}
