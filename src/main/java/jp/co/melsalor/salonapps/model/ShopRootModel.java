/*
 * Groups shops under named categories and keeps a separate list of favorites. Every member here is
 * a setter and none has a getter.
 */
package jp.co.melsalor.salonapps.model;

import java.util.List;

/**
 * Shops grouped by category plus the favorite shops, built by JSONParser.getListCat.
 */
public class ShopRootModel {

    private List<Category> categories;
    private Favorite favorite;

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setFavorite(Favorite favorite) {
        this.favorite = favorite;
    }

    /**
     * This nested Category is a plain holder, not Parcelable, with an id, a name and its own shop
     * list.
     */
    public static class Category {

        private int id;
        private String catName;
        private List<Shop> shopList;

        public void setId(int id) {
            this.id = id;
        }

        public void setCatName(String catName) {
            this.catName = catName;
        }

        public void setShopList(List<Shop> shopList) {
            this.shopList = shopList;
        }
    }

    /**
     * Wraps the favorite shops in one list.
     */
    public static class Favorite {

        private List<Shop> shopList;

        public void setShopList(List<Shop> shopList) {
            this.shopList = shopList;
        }
    }
}
