/*
 * Binds Category entries to rows that show a thumbnail, a title and a sub title. Each row's views
 * are cached in a ViewHolder tag so a recycled row is rebound without lookups. The count and every
 * row are read from the list given to the constructor. A bind loads the thumbnail from the network
 * or sets the placeholder, then shows the divider on all rows but the last.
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
import jp.co.melsalor.salonapps.model.Category;

/**
 * Menu categories of one shop: thumbnail, title and sub title. Taps are handled by the list's item
 * click listener.
 */
public class MenuTopListAdapter extends BaseAdapter {

    private List<Category> categoryList;
    private LayoutInflater mInflater;
    private Activity mActivity;

    public MenuTopListAdapter(Activity activity, List<Category> categoryList) {
        super();
        this.mActivity = activity;
        this.categoryList = categoryList;
        this.mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its views cached. A recycled row's holder is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_menu_top, null);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.menuTopThumbnail);
            holder.title = (TextView) convertView.findViewById(R.id.menuTopTitle);
            holder.subTitle = (TextView) convertView.findViewById(R.id.menuTopSubTitle);
            holder.divider = convertView.findViewById(R.id.menuTopDivider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Category category = categoryList.get(position);

        // Only a non-null, non-empty thumbnail path is appended to a fixed base address and loaded
        // by Picasso with a new ImageTransformer at 0.3. The placeholder is shown on a failed
        // load. Otherwise the placeholder is set directly, which also replaces any image left on a
        // recycled row.
        if (category.getThumbnailUrl() != null && !category.getThumbnailUrl().isEmpty()) {
            ImageTransformer transformer = new ImageTransformer(mActivity, 0.3);
            Picasso.with(mActivity)
                    .load("https://salon.example/" + category.getThumbnailUrl())
                    .error(R.drawable.new_no)
                    .transform(transformer)
                    .into(holder.thumbnail);
        } else {
            holder.thumbnail.setImageResource(R.drawable.new_no);
        }

        holder.title.setText(category.getTitle());
        holder.subTitle.setText(category.getSubTitle());

        // With 4 categories, positions 0 to 2 show the divider and position 3 hides it. GONE
        // removes its space under the last row.
        holder.divider.setVisibility(position < categoryList.size() - 1 ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * Holds the four child views of one row so that a rebind needs no lookups.
     */
    private class ViewHolder {
        ImageView thumbnail;
        TextView title;
        TextView subTitle;
        View divider;
    }
}
