/*
 * Binds ShopStaff.Staff entries to rows that show an image, a full name and a post. A ViewHolder
 * in each row's tag lets recycled rows skip view lookups. The count and every row come straight
 * from the list given to the constructor. Each bind chooses between a network image and the
 * placeholder, joins the two name parts and hides the divider under the last row.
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
import jp.co.melsalor.salonapps.model.ShopStaff;

/**
 * Staff of one shop: image, name and post. Taps are handled by the list's item click listener.
 */
public class ListStaffAdapter extends BaseAdapter {

    private List<ShopStaff.Staff> staffList;
    private LayoutInflater mInflater;
    private Activity mActivity;

    public ListStaffAdapter(Activity activity, List<ShopStaff.Staff> staffList) {
        super();
        this.mActivity = activity;
        this.staffList = staffList;
        this.mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return staffList.size();
    }

    @Override
    public Object getItem(int position) {
        return staffList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Without a recycled row, the layout is inflated and its views are cached in a ViewHolder
        // tag. A recycled row reuses its cached holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_list_staff, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.staffRowImage);
            holder.name = (TextView) convertView.findViewById(R.id.staffRowName);
            holder.post = (TextView) convertView.findViewById(R.id.staffRowPost);
            holder.divider = convertView.findViewById(R.id.staffRowDivider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ShopStaff.Staff staff = staffList.get(position);

        // A non-null, non-empty path is trimmed of surrounding whitespace, appended to a fixed
        // base address and loaded through Picasso with a new ImageTransformer at 0.3, falling back
        // to the placeholder on error. Any other path gets the placeholder directly.
        if (staff.getImage() != null && !staff.getImage().isEmpty()) {
            ImageTransformer transformer = new ImageTransformer(mActivity, 0.3);
            Picasso.with(mActivity)
                    .load("http://salon.example/" + staff.getImage().trim())
                    .error(R.drawable.new_no)
                    .transform(transformer)
                    .into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.new_no);
        }

        // The shown name is name1, one space, then name2. For example, the parts 山田 and 花子 give 山田
        // 花子.
        holder.name.setText(staff.getName1() + " " + staff.getName2());
        holder.post.setText(staff.getPost());

        // The divider shows under every row but the last. With 3 staff, rows 0 and 1 show it and
        // row 2 hides it.
        holder.divider.setVisibility(position < staffList.size() - 1 ? View.VISIBLE : View.GONE);

        return convertView;
    }

    private class ViewHolder {
        ImageView image;
        TextView name;
        TextView post;
        View divider;
    }
}
