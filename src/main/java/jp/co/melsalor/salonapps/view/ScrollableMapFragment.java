package jp.co.melsalor.salonapps.view;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment inside a scroll view: while the map is touched, the parent scroll view does not
 * take the gesture, so dragging moves the map instead of the page.
 */
public class ScrollableMapFragment extends SupportMapFragment {

    private NestedScrollView mParentScrollView;

    /**
     * Must be set before the map is first touched. The touch listener uses it with no null check.
     */
    public void setParentScrollView(NestedScrollView parentScrollView) {
        mParentScrollView = parentScrollView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The parent clears this flag itself when the gesture ends.
                mParentScrollView.requestDisallowInterceptTouchEvent(true);
                // Returning false lets the map still handle the same event for panning and
                // zooming.
                return false;
            }
        });
        return view;
    }
}
