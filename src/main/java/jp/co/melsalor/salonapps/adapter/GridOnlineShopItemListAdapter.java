/*
 * Shows online-shop items as rows of three cells, so a plain list behaves as a three-column grid.
 * getCount turns the item count into a row count. getView fills the cells for items row*3 to
 * row*3+2 and clears any cell past the end of the list. Images are loaded with Picasso, sized to a
 * third of the display width. Each filled cell gets a Highlighter touch listener that tints the
 * cell while pressed and, on release, opens the detail fragment for that item through the hosting
 * FunctionActivity. Rows are reused through a ViewHolder in the view tag, so every bind either
 * sets or clears every cell.
 */
package jp.co.melsalor.salonapps.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.fragment.OnlineShopDetailItemFragment;
import jp.co.melsalor.salonapps.model.OnlineShopItem;

public class GridOnlineShopItemListAdapter extends BaseAdapter {

    private List<OnlineShopItem> items;
    private LayoutInflater inflater;
    private Activity mActivity;
    private int layoutId;
    private int imageSizeWidth;
    private int imageSizeHeight;
    /**
     * Cells per row. It drives the row count, the index of each row's first item and the image
     * width.
     */
    private static final int COLUMNS_SIZE = 3;

    @Override
    public int getCount() {
        int size = items.size();
        // Rounds up: 7 items give 7 / 3 = 2 full rows plus 1 for the remainder, so 3 rows; 6 items
        // give exactly 2 rows.
        return (size == 0) ? 0 : (size / COLUMNS_SIZE) + ((size % COLUMNS_SIZE > 0) ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every row, since a row stands for up to three items rather than one.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Constructor
     *
     * @param activity
     * @param layoutId
     * @param items
     * @param displaySizeWidth
     */
    public GridOnlineShopItemListAdapter(Activity activity, int layoutId, List<OnlineShopItem> items, int displaySizeWidth) {
        mActivity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutId = layoutId;
        this.items = items;
        // Each image fills one column: for a width of 1080, the image is 1080 / 3 = 360 wide and
        // 360 * 0.75 = 270 high. Integer division drops any remainder of the width.
        this.imageSizeWidth = displaySizeWidth / COLUMNS_SIZE;
        this.imageSizeHeight = Double.valueOf(this.imageSizeWidth*0.75).intValue();
    }

    /**
     * Get the view
     *
     * @param position
     * @param view
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;

        if (view == null) {
            // Passing the parent without attaching lets the row's layout parameters be resolved
            // against the list.
            view = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.imageView1 = (ImageView) view.findViewById(R.id.grid_image1);
            holder.newItemView1 = (TextView) view.findViewById(R.id.grid_new_item1);
            holder.textView1 = (TextView) view.findViewById(R.id.grid_text1);
            holder.item1 = (LinearLayout) view.findViewById(R.id.item1);
            holder.imageView2 = (ImageView) view.findViewById(R.id.grid_image2);
            holder.newItemView2 = (TextView) view.findViewById(R.id.grid_new_item2);
            holder.textView2 = (TextView) view.findViewById(R.id.grid_text2);
            holder.item2 = (LinearLayout) view.findViewById(R.id.item2);
            holder.imageView3 = (ImageView) view.findViewById(R.id.grid_image3);
            holder.newItemView3 = (TextView) view.findViewById(R.id.grid_new_item3);
            holder.textView3 = (TextView) view.findViewById(R.id.grid_text3);
            holder.item3 = (LinearLayout) view.findViewById(R.id.item3);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Index of the row's first item: row 2 starts at item 6 and covers items 6, 7 and 8.
        int object_id = position * COLUMNS_SIZE;

        // The first cell always has an item, because getCount counts only rows that hold at least
        // one.
        OnlineShopItem item = items.get(object_id);
        String img = item.getImage();
        // When there is no image, a recycled row's image and pending load are cleared.
        if (img != null && !img.isEmpty()) {
            Picasso.with(mActivity)
                    .load(item.getImage())
                    .resize(imageSizeWidth, imageSizeHeight)
                    .centerCrop()
                    .into(holder.imageView1);
        } else {
            Picasso.with(mActivity).cancelRequest(holder.imageView1);
            holder.imageView1.setImageDrawable(null);
        }
        holder.textView1.setText(item.getTitle());
        // The badge is hidden again for an item that is not new, as a recycled row may show one.
        if (item.getNew_item_flg() == 1) {
            holder.newItemView1.setVisibility(View.VISIBLE);
        } else {
            holder.newItemView1.setVisibility(View.GONE);
        }
        // A new listener is set on each bind so that a reused cell opens the item it now shows.
        holder.item1.setOnTouchListener(new Highlighter(item.getId()));

        // The second and third cells are filled only when items exist for them; otherwise a
        // recycled row's content and touch listener are cleared.
        if (object_id + 1 < items.size()) {
            item = items.get(object_id + 1);
            img = item.getImage();
            if (img != null && !img.isEmpty()) {
                Picasso.with(mActivity)
                        .load(item.getImage())
                        .resize(imageSizeWidth, imageSizeHeight)
                        .centerCrop()
                        .into(holder.imageView2);
            } else {
                Picasso.with(mActivity).cancelRequest(holder.imageView2);
                holder.imageView2.setImageDrawable(null);
            }
            holder.textView2.setText(item.getTitle());
            if (item.getNew_item_flg() == 1) {
                holder.newItemView2.setVisibility(View.VISIBLE);
            } else {
                holder.newItemView2.setVisibility(View.GONE);
            }
            holder.item2.setOnTouchListener(new Highlighter(item.getId()));
        } else {
            // Cancelling keeps a still-pending load for the previous item from landing in the
            // now-empty cell.
            Picasso.with(mActivity).cancelRequest(holder.imageView2);
            holder.imageView2.setImageDrawable(null);
            holder.textView2.setText("");
            holder.newItemView2.setVisibility(View.GONE);
            // With no listener, the empty cell neither tints nor navigates when touched.
            holder.item2.setOnTouchListener(null);
        }

        // Example: with 7 items, row 2 has object_id 6, so indices 7 and 8 fail both checks and
        // cells 2 and 3 are cleared.
        if (object_id + 2 < items.size()) {
            item = items.get(object_id + 2);
            img = item.getImage();
            if (img != null && !img.isEmpty()) {
                Picasso.with(mActivity)
                        .load(item.getImage())
                        .resize(imageSizeWidth, imageSizeHeight)
                        .centerCrop()
                        .into(holder.imageView3);
            } else {
                Picasso.with(mActivity).cancelRequest(holder.imageView3);
                holder.imageView3.setImageDrawable(null);
            }
            holder.textView3.setText(item.getTitle());
            if (item.getNew_item_flg() == 1) {
                holder.newItemView3.setVisibility(View.VISIBLE);
            } else {
                holder.newItemView3.setVisibility(View.GONE);
            }
            holder.item3.setOnTouchListener(new Highlighter(item.getId()));
        } else {
            Picasso.with(mActivity).cancelRequest(holder.imageView3);
            holder.imageView3.setImageDrawable(null);
            holder.textView3.setText("");
            holder.newItemView3.setVisibility(View.GONE);
            holder.item3.setOnTouchListener(null);
        }

        return view;
    }

    /**
     * Per-cell touch handler bound to one item id: it tints on press, clears the tint on release
     * or cancel, and navigates only on release.
     */
    private class Highlighter implements View.OnTouchListener {

        private int item_id;

        Highlighter(int item_id) {
            this.item_id = item_id;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Actions other than down, up and cancel, such as moves, fall through to return false
            // and change nothing.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    filter(view);
                    // Returning true for the down event claims the gesture, which is what lets the
                    // matching up or cancel event reach this listener.
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    // The tint is cleared before navigating. The cast requires the adapter's
                    // activity to be a FunctionActivity; any other activity throws
                    // ClassCastException on release.
                    reset(view);
                    // go to detail fragment
                    Crashlytics.log("GridOnlineShopItemListAdapter : " + item_id);
                    ((FunctionActivity)mActivity).addFragment(OnlineShopDetailItemFragment.newInstance(item_id));
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    reset(view);
                    // Clears the tint without opening anything.
                    break;
                }
            }
            return false;
        }

        private void filter(View v) {
            int ALPHA = 100;
            // White at alpha 100 of 255, a partly transparent overlay on the pressed cell.
            v.setBackgroundColor(Color.argb(ALPHA, 255, 255, 255));
        }

        private void reset(View v) {
            // Sets a fully transparent background rather than restoring any background the cell
            // had before.
            v.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * ViewHolder class
     */
    static class ViewHolder {
        /**
         * The suffixes 1 to 3 match the three cells of a row from the grid_*1 to grid_*3 and item1
         * to item3 ids.
         */
        ImageView imageView1, imageView2, imageView3;
        TextView newItemView1, newItemView2, newItemView3;
        TextView textView1, textView2, textView3;
        LinearLayout item1, item2, item3;
    }

}
