/*
 * Lays out recommended items as list rows of three cells, so the list's positions are rows, not
 * items. The item count is capped at six. The row count is that capped count divided by three and
 * rounded up, and row r shows items 3r to 3r+2. Tapping a cell logs the item id, resets the bar
 * position of the hosting MainActivity and asks it to change activity with code "32" and the item.
 * The activity given must therefore be a MainActivity.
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
import jp.co.melsalor.salonapps.activity.MainActivity;
import jp.co.melsalor.salonapps.common.ImageTransformer;
import jp.co.melsalor.salonapps.model.RecommendItem;

/**
 * Home's recommended items as a grid built on a list: up to six items, three per row. A tapped
 * item opens its detail.
 */
public class RecommendItemAdapter extends BaseAdapter {

    private static final int COLUMNS_SIZE = 3;
    private static final int ITEM_MAX = 6;

    private List<RecommendItem> items;
    private LayoutInflater mInflater;
    private Activity mActivity;

    public RecommendItemAdapter(Activity activity, List<RecommendItem> items) {
        super();
        this.mActivity = activity;
        this.items = items;
        this.mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Items beyond the sixth are ignored. With 10 items this returns 6, and with 4 it returns 4.
     */
    private int getItemCount() {
        return Math.min(items.size(), ITEM_MAX);
    }

    @Override
    public int getCount() {
        // This is ceiling division. 4 items give (4 + 2) / 3 = 2 rows, 6 give 2, and 0 give 0, so
        // no row is built.
        return (getItemCount() + COLUMNS_SIZE - 1) / COLUMNS_SIZE;
    }

    @Override
    public Object getItem(int position) {
        // A row stands for up to three items, so there is no single item to return and null is
        // given.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_recommend_item, null);
            holder = new ViewHolder();
            // The three cells, images and titles are held in arrays in column order, so the loop
            // below can address them by column index.
            holder.cells = new View[]{convertView.findViewById(R.id.recommendItem1),
                    convertView.findViewById(R.id.recommendItem2),
                    convertView.findViewById(R.id.recommendItem3)};
            holder.images = new ImageView[]{(ImageView) convertView.findViewById(R.id.recommendItemImage1),
                    (ImageView) convertView.findViewById(R.id.recommendItemImage2),
                    (ImageView) convertView.findViewById(R.id.recommendItemImage3)};
            holder.titles = new TextView[]{(TextView) convertView.findViewById(R.id.recommendItemTitle1),
                    (TextView) convertView.findViewById(R.id.recommendItemTitle2),
                    (TextView) convertView.findViewById(R.id.recommendItemTitle3)};
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        for (int i = 0; i < COLUMNS_SIZE; i++) {
            // This is the item index for column i of this row. For example, row 1, column 2 gives
            // 1 * 3 + 2 = 5. With 4 items, row 1 shows index 3 and leaves columns 1 and 2 empty.
            int index = position * COLUMNS_SIZE + i;
            if (index >= getItemCount()) {
                // A short last row keeps its grid width with empty cells.
                holder.cells[i].setVisibility(View.INVISIBLE);
                // The listener is also cleared, so an empty cell in a recycled row cannot still
                // open the item it showed before.
                holder.cells[i].setOnClickListener(null);
                continue;
            }
            final RecommendItem item = items.get(index);
            // The cell is made visible because a recycled row may have this cell hidden from an
            // earlier, shorter row.
            holder.cells[i].setVisibility(View.VISIBLE);

            // A non-null, non-empty path is trimmed, appended to a fixed base address and loaded
            // by Picasso with an ImageTransformer at 0.3, with the placeholder on error. Any other
            // path gets the placeholder directly.
            if (item.getImage() != null && !item.getImage().isEmpty()) {
                ImageTransformer transformer = new ImageTransformer(mActivity, 0.3);
                Picasso.with(mActivity)
                        .load("http://salon.example/" + item.getImage().trim())
                        .error(R.drawable.new_no)
                        .transform(transformer)
                        .into(holder.images[i]);
            } else {
                holder.images[i].setImageResource(R.drawable.new_no);
            }
            holder.titles[i].setText(item.getTitle());

            // A fresh listener on each bind replaces the old one and captures this cell's item.
            holder.cells[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Crashlytics.log("RecommendItemAdapter : " + item.getId());
                    ((MainActivity) mActivity).resetBarPosition();
                    ((MainActivity) mActivity).changeActivity("32", item);
                }
            });
        }

        return convertView;
    }

    private class ViewHolder {
        View[] cells;
        ImageView[] images;
        TextView[] titles;
    }
}
