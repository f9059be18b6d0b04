/*
 * Fills one list row per coupon with an image, name, details and a benefit block chosen by the
 * coupon's tokuten mode. Rows are reused through a ViewHolder kept in the view tag, so getView
 * resets each field it controls on every bind. Images are built from a fixed base address joined
 * with the coupon's image path and loaded by Picasso through an ImageTransformer. A coupon with no
 * image path gets a bundled placeholder instead. getCount treats a null list as empty.
 */
package jp.co.melsalor.salonapps.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.common.ImageTransformer;
import jp.co.melsalor.salonapps.model.Coupon;

public class ListCouponSnsAdapter extends BaseAdapter {

    private List<Coupon> couponList;
    private LayoutInflater mInflater;
    private Activity mActivity;

    /**
     * Constructor
     *
     * @param activity
     * @param couponList
     */
    public ListCouponSnsAdapter(Activity activity, List<Coupon> couponList) {
        super();
        this.mActivity = activity;
        this.couponList = couponList;
        this.mInflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list yields 0 rows, so the list asks for no rows to be drawn.
        return couponList == null ? 0 : couponList.size();
    }

    @Override
    public Object getItem(int position) {
        return couponList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflated with no parent, so the row root's layout parameters are not resolved
            // against the list at inflation time.
            convertView = mInflater.inflate(R.layout.row_list_coupon_sns, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.contents = (TextView) convertView.findViewById(R.id.contents);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Coupon coupon = couponList.get(position);

        // Shown the coupon
        if (coupon.getCoupon_image() != null && !coupon.getCoupon_image().equals("")) {
            // A new transformer is made on each bind, built from the activity and the factor 0.3.
            // The image path is appended to the base address unchanged.
            ImageTransformer transformer = new ImageTransformer(mActivity, 0.3);
            Picasso.with(mActivity)
                    .load("http://salonapp.example/" + coupon.getCoupon_image())
                    .transform(transformer).into(holder.imageView);
        } else {
            // The placeholder also replaces the previous coupon's image on a reused row.
            holder.imageView.setImageResource(R.drawable.new_no);
        }

        // Name and details are cleared when empty, so a recycled row keeps no text from an
        // earlier coupon.
        if (coupon.getName() != null && !coupon.getName().isEmpty()) {
            holder.title.setText(coupon.getName());
        } else {
            holder.title.setText("");
        }

        if (coupon.getDetails() != null && !coupon.getDetails().isEmpty()) {
            holder.contents.setText(coupon.getDetails());
        } else {
            holder.contents.setText("");
        }

        // Display coupon type
        convertView.findViewById(R.id.special_1).setVisibility(View.GONE);
        // All three benefit blocks are hidden first, so a reused row shows only the block for this
        // coupon; a mode other than 1, 2 or 3 leaves all of them hidden. These views are looked up
        // on each bind instead of being kept in the holder.
        convertView.findViewById(R.id.special_2).setVisibility(View.GONE);
        convertView.findViewById(R.id.special_3).setVisibility(View.GONE);
        // Mode 1 inserts the coupon's percentage into a format string.
        if (1 == coupon.getTokuten_mode()) {
            convertView.findViewById(R.id.special_1).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.special_1_text))
                    .setText(this.mActivity.getString(R.string.tab_coupon_special_1_2, coupon.getPercentage()));
        } else if (2 == coupon.getTokuten_mode()) {
            // Mode 2 fills two lines, the original price and the open price, each through its own
            // format string.
            convertView.findViewById(R.id.special_2).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.special_2_text_1))
                    .setText(this.mActivity.getString(R.string.tab_coupon_special_2_1, coupon.getOriginal_price()));
            ((TextView) convertView.findViewById(R.id.special_2_text_2))
                    .setText(this.mActivity.getString(R.string.tab_coupon_special_2_2, coupon.getOpen_price()));
        } else if (3 == coupon.getTokuten_mode()) {
            // Mode 3 shows the coupon's free-word text exactly as stored.
            convertView.findViewById(R.id.special_3).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.special_3_text)).setText(coupon.getTokuten_free_word());
        }
        return convertView;
    }

    /**
     * ViewHolder Class
     */
    private class ViewHolder {
        ImageView imageView;
        TextView title;
        TextView contents;
    }
}
