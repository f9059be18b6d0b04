/*
 * A two-button confirmation dialog built from yes_no_dialog. The constructor wires the positive
 * and negative buttons, and chainable setters supply the title, message, labels and listeners
 * before show(). Each button dismisses the dialog and then calls its own listener. The listeners
 * receive no arguments, so the caller learns the answer from which one runs.
 */
package jp.co.melsalor.salonapps.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jp.co.melsalor.salonapps.R;

public class YesNoDialog extends Dialog {

    private TextView title;
    private TextView content;
    private TextView positive;
    private TextView negative;

    private OnClickListener positiveListener;
    private OnClickListener negativeListener;

    public YesNoDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.yes_no_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        title = (TextView) findViewById(R.id.title);
        content = (TextView) findViewById(R.id.content);
        positive = (TextView) findViewById(R.id.positive);
        negative = (TextView) findViewById(R.id.negative);

        // dismiss() is called before the listener. If no listener is set, closing the dialog is
        // the button's only effect.
        positive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();

                if (positiveListener != null) {
                    positiveListener.onClick();
                }
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();

                if (negativeListener != null) {
                    negativeListener.onClick();
                }
            }
        });
    }

    public YesNoDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    /**
     * Hiding with GONE rather than INVISIBLE means the title takes up no room in the layout.
     */
    public YesNoDialog setTitleVisibility(boolean visible) {
        if (visible) {
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        return this;
    }

    public YesNoDialog setContent(String text) {
        content.setText(text);
        return this;
    }

    /**
     * The label and listener are replaced together. Passing null as the listener leaves the button
     * working as a plain close.
     */
    public YesNoDialog setPositiveButton(String text, OnClickListener listener) {
        positive.setText(text);
        positiveListener = listener;
        return this;
    }

    public YesNoDialog setNegativeButton(String text, OnClickListener listener) {
        negative.setText(text);
        negativeListener = listener;
        return this;
    }

    public interface OnClickListener {
        void onClick();
    }
}
