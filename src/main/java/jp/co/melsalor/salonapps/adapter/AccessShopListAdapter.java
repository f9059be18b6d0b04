/*
 * Binds a list of Shop records to rows that show an image, a name and a furigana. Each row's child
 * views are looked up once and kept in a ViewHolder stored as the row's tag, so a recycled row
 * skips the lookups. The adapter keeps the list passed to the constructor by reference and reads
 * both the count and each row from it on every call. Each bind chooses between a network image and
 * the placeholder drawable, and hides the divider under the last row.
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

import java.util.ArrayList;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.common.ImageTransformer;
import jp.co.melsalor.salonapps.model.Shop;

/**
 * List of the other shops on the Access tab: image, name and furigana. Taps are handled by the
 * list's item click listener.
 */
public class AccessShopListAdapter extends BaseAdapter {

    private ArrayList<Shop> shopList;
    private LayoutInflater mInflater;
    private Activity mActivity;

    public AccessShopListAdapter(Activity activity, ArrayList<Shop> shopList) {
        super();
        this.mActivity = activity;
        this.shopList = shopList;
        // The inflater is fetched once from the activity and reused for every new row.
        this.mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return shopList.size();
    }

    @Override
    public Object getItem(int position) {
        return shopList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must identify rows by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no recycled row is available. In that case the layout is
        // inflated and its four views are cached in a new ViewHolder set as the tag. Otherwise the
        // holder is taken from the recycled row's tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_access_shop, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.accessShopImage);
            holder.name = (TextView) convertView.findViewById(R.id.accessShopName);
            holder.subName = (TextView) convertView.findViewById(R.id.accessShopSubName);
            holder.divider = convertView.findViewById(R.id.accessShopDivider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Shop shop = shopList.get(position);

        // Only a non-null, non-empty path is loaded. The path is appended to a fixed base address
        // and loaded by Picasso with a new ImageTransformer built with 0.3, and the placeholder
        // appears if the load fails. Any other path sets the placeholder directly.
        if (shop.getImage() != null && !shop.getImage().isEmpty()) {
            ImageTransformer transformer = new ImageTransformer(mActivity, 0.3);
            Picasso.with(mActivity)
                    .load("http://api.example/" + shop.getImage())
                    .error(R.drawable.new_no)
                    .transform(transformer)
                    .into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.new_no);
        }

        holder.name.setText(shop.getShop_name());
        holder.subName.setText(shop.getShop_name_furi());

        // The divider shows on every row but the last. With 4 shops, positions 0 to 2 show it and
        // position 3 hides it. GONE also frees the divider's space.
        holder.divider.setVisibility(position < shopList.size() - 1 ? View.VISIBLE : View.GONE);

        return convertView;
    }

    private class ViewHolder {
        ImageView image;
        TextView name;
        TextView subName;
        View divider;
    }
}
