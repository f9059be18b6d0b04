/*
 * Holds one news message with its read, like and share flags and flattens it into a Parcel. The
 * Parcel constructor reads ten values in the order writeToParcel writes them: an int, five
 * strings, then four ints.
 */
package jp.co.melsalor.salonapps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * News message, filled by Gson; passed as a Parcelable. isLike and isSns are the server's raw
 * flags: 0 enables the like button and the share buttons.
 */
public class News implements Parcelable {

    private int id;
    private String title;
    private String content;
    private String image;
    private String thumbnail;
    /**
     * updated_at stays the string received; nothing here parses it as a date.
     */
    private String updated_at;
    /**
     * is_read, isLike, like and isSns have getters but no setters, so inside this class only the
     * Parcel constructor assigns them.
     */
    private int is_read;
    private int isLike;
    private int like;
    private int isSns;

    public News() {
    }

    /**
     * The four trailing values are all ints, so reading two of them in swapped order raises no
     * error and silently exchanges, say, is_read and isLike.
     */
    protected News(Parcel in) {
        id = in.readInt();
        title = in.readString();
        content = in.readString();
        image = in.readString();
        thumbnail = in.readString();
        updated_at = in.readString();
        is_read = in.readInt();
        isLike = in.readInt();
        like = in.readInt();
        isSns = in.readInt();
    }

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * thumbnail can be set and is parcelled, but no getter in this class reads it.
     */
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public int getIs_read() {
        return is_read;
    }

    public int getIsLike() {
        return isLike;
    }

    public int getLike() {
        return like;
    }

    public int getIsSns() {
        return isSns;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A new field needs the same position here and in the Parcel constructor, or every later read
     * shifts by one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(image);
        dest.writeString(thumbnail);
        dest.writeString(updated_at);
        dest.writeInt(is_read);
        dest.writeInt(isLike);
        dest.writeInt(like);
        dest.writeInt(isSns);
    }
}
