/*
 * Holds six link strings for the app: a blog link, four side-menu links and one extra web link. It
 * is a plain mutable bean with a getter and setter per field, and nothing is checked or
 * reformatted, so each getter returns exactly what its setter last stored, or null if that setter
 * was never called.
 */
package jp.co.melsalor.salonapps.model;

public class AppInfo {

    private String blog_url;
    private String side_menu_facebook_url;
    private String side_menu_instagram_url;
    private String side_menu_twitter_url;
    private String side_menu_web_url;
    private String web_link1;

    /**
     * The empty constructor leaves every field null, so callers fill the object through the
     * setters, and any code that reads a link must be ready for null when that link was never set.
     */
    public AppInfo() {
    }

    public String getBlog_url() {
        return blog_url;
    }

    public void setBlog_url(String blog_url) {
        this.blog_url = blog_url;
    }

    public String getSide_menu_facebook_url() {
        return side_menu_facebook_url;
    }

    public void setSide_menu_facebook_url(String side_menu_facebook_url) {
        this.side_menu_facebook_url = side_menu_facebook_url;
    }

    public String getSide_menu_instagram_url() {
        return side_menu_instagram_url;
    }

    public void setSide_menu_instagram_url(String side_menu_instagram_url) {
        this.side_menu_instagram_url = side_menu_instagram_url;
    }

    public String getSide_menu_twitter_url() {
        return side_menu_twitter_url;
    }

    public void setSide_menu_twitter_url(String side_menu_twitter_url) {
        this.side_menu_twitter_url = side_menu_twitter_url;
    }

    public String getSide_menu_web_url() {
        return side_menu_web_url;
    }

    public void setSide_menu_web_url(String side_menu_web_url) {
        this.side_menu_web_url = side_menu_web_url;
    }

    public String getWeb_link1() {
        return web_link1;
    }

    public void setWeb_link1(String web_link1) {
        this.web_link1 = web_link1;
    }
}
