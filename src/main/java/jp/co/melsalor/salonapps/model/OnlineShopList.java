/*
 * Collects online shop categories in insertion order and answers which of them contain items.
 * hasAnyItems and getCategoriesHavingItems both test getItems().size() > 0, and getFirstCategory
 * picks from the filtered list.
 */
package jp.co.melsalor.salonapps.model;

import java.util.ArrayList;
import java.util.List;

public class OnlineShopList {

    private List<OnlineShopCategory> categories;

    public OnlineShopList() {
        categories = new ArrayList<>();
    }

    public boolean hasAnyItems() {
        boolean ret = false;
        for (OnlineShopCategory c: categories) {
            if (c.getItems().size() > 0) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public void addCategory(OnlineShopCategory category) {
        this.categories.add(category);
    }

    /**
     * Empty categories are skipped: with categories A (no items) and B (two items) it returns B,
     * and when no category has items it returns null.
     */
    public OnlineShopCategory getFirstCategory() {
        List<OnlineShopCategory> havingAnyItems = getCategoriesHavingItems();
        return havingAnyItems.size() > 0 ? havingAnyItems.get(0) : null;
    }

    /**
     * Builds a new list on every call, so changing the returned list does not change the stored
     * categories.
     */
    public List<OnlineShopCategory> getCategoriesHavingItems() {
        List<OnlineShopCategory> ret = new ArrayList<>();
        for (OnlineShopCategory c: categories) {
            if (c.getItems().size() > 0) {
                ret.add(c);
            }
        }
        return ret;
    }
}
