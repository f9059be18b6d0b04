package jp.co.melsalor.salonapps.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shop names for the shop Spinner; item i is shop i.
 */
public class ShopSpinnerAdapter extends ArrayAdapter<String> {

    /**
     * The closed spinner shows each name with simple_spinner_item; the open list uses the dropdown
     * layout set below.
     */
    public ShopSpinnerAdapter(Activity activity, List<String> shopNameList) {
        super(activity, android.R.layout.simple_spinner_item, shopNameList);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
