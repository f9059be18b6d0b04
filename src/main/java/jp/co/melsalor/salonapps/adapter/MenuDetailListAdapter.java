/*
 * Binds Menus entries to rows that show an optional image, a title, a sub title, a price and a
 * description, caching each row's views in a ViewHolder tag. A menu without an image has its image
 * view removed from the layout instead of getting a placeholder, so row heights vary. The divider
 * shows under every row except the last.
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
import jp.co.melsalor.salonapps.model.Menus;

/**
 * Menu items of a category: image (hidden when there is none), title, sub title, price and
 * description.
 */
public class MenuDetailListAdapter extends BaseAdapter {

    private List<Menus> menusList;
    private LayoutInflater mInflater;
    private Activity mActivity;

    public MenuDetailListAdapter(Activity activity, List<Menus> menusList) {
        super();
        this.mActivity = activity;
        this.menusList = menusList;
        this.mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return menusList.size();
    }

    @Override
    public Object getItem(int position) {
        return menusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its six views are cached in a ViewHolder tag. A recycled row
        // reuses its holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_menu_detail, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.menuDetailImage);
            holder.title = (TextView) convertView.findViewById(R.id.menuDetailTitle);
            holder.subTitle = (TextView) convertView.findViewById(R.id.menuDetailSubTitle);
            holder.price = (TextView) convertView.findViewById(R.id.menuDetailPrice);
            holder.content = (TextView) convertView.findViewById(R.id.menuDetailContent);
            holder.divider = convertView.findViewById(R.id.menuDetailDivider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Menus menus = menusList.get(position);

        // With a non-null, non-empty path, the image is loaded from a fixed base address through
        // Picasso with an ImageTransformer at 0.3, and the view is made visible. It must be set
        // visible here because a recycled row that last showed an imageless menu still has the
        // view GONE.
        if (menus.getImage() != null && !menus.getImage().isEmpty()) {
            ImageTransformer transformer = new ImageTransformer(mActivity, 0.3);
            Picasso.with(mActivity)
                    .load("https://salon.example/" + menus.getImage())
                    .transform(transformer)
                    .into(holder.image);
            holder.image.setVisibility(View.VISIBLE);
        } else {
            // GONE frees the image's space, so the text fills the row.
            holder.image.setVisibility(View.GONE);
        }

        holder.title.setText(menus.getTitle());
        holder.subTitle.setText(menus.getSub_title());
        // The price is shown as the string the model holds, with no formatting here.
        holder.price.setText(menus.getPrice());
        holder.content.setText(menus.getContent());

        // Each row but the last gets a divider. With 2 menus, only row 0 shows it.
        holder.divider.setVisibility(position < menusList.size() - 1 ? View.VISIBLE : View.GONE);

        return convertView;
    }

    private class ViewHolder {
        ImageView image;
        TextView title;
        TextView subTitle;
        TextView price;
        TextView content;
        View divider;
    }
}
