/*
 * Binds OnlineShopCategory entries to rows that show an image, a title and a sub title, and gives
 * each row its own tap handler. A tap logs the category id to Crashlytics and asks the hosting
 * FunctionActivity to add an OnlineShopItemListFragment of type CATEGORY for that id. The activity
 * passed in must therefore be a FunctionActivity, or the cast throws when a row is tapped. Rows
 * are recycled with a ViewHolder kept in their tag.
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

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.common.ImageTransformer;
import jp.co.melsalor.salonapps.fragment.OnlineShopItemListFragment;
import jp.co.melsalor.salonapps.model.OnlineShopCategory;

/**
 * Online shop categories: image, title and sub title. A tapped category opens its item list.
 */
public class OnlineShopCategoryAdapter extends BaseAdapter {

    private List<OnlineShopCategory> categoryList;
    private LayoutInflater mInflater;
    private Activity mActivity;

    public OnlineShopCategoryAdapter(Activity activity, List<OnlineShopCategory> categoryList) {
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

        if (convertView == null) {
            // Without a recycled row, the layout is inflated and its four views are cached in a
            // ViewHolder tag.
            convertView = mInflater.inflate(R.layout.row_online_shop_category, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.onlineShopCategoryImage);
            holder.title = (TextView) convertView.findViewById(R.id.onlineShopCategoryTitle);
            holder.subTitle = (TextView) convertView.findViewById(R.id.onlineShopCategorySubTitle);
            holder.divider = convertView.findViewById(R.id.onlineShopCategoryDivider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The category is final so the click handler below can capture it. Each bind captures the
        // category now at this position.
        final OnlineShopCategory category = categoryList.get(position);

        // The image URL is passed to Picasso exactly as the model gives it, with no base address
        // added and no empty check. The placeholder is shown if loading fails, and a new
        // ImageTransformer at 0.3 is made each bind.
        ImageTransformer transformer = new ImageTransformer(mActivity, 0.3);
        Picasso.with(mActivity)
                .load(category.getImageURL())
                .error(R.drawable.new_no)
                .transform(transformer)
                .into(holder.image);

        holder.title.setText(category.getTitle());
        holder.subTitle.setText(category.getSub_title());

        // The divider shows under all rows but the last. For example, with 3 categories, row 2
        // hides it.
        holder.divider.setVisibility(position < categoryList.size() - 1 ? View.VISIBLE : View.GONE);

        // A new listener is set on every bind and replaces the one left from the row's earlier
        // use. As a result, a recycled row opens the category it now shows, not the one it showed
        // before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Crashlytics.log("OnlineShopCategoryAdapter : " + category.getCategory_id());
                ((FunctionActivity) mActivity).addFragment(OnlineShopItemListFragment.newInstance(
                        OnlineShopItemListFragment.ItemListType.CATEGORY, category.getCategory_id()));
            }
        });

        return convertView;
    }

    private class ViewHolder {
        ImageView image;
        TextView title;
        TextView subTitle;
        View divider;
    }
}
