/*
 * Shows one row per movie with a thumbnail, title, time, like count and a divider. Rows are reused
 * through a ViewHolder kept in the view tag, so each bind sets every field either to the movie's
 * value or to an empty or placeholder state. Thumbnails are loaded by Picasso from the movie's own
 * address through an ImageTransformer.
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
import jp.co.melsalor.salonapps.model.Movie;

public class ListMovieAdapter extends BaseAdapter {

    private List<Movie> movieList;
    private LayoutInflater mInflater;
    private Activity mActivity;

    /**
     * Constructor
     *
     * @param activity
     * @param movieList
     */
    public ListMovieAdapter(Activity activity,
                            List<Movie> movieList) {
        super();
        this.mActivity = activity;
        this.movieList = movieList;
        this.mInflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return movieList.size();
    }

    @Override
    public Object getItem(int position) {
        return movieList.get(position);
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
            convertView = mInflater.inflate(R.layout.row_list_movie, null);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.movieThumbnail);
            holder.divider = convertView.findViewById(R.id.movieDivider);
            holder.title = (TextView) convertView.findViewById(R.id.movieTitle);
            holder.time = (TextView) convertView.findViewById(R.id.movieTime);
            holder.likeNum = (TextView) convertView.findViewById(R.id.likeNum);
            // Kept as a plain View because only its visibility is changed.
            holder.likeIcon = convertView.findViewById(R.id.likeIcon);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Movie movie = movieList.get(position);

        // Set thumbnail
        if (movie.getThumbnail() != null && !movie.getThumbnail().isEmpty()) {
            ImageTransformer transformer = new ImageTransformer(mActivity, 0.3);
            // trim removes surrounding whitespace from the address before it is loaded.
            Picasso.with(mActivity).load(movie.getThumbnail().trim()).transform(transformer)
                    .into(holder.thumbnail);
        } else {
            // A bundled clear image replaces the previous movie's thumbnail on a reused row.
            holder.thumbnail.setImageResource(R.drawable.clear_image);
        }

        // Set title
        if (movie.getTitle() != null && !movie.getTitle().isEmpty()) {
            holder.title.setText(movie.getTitle());
        } else {
            holder.title.setText("");
        }

        // Set time
        if (movie.getTime() != null && !movie.getTime().isEmpty()) {
            holder.time.setText(movie.getTime());
        } else {
            holder.time.setText("");
        }

        // Set like flag
        if (movie.getIsLike() == 0) {
            // The count and icon are shown only when getIsLike() returns 0; any other value hides
            // both. Concatenating with "" turns the count into text, e.g. 12 becomes "12", because
            // passing an int to setText would be read as a string resource id.
            holder.likeNum.setText("" + movie.getLike_count());
            holder.likeNum.setVisibility(View.VISIBLE);
            holder.likeIcon.setVisibility(View.VISIBLE);
        }else{
            holder.likeNum.setVisibility(View.GONE);
            holder.likeIcon.setVisibility(View.GONE);
        }

        // Set divider
        if (position < movieList.size() - 1) {
            // Draws dividers only between rows: with 3 movies, rows 0 and 1 show the divider and
            // row 2 hides it.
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
        TextView title;
        TextView time;
        TextView likeNum;
        View likeIcon;
    }
}
