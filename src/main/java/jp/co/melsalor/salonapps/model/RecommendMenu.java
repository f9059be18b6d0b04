/*
 * Carries one recommended menu, with its text, image path and three int values, through a Parcel.
 * writeToParcel writes the seven fields and the Parcel constructor reads them back in the same
 * order, with CREATOR linking the two. Only getters are public.
 */
package jp.co.melsalor.salonapps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Recommended salon menu, filled by Gson; passed as a Parcelable. isLike and isSns are the
 * server's raw flags: 0 enables the like button and the share buttons.
 */
public class RecommendMenu implements Parcelable {

    private int id;
    private String title;
    private String content;
    private String image;
    private int isLike;
    private int like;
    private int isSns;

    public RecommendMenu() {
    }

    /**
     * The order int, string, string, string, int, int, int must match writeToParcel; reading an
     * int where a string was written misaligns isLike, like and isSns.
     */
    protected RecommendMenu(Parcel in) {
        id = in.readInt();
        title = in.readString();
        content = in.readString();
        image = in.readString();
        isLike = in.readInt();
        like = in.readInt();
        isSns = in.readInt();
    }

    public static final Creator<RecommendMenu> CREATOR = new Creator<RecommendMenu>() {
        @Override
        public RecommendMenu createFromParcel(Parcel in) {
            return new RecommendMenu(in);
        }

        @Override
        public RecommendMenu[] newArray(int size) {
            return new RecommendMenu[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * Relative path of the menu image.
     */
    public String getImage() {
        return image;
    }

    public int getIsLike() {
        return isLike;
    }

    /**
     * Returned as stored; nothing here keeps it in step with isLike.
     */
    public int getLike() {
        return like;
    }

    public int getIsSns() {
        return isSns;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(image);
        dest.writeInt(isLike);
        dest.writeInt(like);
        dest.writeInt(isSns);
    }
}
