/*
 * Binds Reservation entries to rows that show only the shop name and a divider. Each row's views
 * are cached in a ViewHolder tag. The list is kept by reference and read on every count and bind.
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
import jp.co.melsalor.salonapps.model.Reservation;

/**
 * Reservation links, one row per shop. Taps are handled by the list's item click listener.
 */
public class ReservationListAdapter extends BaseAdapter {

    private List<Reservation> reservationList;
    private LayoutInflater mInflater;

    public ReservationListAdapter(Activity activity, List<Reservation> reservationList) {
        super();
        this.reservationList = reservationList;
        this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return reservationList.size();
    }

    @Override
    public Object getItem(int position) {
        return reservationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its two views cached. A recycled row reuses its holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_reservation, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.reservationShopName);
            holder.divider = convertView.findViewById(R.id.reservationDivider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(reservationList.get(position).getShop_name());

        // The divider shows under all rows but the last. With one reservation, it never shows.
        holder.divider.setVisibility(position < reservationList.size() - 1 ? View.VISIBLE : View.GONE);

        return convertView;
    }

    private class ViewHolder {
        TextView name;
        View divider;
    }
}
