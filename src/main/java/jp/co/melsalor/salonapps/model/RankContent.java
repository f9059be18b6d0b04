/*
 * Carries one rank name and its text as a Parcelable. writeToParcel writes rank_name and then
 * content, and the Parcel constructor, reached through CREATOR, reads them back in that order.
 */
package jp.co.melsalor.salonapps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One member rank and its explanation.
 */
public class RankContent implements Parcelable {

    private String rank_name;
    private String content;

    public RankContent() {
    }

    /**
     * The reads must follow the write order exactly; a field added to one method but not the other
     * shifts every later value.
     */
    protected RankContent(Parcel in) {
        rank_name = in.readString();
        content = in.readString();
    }

    public static final Creator<RankContent> CREATOR = new Creator<RankContent>() {
        @Override
        public RankContent createFromParcel(Parcel in) {
            return new RankContent(in);
        }

        @Override
        public RankContent[] newArray(int size) {
            return new RankContent[size];
        }
    };

    public String getRank_name() {
        return rank_name;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rank_name);
        dest.writeString(content);
    }
}
