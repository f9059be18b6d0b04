/*
 * Shows one coupon as a pager page, filling its views from the Coupon passed in the arguments and
 * handing navigation, coupon use and scrolling back to the parent TabCouponFragment. newInstance
 * stores the coupon, the item count and the page position in the arguments, and onCreateView reads
 * them back, so the fragment must be created through it. Every listener casts getParentFragment()
 * to TabCouponFragment, so this fragment only works as a child of that fragment. The open state of
 * the detail accordion lives in isDetailed, which the detail button, the layout listener and
 * closeDetail all share.
 */
package jp.co.melsalor.salonapps.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.common.ImageTransformer;
import jp.co.melsalor.salonapps.model.Coupon;

public class CouponItemFragment extends BaseFragment {
    private Activity mActivity;
    /**
     * Whether the detail panel is open; the layout listener reads it to pick the scroll direction.
     */
    private boolean isDetailed;
    private Coupon coupon;
    private View detailContents;
    /**
     * Zero-based page index, read from the arguments in onCreateView rather than onCreate.
     */
    private int position;

    /**
     * num is the total number of pages; onCreateView compares it with position to hide the arrow
     * at each end.
     */
    public static CouponItemFragment newInstance(Coupon coupon, int num, int position) {
        CouponItemFragment fragment = new CouponItemFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("coupon", coupon);
        bundle.putInt("item_num", num);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_coupon_item, null);
        int num = getArguments().getInt("item_num");
        position = getArguments().getInt("position");
        coupon = getArguments().getParcelable("coupon");

        // 移動パネル
        view.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TabCouponFragment) getParentFragment()).moveToPrevious();
            }
        });
        view.findViewById(R.id.next_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TabCouponFragment) getParentFragment()).moveToNext();
            }
        });
        // With num = 5, page 0 hides the back arrow and page 4 hides the next arrow; with num = 1,
        // page 0 hides both.
        if (position == 0) {
            view.findViewById(R.id.back_arrow).setVisibility(View.GONE);
        }
        if (position == num - 1) {
            view.findViewById(R.id.next_arrow).setVisibility(View.GONE);
        }

        // クーポンNAME
        TextView ename = (TextView) view.findViewById(R.id.title);
        ename.setText(coupon.getName());

        // クーポン条件情報
        TextView econdition = (TextView) view.findViewById(R.id.condition);
        econdition.setText(coupon.getDetails());

        // Mode 1 shows a percentage, mode 2 shows the original and offered prices, and mode 3
        // shows free text; any other value leaves all three special panels as the layout defines
        // them.
        if (1 == coupon.getTokuten_mode()) {
            view.findViewById(R.id.special_1).setVisibility(View.VISIBLE);
            TextView special1Text = (TextView) view.findViewById(R.id.special_1_text);
            special1Text.setText(getString(R.string.tab_coupon_special_1_2, coupon.getPercentage()));
        } else if (2 == coupon.getTokuten_mode()) {
            view.findViewById(R.id.special_2).setVisibility(View.VISIBLE);
            TextView special2_1Text = (TextView) view.findViewById(R.id.special_2_text_1);
            special2_1Text.setText(getString(R.string.tab_coupon_special_2_1, coupon.getOriginal_price()));
            TextView special2_2Text = (TextView) view.findViewById(R.id.special_2_text_2);
            special2_2Text.setText(getString(R.string.tab_coupon_special_2_2, coupon.getOpen_price()));

        } else if (3 == coupon.getTokuten_mode()) {
            view.findViewById(R.id.special_3).setVisibility(View.VISIBLE);
            TextView special3Text = (TextView) view.findViewById(R.id.special_3_text);
            special3Text.setText(coupon.getTokuten_free_word());
        }

        // 注意情報情報 : limit
        int limit_num = coupon.getLimit_num();
        // For example, a limit of 3 formats the count string with 3, while 0 or a negative value
        // shows the no-limit text instead.
        if (limit_num > 0) {
            TextView elimit2 = (TextView) view.findViewById(R.id.limitNum);
            elimit2.setText(getString(R.string.tab_coupon_limit_num, limit_num));
        } else {
            TextView elimit2 = (TextView) view.findViewById(R.id.limitNum);
            elimit2.setText(R.string.tab_coupon_non_limit_num);
        }

        if (coupon.getIs_due_date() == 1) {
            try {
                // Turns the stored "yyyy-MM-dd HH:mm:ss" string into "yyyy/MM/dd(E)", where E is
                // the short weekday name in the default locale.
                SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = fm.parse(coupon.getDue_date());
                SimpleDateFormat fm2 = new SimpleDateFormat("yyyy/MM/dd(E)");
                TextView elimit = (TextView) view.findViewById(R.id.limit);
                elimit.setText(fm2.format(date));
            } catch (ParseException e) {
                // If parsing fails, the stack trace is printed and the limit view keeps its layout
                // text.
                e.printStackTrace();
            }
        } else {
            TextView elabel = (TextView) view.findViewById(R.id.limitLabel);
            elabel.setText(R.string.tab_coupon_no_limit);
        }


        // クーポン詳細情報
        TextView detail = (TextView) view.findViewById(R.id.detail);
        detail.setText(coupon.getCondition());

        // クーポン画像情報
        ImageView couponImage = (ImageView) view.findViewById(R.id.image);
        // A null or empty image path hides the ImageView; otherwise the path is appended to the
        // server base address and loaded through Picasso with the ImageTransformer applied.
        if (coupon.getCoupon_image() != null && !coupon.getCoupon_image().isEmpty()) {
            ImageTransformer it = new ImageTransformer(mActivity, 0.9);
            Picasso.with(mActivity)
                    .load("http://salon.example/" + coupon.getCoupon_image())
                    .transform(it)
                    .into(couponImage);
        } else {
            couponImage.setVisibility(View.GONE);
        }

        // クーポン利用ボタン
        view.findViewById(R.id.couponUseButton).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Crashlytics.log("CouponItemFragment : couponUseButton");
                boolean consumed = false;
                // Only ACTION_DOWN uses the coupon and returns true; every other action returns
                // false, while the Crashlytics log runs for every touch event.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((TabCouponFragment) getParentFragment()).useCoupon(coupon);
                        consumed = true;
                        break;
                }
                return consumed;
            }
        });

        // 詳細情報アコーディオンボタン
        detailContents = view.findViewById(R.id.detailContents);
        view.findViewById(R.id.detailButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Crashlytics.log("CouponItemFragment : detailContents");
                if (isDetailed) {
                    // 閉じる
                    detailContents.setVisibility(View.GONE);
                    isDetailed = false;
                } else {
                    // 開く
                    detailContents.setVisibility(View.VISIBLE);
                    isDetailed = true;
                }
            }
        });
        // Fires on any layout change of the panel, including the change caused by the button
        // toggling it, so the parent scrolls down after opening and up after closing.
        detailContents.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (isDetailed) {
                    ((TabCouponFragment) getParentFragment()).scrollDown();
                } else {
                    ((TabCouponFragment) getParentFragment()).scrollUp();
                }
            }
        });
        return view;
    }

    /**
     * Lets the parent collapse the panel from outside; the null check covers calls made before
     * onCreateView has found the panel.
     */
    public void closeDetail() {
        isDetailed = false;
        if (detailContents != null) {
            detailContents.setVisibility(View.GONE);
        }
    }
}
