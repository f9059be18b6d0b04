/*
 * Shows hair catalog entries one at a time under a bar of three category buttons, with each entry
 * drawn by a HairCatalogDetailItemFragment in the child container. The id list and the starting
 * index come in through the arguments built by newInstance and are read back in onCreateView. The
 * item fragment's arrows call moveToLeft and moveToRight, which shift the index and swap in a new
 * item. The chosen category lives on the hosting FunctionActivity as an int (1 ladies, 2 mens, 3
 * favorite, 0 none). It decides which button is drawn dark and disabled, and it is rewritten when
 * a button is tapped.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;

public class HairCatalogDetailFragment extends BaseFragment {

    private ImageView ladiesButton;
    private ImageView mensButton;
    private ImageView favoriteButton;

    private Activity mActivity;
    private List<Integer> hairIdList;
    /**
     * Index into hairIdList of the entry on screen. The move methods keep it between 0 and size-1
     * and copy it back into the arguments.
     */
    private int position;
    /**
     * These two flags decide where a category tap leads: the staff path pushes a category screen,
     * and the other path pops the back stack.
     */
    private boolean fromStaff;
    private boolean fromNewStyle;

    /**
     * The catalog flag is stored under "from_catalog_top" and later read into fromNewStyle. The
     * list must be an ArrayList because Bundle.putIntegerArrayList takes one.
     */
    public static HairCatalogDetailFragment newInstance(ArrayList<Integer> hairIds, int position, boolean staff, boolean catalog) {
        HairCatalogDetailFragment fragment = new HairCatalogDetailFragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList("hair_id_list", hairIds);
        args.putInt("position", position);
        args.putBoolean("from_staff", staff);
        args.putBoolean("from_catalog_top", catalog);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_hair_catalog_detail, container, false);

        // The arguments are read again on every view creation, so an index saved by moveToLeft or
        // moveToRight wins over the one first passed in.
        hairIdList = getArguments().getIntegerArrayList("hair_id_list");
        position = getArguments().getInt("position");
        fromStaff = getArguments().getBoolean("from_staff");
        fromNewStyle = getArguments().getBoolean("from_catalog_top");

        // Arriving from a staff screen resets the activity's category to 0 before it is read
        // below, so no button starts disabled.
        if(fromStaff) ((FunctionActivity)mActivity).setHairCatalogType(0);


        int type = ((FunctionActivity)mActivity).getHairCatalogType();
        ladiesButton = ((ImageView) view.findViewById(R.id.ladiesButton));
        mensButton = ((ImageView) view.findViewById(R.id.mensButton));
        favoriteButton = ((ImageView) view.findViewById(R.id.favoriteButton));
        ladiesButton.setOnClickListener(categorySelectListener);
        mensButton.setOnClickListener(categorySelectListener);
        favoriteButton.setOnClickListener(categorySelectListener);

        // All three buttons are first reset to light and enabled, so only the one matching type is
        // changed below. With type 0 or any value outside 1 to 3, none is disabled.
        ladiesButton.setImageResource(R.drawable.btn_ladies_light);
        ladiesButton.setEnabled(true);
        mensButton.setImageResource(R.drawable.btn_mens_light);
        mensButton.setEnabled(true);
        favoriteButton.setImageResource(R.drawable.btn_favorit_white);
        favoriteButton.setEnabled(true);

        if(type == 1) {
            ladiesButton.setImageResource(R.drawable.btn_ladies_dark);
            ladiesButton.setEnabled(false);
        } else if(type == 2) {
            mensButton.setImageResource(R.drawable.btn_mens_dark);
            mensButton.setEnabled(false);
        } else if(type == 3) {
            favoriteButton.setImageResource(R.drawable.btn_favorit_dark);
            favoriteButton.setEnabled(false);
        }

        // Shows the entry at the starting index, using the left-slide animation set.
        HairCatalogDetailItemFragment f = HairCatalogDetailItemFragment.newInstance(hairIdList.get(position), position, hairIdList.size());
        replaceFragment(f, false);

        return view;
    }

    /**
     * Maps the tapped button to type 1, 2 or 3, or 0 for an unmatched id, stores it on the
     * activity, and then leaves this screen.
     */
    private View.OnClickListener categorySelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int type = 0;

            switch (v.getId()) {
                case R.id.ladiesButton:
                    type = 1;
                    break;
                case R.id.mensButton:
                    type = 2;
                    break;
                case R.id.favoriteButton:
                    type = 3;
                    break;
                default:
                    break;
            }

            Crashlytics.log("HairCatalogDetailFragment : categorySelect "+type);
            ((FunctionActivity)mActivity).setHairCatalogType(type);

            // When not entered from staff, the back stack is popped twice, or once if entered from
            // the catalog top, and then this fragment is removed.
            if(!fromStaff) {
                if(!fromNewStyle) ((FunctionActivity)mActivity).popBackStack();
                ((FunctionActivity)mActivity).popBackStack();

                ((FunctionActivity)mActivity).removeFragment(HairCatalogDetailFragment.this);

            } else {
                ((FunctionActivity)mActivity).addFragment(new HairCatalogCategoryFragment());
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        ((FunctionActivity)getActivity()).resetBarPosition();
        ((FunctionActivity)getActivity()).setToolBarTitle(R.string.fragment_hair_catalog_title);
    }

    /**
     * With isRight true, the new item slides in from the right and the old one out to the left,
     * and the pop animations are reversed; false mirrors this. commitAllowingStateLoss lets the
     * swap run even after the state has been saved.
     */
    public void replaceFragment(Fragment fragment, boolean isRight) {

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        if(isRight)
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        else
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);

        transaction.replace(R.id.content, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.commitAllowingStateLoss();
    }

    public void moveToLeft() {

        // Clamped at the first entry. With three entries at index 1 it moves to 0; at index 0 it
        // stays at 0 and the same entry is rebuilt.
        if(position > 0) position--;
        getArguments().putInt("position", position);
        HairCatalogDetailItemFragment f = HairCatalogDetailItemFragment.newInstance(hairIdList.get(position), position, hairIdList.size());
        replaceFragment(f, false);

    }

    public void moveToRight() {
        // Clamped at the last entry. With size 3, index 1 becomes 2, and index 2 stays at 2.
        if(position < hairIdList.size()-1) position++;
        getArguments().putInt("position", position);
        HairCatalogDetailItemFragment f = HairCatalogDetailItemFragment.newInstance(hairIdList.get(position), position, hairIdList.size());
        replaceFragment(f, true);

    }
}
