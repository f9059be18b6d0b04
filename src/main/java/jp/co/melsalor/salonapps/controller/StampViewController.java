/*
 * Lays out a stamp card as rows of four inflated stamp cells inside the given LinearLayout, and
 * turns taps on unpressed cells into listener callbacks. updateView must run before any touch,
 * because it stores the stamp list and the pressed count that onTouch reads. Each cell's tag is
 * its list index, which onTouch parses back to find its stamp. Cells with a non-empty date_set
 * show the pressed mark and the date as MM/dd, others show their 1-based number, and the first and
 * last columns get corner backgrounds.
 */
package jp.co.melsalor.salonapps.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.model.Stamp;

public class StampViewController implements View.OnTouchListener {
    private Context mContext;
    private LayoutInflater mInflater;
    private LinearLayout mLinearLayout;
    private List<Stamp> mStampList;
    /**
     * correctedNum counts stamps that have a date_set and is recounted from zero by each
     * updateView; stampNum is the card size passed in, used for the bottom corners and the last
     * partial row instead of the list size.
     */
    private int correctedNum, stampNum;
    private OnItemClickListener mListener;

    public StampViewController(Context context, LinearLayout linearLayout) {
        this.mContext = context;
        this.mLinearLayout = linearLayout;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if ((mListener != null) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
            int position = Integer.parseInt(view.getTag().toString());

            // The tag is the index set in updateView, so it maps straight into mStampList;
            // selectedNum ranks the tapped cell among unpressed ones when pressed stamps come
            // first, e.g. 3 pressed and a tap at position 5 (the sixth cell) gives 5 + 1 - 3 = 3.
            int selectedNum = position + 1 - correctedNum;

            Stamp stamp = mStampList.get(position);

            // A pressed stamp consumes the touch by returning true and fires no callback; an
            // unpressed one fires the callback on ACTION_DOWN and still returns false, so the view
            // keeps its normal touch handling.
            if(stamp.getDate_set() != null && !stamp.getDate_set().isEmpty()) {
                return true;
            }
            else {
                mListener.onItemClick(correctedNum, position, selectedNum);
            }
        }
        return false;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener { //スタンプクリック時のイベント
        public void onItemClick(int date_num, int position, int selectedNum);
    }

    public void updateView(List<Stamp> stampList, int stampNum) {
        this.mStampList = stampList;
        this.stampNum = stampNum;
        mLinearLayout.removeAllViews();

        LinearLayout linearLayoutRow = null;

        correctedNum = 0;

        int height = mContext.getResources().getDimensionPixelSize(R.dimen.interval_xs);

        for(int i = 0; i < mStampList.size(); i++) {
            // 4個につき一行
            if (i % 4 == 0) {
                linearLayoutRow = new LinearLayout(mContext);
                LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsRow.setMargins(0, 0, 0, height);
                linearLayoutRow.setLayoutParams(paramsRow);
                linearLayoutRow.setWeightSum(1);
            }
            else if (i % 4 == 3) {
                // The row is attached when its fourth cell is about to be added; that cell is
                // added to the same row object right after, so it still shows, and rows with fewer
                // than four cells are attached after the loop.
                mLinearLayout.addView(linearLayoutRow);
            }

            Stamp stamp = mStampList.get(i);

            View stampView = mInflater.inflate(R.layout.item_stamp, null, false);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Four cells at weight 0.25 fill the row's weightSum of 1; every column but the last
            // gets a right margin of interval_xs, matching the row's bottom margin.
            params.weight = 0.25f;
            if(i % 4 != 3) {
                params.setMargins(0,0,height,0);
            }
            stampView.setLayoutParams(params);

            stampView.setTag(i);

            stampView.setOnTouchListener(this);

            ImageView stampCoupon = (ImageView) stampView.findViewById(R.id.stampCoupon);
            ImageView stampPressed = (ImageView) stampView.findViewById(R.id.stampPressed);
            TextView stampDate = (TextView) stampView.findViewById(R.id.stampDate);
            TextView stampNumber = (TextView) stampView.findViewById(R.id.stampNumber);

            String date = stamp.getDate_set();
            boolean isCoupon = stamp.getIsCoupon() == 1;

            if(isCoupon) {
                stampCoupon.setVisibility(View.VISIBLE);
            }
            else {
                stampCoupon.setVisibility(View.GONE);
            }
            if (date != null && !date.isEmpty()) {
                stampPressed.setVisibility(View.VISIBLE);
                stampDate.setVisibility(View.VISIBLE);
                stampNumber.setVisibility(View.GONE);

                try {
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
                    SimpleDateFormat onlyMonthAndDay = new SimpleDateFormat("MM/dd", Locale.JAPAN);
                    // Reduces the stored date-time to month and day; if parsing fails the trace is
                    // printed and the date text keeps what the layout had, while the stamp still
                    // counts as pressed below.
                    stampDate.setText(onlyMonthAndDay.format(fmt.parse(date)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                correctedNum++;

            }
            else {
                stampPressed.setVisibility(View.GONE);
                stampDate.setVisibility(View.GONE);
                stampNumber.setVisibility(View.VISIBLE);
                stampNumber.setText(i+1 + "");
            }

            stampView.setBackgroundResource(R.color.white);

            // Cells 0 and 3 get the top corners; a first-column cell with index at least stampNum
            // - 4, and a last-column cell at stampNum - 1, get the bottom corners, so with
            // stampNum 12 cell 8 gets left_bottom, cell 11 gets right_bottom, and the rest stay
            // white.
            if (i % 4 == 0) {
                if (i == 0) {
                    stampView.setBackgroundResource(R.drawable.stamp_item_left_top);
                } else {
                    if(stampNum - 4 <= i) {
                        stampView.setBackgroundResource(R.drawable.stamp_item_left_bottom);
                    }
                }
            } else if (i % 4 == 3) {
                if (i == 3) {
                    stampView.setBackgroundResource(R.drawable.stamp_item_right_top);
                } else {
                    if (i == stampNum - 1) {
                        stampView.setBackgroundResource(R.drawable.stamp_item_right_bottom);
                    }
                }
            }

            linearLayoutRow.addView(stampView);
        }
        // 4個に満たない最後の行をmLinearLayoutに追加
        if(stampNum % 4 != 0) {
            mLinearLayout.addView(linearLayoutRow);
        }
    }
}
