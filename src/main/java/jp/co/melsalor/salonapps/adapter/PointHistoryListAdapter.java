/*
 * Shows each String[] in the history list as one row of three text columns, with no divider and no
 * tap handling. Entries are shown exactly as given, so any formatting, such as the date style, is
 * done by whoever builds the list. Row views are cached in a ViewHolder tag and reused when rows
 * are recycled.
 */
package jp.co.melsalor.salonapps.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.melsalor.salonapps.R;

/**
 * Point history rows of three columns: date (yy/MM/dd), register and reason (two lines), points
 * added.
 */
public class PointHistoryListAdapter extends BaseAdapter {

    /**
     * Each entry must have at least three elements: index 0 is the date, 1 the detail and 2 the
     * points. A shorter array throws when its row is bound.
     */
    private List<String[]> historyList;
    private LayoutInflater mInflater;

    public PointHistoryListAdapter(Activity activity, List<String[]> historyList) {
        super();
        this.historyList = historyList;
        this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public Object getItem(int position) {
        return historyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its three TextViews cached in a ViewHolder. A recycled row
        // reuses its holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_point_history, null);
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.pointHistoryDate);
            holder.detail = (TextView) convertView.findViewById(R.id.pointHistoryDetail);
            holder.point = (TextView) convertView.findViewById(R.id.pointHistoryPoint);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String[] history = historyList.get(position);
        holder.date.setText(history[0]);
        holder.detail.setText(history[1]);
        holder.point.setText(history[2]);

        return convertView;
    }

    private class ViewHolder {
        TextView date;
        TextView detail;
        TextView point;
    }
}
