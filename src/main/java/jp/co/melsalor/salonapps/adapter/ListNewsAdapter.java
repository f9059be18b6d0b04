/*
 * Shows one row per news item with a thumbnail, title, content, date, unread marker and divider.
 * Rows are reused through a ViewHolder kept in the view tag. Thumbnails are built from a fixed
 * base address joined with the item's image path. A bundled placeholder is shown both when the
 * path is empty and when Picasso fails to load the image. The date shown is the part of updated_at
 * before the first space, with dots turned into slashes.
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
import jp.co.melsalor.salonapps.model.News;

public class ListNewsAdapter extends BaseAdapter {

    private List<News> newsList;
    private LayoutInflater mInflater;
    private Activity mActivity;

    /**
     * Constructor
     *
     * @param activity
     * @param newsList
     */
    public ListNewsAdapter(Activity activity, List<News> newsList) {
        super();
        this.mActivity = activity;
        this.newsList = newsList;
        this.mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Object getItem(int position) {
        return newsList.get(position);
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
            convertView = mInflater.inflate(R.layout.row_list_news, null);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.newsThumbnail);
            holder.divider = convertView.findViewById(R.id.newsDivider);
            holder.notification = (ImageView) convertView.findViewById(R.id.notification);
            holder.title = (TextView) convertView.findViewById(R.id.newsTitle);
            holder.contents = (TextView) convertView.findViewById(R.id.newsContents);
            holder.date = (TextView) convertView.findViewById(R.id.newsDate);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        News news = newsList.get(position);

        // Set thumbnail
        if (news.getImage() != null && !news.getImage().equals("")) {
            ImageTransformer transformer = new ImageTransformer(mActivity, 0.3);
            // error() shows the same placeholder as an empty path when the load fails, so a failed
            // row does not keep an earlier item's thumbnail.
            Picasso.with(mActivity)
                    .load("http://salonapp.example/" + news.getImage())
                    .error(R.drawable.new_no)
                    .transform(transformer)
                    .into(holder.thumbnail);
        } else {
            holder.thumbnail.setImageResource(R.drawable.new_no);
        }

        // Set title
        holder.title.setText(news.getTitle());

        // Set contents
        holder.contents.setText(news.getContent());

        // Display date time
        holder.date.setText(news.getUpdated_at());
        // updated_at must be non-null here, since replace is called on it. Dots become slashes,
        // then everything from the first space on is dropped, so "A.B.C hh:mm" is shown as
        // "A/B/C". With no space, the whole converted string is shown.
        String dateTimeString = news.getUpdated_at().replace(".", "/");
        int spaceIndex = dateTimeString.indexOf(" ");
        String dateString = spaceIndex >= 0 ? dateTimeString.substring(0, spaceIndex) : dateTimeString;
        holder.date.setText(dateString);

        // Display notification
        if (news.getIs_read() == 1) {
            // The marker is hidden only when is_read is 1; any other value shows it.
            holder.notification.setVisibility(View.GONE);
        } else {
            holder.notification.setVisibility(View.VISIBLE);
        }

        // Set divider
        if (position < newsList.size() - 1) {
            // Draws dividers only between rows: with 4 items, rows 0 to 2 show the divider and row
            // 3 hides it.
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * ViewHolder class
     */
    private class ViewHolder {
        ImageView thumbnail;
        View divider;
        ImageView notification;
        TextView title;
        TextView contents;
        TextView date;
    }
}
