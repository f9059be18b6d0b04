/*
 * Shows one menu category: a header image loaded from the category's top image path, and its menu
 * items in an ExpandableHeightListView. The Category arrives as a Parcelable argument set by
 * newInstance. While the screen is resumed, a scroll listener on the activity's shared
 * NestedScrollView fades the header and moves it at half speed, and onPause removes that listener.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.adapter.MenuDetailListAdapter;
import jp.co.melsalor.salonapps.common.ImageTransformer;
import jp.co.melsalor.salonapps.model.Category;
import jp.co.melsalor.salonapps.view.ExpandableHeightListView;

public class MenuDetailFragment extends BaseFragment {


    private Activity mActivity;
    private ImageView mImageView;

    public static MenuDetailFragment newInstance(Category category) {
        MenuDetailFragment fragment = new MenuDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("category", category);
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
        View view = inflater.inflate(R.layout.fragment_menu_salon_detail, container, false);

        Category category = this.getArguments().getParcelable("category");

        mImageView = (ImageView)view.findViewById(R.id.menuImage);

        // The image loads only for a non-null, non-empty path, which is joined to the site root
        // and passed through ImageTransformer with factor 1.0.
        if(category.getTopImageUrl() != null && !category.getTopImageUrl().isEmpty()) {
            ImageTransformer transformer = new ImageTransformer(mActivity, 1.0);
            Picasso.with(getContext()).load("https://salon.example/" + category.getTopImageUrl()).transform(transformer).into(mImageView);

        }

        ExpandableHeightListView listView = (ExpandableHeightListView)view.findViewById(R.id.listView);
        MenuDetailListAdapter adapter = new MenuDetailListAdapter(getActivity(), category.getMenusItem());
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((FunctionActivity) getActivity()).resetBarPosition();

        // This listener is set on the shared scroll view while the screen shows; onPause clears it.
        NestedScrollView nestedScrollView = ((FunctionActivity) mActivity).getNestedScrollView();
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fade out and parallax the header image while scrolling
                float alpha = Math.min(1.0f, 1.0f - (float) scrollY / mImageView.getHeight());
                mImageView.setAlpha(alpha);
                // Shifting the image down by half the scroll makes it move up at half speed;
                // integer division drops the remainder, so scrollY 151 gives 75.
                mImageView.setTranslationY(scrollY / 2);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        ((FunctionActivity) mActivity).getNestedScrollView().setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null);
    }
}
