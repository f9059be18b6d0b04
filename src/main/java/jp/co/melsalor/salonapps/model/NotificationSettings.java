/*
 * Holds five push-notification modes as plain ints, one per kind of notice. Only the news and
 * coupon modes have setters, so the other three are set only through their fields.
 */
package jp.co.melsalor.salonapps.model;

/**
 * Push notification modes of device/getNotifierMode (1 = on, 2 = off). Field names are the
 * server's keys, spelling included.
 */
public class NotificationSettings {

    /**
     * Each field is 0 until set, which is outside the documented values 1 and 2.
     */
    private int news_push;
    private int recomennd_item_push;
    private int recommend_menu_push;
    private int hair_pushu;
    private int copupon_push;

    public int getNews_push() {
        return news_push;
    }

    public void setNews_push(int news_push) {
        this.news_push = news_push;
    }

    public int getRecomennd_item_push() {
        return recomennd_item_push;
    }

    public int getRecommend_menu_push() {
        return recommend_menu_push;
    }

    public int getHair_pushu() {
        return hair_pushu;
    }

    public int getCopupon_push() {
        return copupon_push;
    }

    public void setCopupon_push(int copupon_push) {
        this.copupon_push = copupon_push;
    }
}
