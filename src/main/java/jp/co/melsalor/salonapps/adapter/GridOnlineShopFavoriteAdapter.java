/*
 * Turns three parallel arrays into grid cells, where position p takes text[p], imageId[p] and
 * newItem[p]. The text array alone sets the count, so the image and badge arrays must be at least
 * as long or binding throws. Each cell's views are looked up once and kept in a ViewHolder in the
 * cell's tag.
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

import jp.co.melsalor.salonapps.R;

/**
 * Grid cells of favorite items: image, text and a NEW badge. Taps are handled by the grid's item
 * click listener.
 */
public class GridOnlineShopFavoriteAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * This is the layout resource inflated for each new cell. It must contain favoriteImage,
     * favoriteText and favoriteNew.
     */
    private int layoutId;
    private String[] text;
    private int[] imageId;
    private boolean[] newItem;

    public GridOnlineShopFavoriteAdapter(Activity activity, int layoutId, String[] text, int[] imageId, boolean[] newItem) {
        super();
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutId = layoutId;
        this.text = text;
        this.imageId = imageId;
        this.newItem = newItem;
    }

    @Override
    public int getCount() {
        return text.length;
    }

    @Override
    public Object getItem(int position) {
        return text[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflating against the parent with attach set to false gives the cell layout params
            // from the grid without adding it. The grid adds the returned view itself.
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.favoriteImage);
            holder.text = (TextView) convertView.findViewById(R.id.favoriteText);
            holder.newItem = convertView.findViewById(R.id.favoriteNew);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.image.setImageResource(imageId[position]);
        holder.text.setText(text[position]);
        // The badge is set both ways on every bind, because a recycled cell may still show the
        // badge of the item it held before.
        holder.newItem.setVisibility(newItem[position] ? View.VISIBLE : View.GONE);

        return convertView;
    }

    private class ViewHolder {
        ImageView image;
        TextView text;
        View newItem;
    }
}
