package jp.co.melsalor.salonapps.model;

/**
 * One slot of the stamp card. date_set ("yyyy-MM-dd HH:mm:ss") is empty while unstamped; isCoupon
 * 1 marks a slot that gives a coupon.
 */
public class Stamp {

    /**
     * Check for empty before parsing it as a date. An unstamped slot has no date.
     */
    private String date_set;
    private int isCoupon;

    public String getDate_set() {
        return date_set;
    }

    public int getIsCoupon() {
        return isCoupon;
    }
}
