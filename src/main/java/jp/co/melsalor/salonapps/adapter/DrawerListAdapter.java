/*
 * Builds the side-menu drawer rows, one per type string, each showing an icon picked by that
 * string and a divider under every row but the last. Rows are inflated once and then reused
 * through a ViewHolder kept in the view tag. The click listener is attached only when a row is
 * inflated and reads the type stored in the holder at click time, so a reused row reports the type
 * it currently shows. Clicks are passed to the OnDrawerItemClickListener given to the constructor;
 * if that is null, taps do nothing.
 */
package jp.co.melsalor.salonapps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import jp.co.melsalor.salonapps.R;

public class DrawerListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<String> typeList;
    /**
     * May be null; it is checked on each click, not at construction.
     */
    private OnDrawerItemClickListener listener;

    /**
     * Constructor
     *
     * @param context
     * @param typeList
     * @param listener
     */
    public DrawerListAdapter(Context context, List<String> typeList,
                             OnDrawerItemClickListener listener) {
        super();
        this.mContext = context;
        this.typeList = typeList;
        this.listener = listener;
        // One inflater is fetched here and used for every row.
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Get size of list
     *
     * @return typeList.size()
     */
    @Override
    public int getCount() {
        return typeList.size();
    }

    /**
     * Get item by position
     *
     * @param position
     * @return typeList.get(position)
     */
    @Override
    public Object getItem(int position) {
        return typeList.get(position);
    }

    /**
     * Get item id
     *
     * @param position
     * @return item id
     */
    @Override
    public long getItemId(int position) {
        // Every row has id 0, so ids do not tell rows apart.
        return 0;
    }

    /**
     * Get the view
     *
     * @param position
     * @param convertView
     * @param parent
     * @return  item view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflated with no parent, so the row root's layout parameters are not resolved
            // against the list at inflation time.
            convertView = mInflater.inflate(R.layout.row_main_drawer, null);

            holder = new ViewHolder();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.drawerItemImage);
            holder.divider = convertView.findViewById(R.id.drawer_divider);
            convertView.setTag(holder);

            // Attached once per inflated view. Because it reads the tag when clicked, a reused
            // view needs no new listener.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        ViewHolder holder = (ViewHolder) v.getTag();
                        listener.onClick(holder.type);
                    }
                }
            });

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Must be set on every bind, for new and reused views alike, since the click handler reads
        // this field and not the position.
        holder.type = typeList.get(position);

        // Each comparison calls equals on the constant, so a null type matches nothing instead of
        // throwing. The image is set only for the type values listed below; any other value leaves
        // it unchanged.
        String type = typeList.get(position);

        // Set image for the list
        if ("1".equals(type)) {
            holder.image.setImageResource(R.drawable.sidemenu_home02);

        } else if ("5".equals(type)) {
            holder.image.setImageResource(R.drawable.sidemenu_access02);

        } else if ("3".equals(type)) {
            holder.image.setImageResource(R.drawable.sidemenu_coupon02);

        } else if ("8".equals(type)) {
            holder.image
                    .setImageResource(R.drawable.sidemenu_memberscard02);

        } else if ("4".equals(type)) {
            holder.image.setImageResource(R.drawable.sidemenu_menu02);

        } else if ("11".equals(type)) {
            holder.image
                    .setImageResource(R.drawable.sidemenu_onlineshop02);

        } else if ("12".equals(type)) {
            holder.image.setImageResource(R.drawable.sidemenu_point02);

        } else if ("9".equals(type)) {
            holder.image.setImageResource(R.drawable.sidemenu_reserve02);

        } else if ("6".equals(type)) {
            holder.image.setImageResource(R.drawable.sidemenu_setting02);

        } else if ("2".equals(type)) {
            holder.image.setImageResource(R.drawable.sidemenu_whatnew02);

        } else if ("7".equals(type)) {
            holder.image
                    .setImageResource(R.drawable.sidemenu_haircatalog02);

        } else if ("10".equals(type)) {
            holder.image.setImageResource(R.drawable.sidemenu_stamp02);

        } else if ("13".equals(type)) {
            holder.image.setImageResource(R.drawable.sidemenu_movie02);

        } else if ("14".equals(type)) {
            holder.image.setImageResource(R.drawable.sidemenu_staff02);

        } else if ("15".equals(type)) {
            holder.image.setImageResource(R.drawable.sidemenu_karte02);

        } else if ("28".equals(type)) {
            holder.image.setImageResource(R.drawable.sidemenu_blog);

        } else if ("29".equals(type)) {
            holder.image.setImageResource(R.drawable.sidemenu_weblink);
        }

        // Set divider
        if (position < typeList.size() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * ViewHolder
     */
    private class ViewHolder {
        ImageView image;
        /**
         * Type currently bound to this row, read by the click handler.
         */
        String type;
        View divider;
    }

    /**
     * Interface definition for a callback to be invoked when a item in the drawer is clicked.
     */
    public interface OnDrawerItemClickListener {
        /**
         * Called when an item in the drawer has been clicked.
         *
         * @param type
         */
        void onClick(String type);
    }
}
