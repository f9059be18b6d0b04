/*
 * Holds one online shop item as an immutable record: every field is final and set once by the
 * constructor, and only getters follow. getImage is the only getter that transforms its value,
 * turning a stored image name into a full address.
 */
package jp.co.melsalor.salonapps.model;

public class OnlineShopItem {

    private final int id;
    private final String title;
    private final String image;
    private final String price;
    private final String overview;
    private final String detail;
    private final String url;
    private final int new_item_flg;
    private final int like;
    private final int isLiked;
    private final int isSns;
    private final String app_download_url;

    public OnlineShopItem(
            int id,
            String title,
            String image,
            String price,
            String overview,
            String detail,
            String url,
            int new_item_flg,
            int like,
            int isLinked,
            int isSns,
            String app_download_url
    ) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.price = price;
        this.overview = overview;
        this.detail = detail;
        this.url = url;
        this.new_item_flg = new_item_flg;
        this.like = like;
        // The isLinked argument is stored in isLiked, and that is the value getIsLiked returns.
        this.isLiked = isLinked;
        this.isSns = isSns;
        this.app_download_url = app_download_url;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns null when the stored image name is null or empty, so callers can detect that there
     * is no image. Otherwise it trims the name and puts the fixed server base in front, so " b.jpg
     * " becomes the base followed by "b.jpg".
     */
    public String getImage() {
        if (image == null || image.isEmpty()) {
            return null;
        }
        return "http://salon.example/" + image.trim();
    }

    public String getPrice() { return price; }

    public String getOverview() { return overview; }

    public String getDetail() {
        return detail;
    }

    public String getUrl() {
        return url;
    }

    public int getNew_item_flg() { return new_item_flg; }

    public int getLike() { return like; }

    public int getIsLiked() { return isLiked; }

    public int getIsSns() { return isSns; }

    public String getApp_download_url() { return app_download_url; }
}
