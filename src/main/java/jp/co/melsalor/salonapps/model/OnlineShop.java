/*
 * Pairs an online shop type number with its URL and makes the pair Parcelable, writing the int and
 * then the string, and reading them back in that same order.
 */
package jp.co.melsalor.salonapps.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OnlineShop implements Parcelable {

    private int online_shop_type;
    private String online_shop_url;

    public OnlineShop(int _type,String _url)
    {
        this.online_shop_type = _type;
        this.online_shop_url = _url;
    }
    /**
     * Java evaluates constructor arguments left to right, so readInt runs before readString and
     * matches the write order in writeToParcel; swapping the two arguments would read the string's
     * slot as the int.
     */
    protected OnlineShop(Parcel in) {
        this(in.readInt(), in.readString());

    }

    public static final Creator<OnlineShop> CREATOR = new Creator<OnlineShop>() {
        @Override
        public OnlineShop createFromParcel(Parcel in) {
            return new OnlineShop(in);
        }

        @Override
        public OnlineShop[] newArray(int size) {
            return new OnlineShop[size];
        }
    };

    public int getOnline_shop_type() {
        return online_shop_type;
    }

    public void setOnline_shop_type(int online_shop_type) {
        this.online_shop_type = online_shop_type;
    }

    public String getOnline_shop_url() {
        return online_shop_url;
    }

    public void setOnline_shop_url(String online_shop_url) {
        this.online_shop_url = online_shop_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(online_shop_type);
        dest.writeString(online_shop_url);
    }
}
