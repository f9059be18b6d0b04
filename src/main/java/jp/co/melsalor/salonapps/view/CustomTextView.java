package jp.co.melsalor.salonapps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView used by layouts under its own name (e.g. the "more" link on Home).
 */
public class CustomTextView extends TextView {

    /**
     * Only the attribute constructor exists, so this view is created by XML inflation.
     */
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
