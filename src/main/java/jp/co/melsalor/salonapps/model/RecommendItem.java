/*
 * Carries one recommended item's id, title and image path through a Parcel. writeToParcel writes
 * id, title and image, and CREATOR rebuilds the object through the Parcel constructor.
 */
package jp.co.melsalor.salonapps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Recommended online shop item shown on Home; passed as a Parcelable to the item detail.
 */
public class RecommendItem implements Parcelable {

    private int id;
    private String title;
    private String image;

    public RecommendItem() {
    }

    /**
     * The read order int, string, string mirrors writeToParcel; a null title or image written by
     * writeString reads back as null.
     */
    protected RecommendItem(Parcel in) {
        id = in.readInt();
        title = in.readString();
        image = in.readString();
    }

    public static final Creator<RecommendItem> CREATOR = new Creator<RecommendItem>() {
        @Override
        public RecommendItem createFromParcel(Parcel in) {
            return new RecommendItem(in);
        }

        @Override
        public RecommendItem[] newArray(int size) {
            return new RecommendItem[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Relative path of the item image.
     */
    public String getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(image);
    }
}
