/*
 * Holds one video entry with its like and share flags, its counts and a nested Info link, and
 * flattens it into a Parcel for passing between screens. Every top-level field has a setter, so a
 * parser can fill it piece by piece. The Parcel constructor reads twelve values in exactly the
 * order writeToParcel writes them, with Info written as a nested Parcelable.
 */
package jp.co.melsalor.salonapps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Video of the movie channel, filled by hand from video/getListVideo. isLike and isSns are the
 * server's raw flags: 0 enables the like button and the share buttons.
 */
public class Movie implements Parcelable {

    private int id;
    private String title;
    private String detail;
    private String published;
    private String thumbnail;
    private String video_id;
    /**
     * Three separate ints: isLike is the flag described above, and nothing here keeps like or
     * like_count consistent with it.
     */
    private int isLike;
    private int like;
    private int like_count;
    private int isSns;
    /**
     * time is kept as the string given, with no parsing.
     */
    private String time;
    private Info info;

    public Movie() {
    }

    /**
     * The order is an int, five strings, four ints, a string, then Info. Moving time ahead of the
     * ints, for example, would throw every later read out of step and load wrong values.
     */
    protected Movie(Parcel in) {
        id = in.readInt();
        title = in.readString();
        detail = in.readString();
        published = in.readString();
        thumbnail = in.readString();
        video_id = in.readString();
        isLike = in.readInt();
        like = in.readInt();
        like_count = in.readInt();
        isSns = in.readInt();
        time = in.readString();
        // writeParcelable stores Info's class name before its data, so readParcelable needs a
        // loader that can resolve Info; a null info comes back null.
        info = in.readParcelable(Info.class.getClassLoader());
    }

    public static final Creator<Movie> CREATOR = new Creator<Movie>() {
        @Override
        public Movie createFromParcel(Parcel in) {
            return new Movie(in);
        }

        @Override
        public Movie[] newArray(int size) {
            return new Movie[size];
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

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * published has a setter and is parcelled, but this class has no getter for it.
     */
    public void setPublished(String published) {
        this.published = published;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getIsSns() {
        return isSns;
    }

    public void setIsSns(int isSns) {
        this.isSns = isSns;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    @Override
    public int describeContents() {
        // 0: none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(detail);
        dest.writeString(published);
        dest.writeString(thumbnail);
        dest.writeString(video_id);
        dest.writeInt(isLike);
        dest.writeInt(like);
        dest.writeInt(like_count);
        dest.writeInt(isSns);
        dest.writeString(time);
        // flags are passed through to Info.writeToParcel.
        dest.writeParcelable(info, flags);
    }

    /**
     * The url_video object: the link put into the share text.
     */
    public static class Info implements Parcelable {

        /**
         * Info's only field; an Info built with the no-argument constructor returns null from
         * getUrl, since only the Parcel constructor sets it.
         */
        private String url;

        public Info() {
        }

        protected Info(Parcel in) {
            url = in.readString();
        }

        public static final Creator<Info> CREATOR = new Creator<Info>() {
            @Override
            public Info createFromParcel(Parcel in) {
                return new Info(in);
            }

            @Override
            public Info[] newArray(int size) {
                return new Info[size];
            }
        };

        public String getUrl() {
            return url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Info's parcel layout is this single string, read back by its Parcel constructor.
            dest.writeString(url);
        }
    }
}
