/*
 * Builds one page of a photo slider: an image, an optional description and a row of dot indicators
 * with the current page marked. newInstance packs the page count, the page index and an Image_Top
 * into the arguments. onCreateView unpacks them, loads the image with Picasso through an
 * ImageTransformer, and adds one indicator per page. Tapping the page opens the image's link,
 * either through MainActivity's in-app web view or through an external app, depending on the
 * is_url_open value.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.MainActivity;
import jp.co.melsalor.salonapps.common.ImageTransformer;
import jp.co.melsalor.salonapps.model.Image_Top;

public class PhotoSlideFragment extends BaseFragment {

    private ImageView mImageView;
    /**
     * The container whose background changes depending on whether a description is shown.
     */
    private LinearLayout contents;

    /**
     * Zero-based index of this page among the item_num pages; it selects which indicator is drawn
     * as current.
     */
    private int position;
    private Activity mActivity;

    private TextView descriptionView;
    private Image_Top mImageTop;

    public static PhotoSlideFragment newInstance(int itemNum, int position, Image_Top imageTop) {

        PhotoSlideFragment fragment = new PhotoSlideFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("item_num", itemNum);
        bundle.putInt("position", position);
        bundle.putParcelable("image", imageTop);

        // FragmentにBundleをセット
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Make layout
        View view = inflater.inflate(R.layout.fragment_view_pager, null);
        // Views are found in the freshly inflated layout, since it is not yet attached when this
        // runs.
        contents = (LinearLayout) view.findViewById(R.id.contents);
        mImageView = (ImageView) view.findViewById(R.id.viewPagerImage);
        descriptionView = (TextView) view.findViewById(R.id.description);

        int itemNum = getArguments().getInt("item_num");
        position = getArguments().getInt("position");
        mImageTop = (Image_Top) getArguments().getParcelable("image");

        if (mImageTop != null) {
            ImageTransformer imageTransformer = new ImageTransformer(mActivity, 1.0);
            // NO_CACHE and NO_STORE make Picasso neither read from nor write to its memory cache
            // for this image.
            Picasso.with(mActivity).load(mImageTop.getImageUrl())
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .transform(imageTransformer)
                    .into(mImageView);

            String description = mImageTop.getDescription();
            // The literal text "null" counts as no description, so such a value leaves the
            // description view without text and not made visible.
            if (description != null && !description.isEmpty() && !description.equals("null")) {
                descriptionView.setText(mImageTop.getDescription());
                descriptionView.setVisibility(View.VISIBLE);
                contents.setBackgroundResource(R.drawable.top_image_description_background);

            } else {

                // Without a description the container gets the clear color instead of the
                // description background.
                contents.setBackgroundResource(R.color.clear);
            }

        }

        // インジケータのコンテナ
        LinearLayout indicators = (LinearLayout) view.findViewById(R.id.indicator);

        // This pixel size becomes the left and right margin of each indicator.
        int interval = getActivity().getResources().getDimensionPixelSize(R.dimen.interval_hs);

        // インジケータを枚数分追加する
        if (itemNum != 1) { // 1枚だけの場合はスキップ
            // For example, itemNum 3 and position 1 give plain, current, plain; itemNum 0 adds no
            // indicators at all.
            for (int i = 0; i < itemNum; i++) {

                View indicator;

                if (i == position) {
                    // フォーカスを当てるものは別の画像を使用する
                    indicator = inflater.inflate(R.layout.item_photo_slide_indicator_current, null);
                } else {
                    indicator = inflater.inflate(R.layout.item_photo_slide_indicator, null);
                }

                // A width of 0 combined with the 0.03 weight lets each dot's width come from its
                // weight share of the row.
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

                // 左右のマージンをつける
                params.setMargins(interval, 0, interval, 0);
                params.weight = 0.03f;

                indicators.addView(indicator, params);
            }
        }

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = mImageTop.getLinkUrl();
                int openType = mImageTop.getIs_url_open();
                // An is_url_open of 0 means the in-app web view; any other value opens an external
                // app.
                boolean isInnerBrowser = openType == 0 ? true : false;
                // A null or empty link makes the tap do nothing.
                if (url != null && !url.isEmpty()) {
                    if (isInnerBrowser) {
                        Crashlytics.log("PhotoSlideFragment : isInnerBrowser (" + url + ")");
                        ((MainActivity) mActivity).changeWebViewActivity(url);
                    } else {
                        // ブラウザを使う
                        Uri endUri = Uri.parse(url);
                        // ACTION_VIEW on the parsed link lets the system choose which app shows
                        // it.
                        Intent intent = new Intent(Intent.ACTION_VIEW, endUri);

                        Crashlytics.log("PhotoSlideFragment : isOuterBrowser (" + url + ")");                        
                        startActivity(intent);
                    }
                }

            }
        });

        return view;

    }
}
