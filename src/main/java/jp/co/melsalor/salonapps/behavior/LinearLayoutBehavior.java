package jp.co.melsalor.salonapps.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Behavior of the bottom tab bar (set with app:layout_behavior): the bar slides down out of view
 * while the content scrolls down and back while it scrolls up.
 */
public class LinearLayoutBehavior extends CoordinatorLayout.Behavior<LinearLayout> {

    public LinearLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, LinearLayout child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // Only vertical nested scrolls are followed, so horizontal paging never moves the bar.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    /**
     * target may be null (resetBarPosition passes a large negative dyConsumed to show the bar).
     */
    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, LinearLayout child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // A positive dyConsumed (content scrolled down) pushes the bar down; a negative one pulls
        // it back up.
        float translationY = child.getTranslationY() + dyConsumed;
        // Clamped to [0, height]: 0 shows the whole bar and height hides it. For example, with
        // height 150, translation 140 and dy 30, the result is 150, not 170.
        child.setTranslationY(Math.max(0, Math.min(child.getHeight(), translationY)));
    }
}
