/*
 * Binds RecommendMenu entries to rows that show an image, a title and a description, recycling
 * rows with a ViewHolder tag. isHome changes only the row count: Home shows at most three rows,
 * while elsewhere every menu gets a row. getItem and getView still index the full list, and the
 * positions they receive stay below that count.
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
import jp.co.melsalor.salonapps.model.RecommendMenu;

/**
 * Recommended menus: image, title and description. On Home (isHome) only the first rows are shown;
 * the "more" button leads to the full list. Taps are handled by the list's item click listener.
 */
public class RecommendMenuAdapter extends BaseAdapter {

    private static final int HOME_ROW_MAX = 3;

    private List<RecommendMenu> menuList;
    private LayoutInflater mInflater;
    private Activity mActivity;
    /**
     * This is fixed at construction. When true, the count is capped at HOME_ROW_MAX.
     */
    private boolean isHome;

    public RecommendMenuAdapter(Activity activity, List<RecommendMenu> menuList, boolean isHome) {
        super();
        this.mActivity = activity;
        this.menuList = menuList;
        this.isHome = isHome;
        this.mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // With 5 menus, Home gets 3 rows and other screens get 5. With 2 menus, both get 2.
        return isHome ? Math.min(menuList.size(), HOME_ROW_MAX) : menuList.size();
    }

    @Override
    public Object getItem(int position) {
        return menuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its views are cached in a ViewHolder tag. A recycled row
        // reuses its holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_recommend_menu, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.recommendMenuImage);
            holder.title = (TextView) convertView.findViewById(R.id.recommendMenuTitle);
            holder.content = (TextView) convertView.findViewById(R.id.recommendMenuContent);
            holder.divider = convertView.findViewById(R.id.recommendMenuDivider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RecommendMenu menu = menuList.get(position);

        // A non-null, non-empty path is appended to a fixed base address and loaded by Picasso
        // with an ImageTransformer at 0.3, with the placeholder on error. Any other path gets the
        // placeholder directly.
        if (menu.getImage() != null && !menu.getImage().isEmpty()) {
            ImageTransformer transformer = new ImageTransformer(mActivity, 0.3);
            Picasso.with(mActivity)
                    .load("http://salon-api.example/" + menu.getImage())
                    .error(R.drawable.new_no)
                    .transform(transformer)
                    .into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.new_no);
        }

        holder.title.setText(menu.getTitle());
        holder.content.setText(menu.getContent());

        // The divider position is compared with getCount, not the list size. So on Home the third
        // row is the last one shown and has no divider, even when more menus exist. For example, 5
        // menus on Home give dividers under rows 0 and 1 only.
        holder.divider.setVisibility(position < getCount() - 1 ? View.VISIBLE : View.GONE);

        return convertView;
    }

    private class ViewHolder {
        ImageView image;
        TextView title;
        TextView content;
        View divider;
    }
}
