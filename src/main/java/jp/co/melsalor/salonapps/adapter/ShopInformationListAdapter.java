/*
 * Shows each String[] in the information list as one row with a label on the left and its value on
 * the right. The texts are used as given, so line breaks inside a value come from the caller. Row
 * views are cached in a ViewHolder tag, and the divider is hidden under the last row.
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
 * Shop information rows: a label (住所, 電話, 営業時間, MEMO) and its value, which may span several
 * lines.
 */
public class ShopInformationListAdapter extends BaseAdapter {

    /**
     * Each entry must have at least two elements: index 0 is the label and 1 is the value. A
     * shorter array throws when its row is bound.
     */
    private List<String[]> informationList;
    private LayoutInflater mInflater;

    public ShopInformationListAdapter(Activity activity, List<String[]> informationList) {
        super();
        this.informationList = informationList;
        this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return informationList.size();
    }

    @Override
    public Object getItem(int position) {
        return informationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its views cached. A recycled row reuses its holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_shop_information, null);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.shopInformationLabel);
            holder.value = (TextView) convertView.findViewById(R.id.shopInformationValue);
            holder.divider = convertView.findViewById(R.id.shopInformationDivider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String[] information = informationList.get(position);
        holder.label.setText(information[0]);
        holder.value.setText(information[1]);

        // With 4 entries, such as address, phone, hours and memo, rows 0 to 2 show the divider and
        // row 3 hides it.
        holder.divider.setVisibility(position < informationList.size() - 1 ? View.VISIBLE : View.GONE);

        return convertView;
    }

    private class ViewHolder {
        TextView label;
        TextView value;
        View divider;
    }
}
