/*
 * Holds one top-slider image (image URL, link URL, description, link-open mode and a new flag) and
 * flattens it into a Parcel so it can travel in a Bundle. The Parcel constructor reads the five
 * fields in the order writeToParcel writes them.
 */
package jp.co.melsalor.salonapps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of the Home top slider, built by JSONParser.getListTopImage.
 */
public class Image_Top implements Parcelable {

    private String imageUrl;
    private String linkUrl;
    private String description;
    /**
     * 0 opens linkUrl in the in-app browser, any other value in an external one.
     */
    private int is_url_open;
    /**
     * Settable and parcelled, but no getter in this class reads it.
     */
    private boolean isNew;

    /**
     * Fields stay null, 0 and false until the setters run.
     */
    public Image_Top() {
    }

    protected Image_Top(Parcel in) {
        imageUrl = in.readString();
        linkUrl = in.readString();
        description = in.readString();
        // Read as an int, so values other than 0 and 1 survive the round trip unchanged.
        is_url_open = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        isNew = in.readByte() != 0;
    }

    public static final Creator<Image_Top> CREATOR = new Creator<Image_Top>() {
        @Override
        public Image_Top createFromParcel(Parcel in) {
            return new Image_Top(in);
        }

        @Override
        public Image_Top[] newArray(int size) {
            return new Image_Top[size];
        }
    };

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIs_url_open() {
        return is_url_open;
    }

    public void setIs_url_open(int is_url_open) {
        this.is_url_open = is_url_open;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(linkUrl);
        dest.writeString(description);
        dest.writeInt(is_url_open);
        dest.writeByte((byte) (isNew ? 1 : 0));
    }
}
