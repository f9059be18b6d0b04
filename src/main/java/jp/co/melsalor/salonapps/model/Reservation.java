/*
 * A read-only pair of a shop name and a URL; with no setters and no constructor arguments, only
 * the fields themselves take values.
 */
package jp.co.melsalor.salonapps.model;

/**
 * Reservation link of one shop.
 */
public class Reservation {

    private String shop_name;
    private String url;

    public String getShop_name() {
        return shop_name;
    }

    public String getUrl() {
        return url;
    }
}
