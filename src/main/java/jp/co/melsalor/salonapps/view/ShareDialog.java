/*
 * A dialog with a title, an editable text field and two buttons, built from a layout the caller
 * chooses. The caller seeds the field with setShareText and reads the edited result back with
 * getShareText. Because the button listeners take no arguments, the text must be fetched from the
 * dialog itself. Each button closes the dialog before calling its listener.
 */
package jp.co.melsalor.salonapps.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.melsalor.salonapps.R;

public class ShareDialog extends Dialog {

    private TextView title;
    private EditText editText;
    private TextView positive;
    private TextView negative;

    private OnClickListener positiveListener;
    private OnClickListener negativeListener;

    /**
     * layoutId must contain views with the ids title, editText, positive and negative. If positive
     * or negative is missing, findViewById returns null and attaching its click listener throws
     * NullPointerException.
     */
    public ShareDialog(Context context, int layoutId) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        title = (TextView) findViewById(R.id.title);
        editText = (EditText) findViewById(R.id.editText);
        positive = (TextView) findViewById(R.id.positive);
        negative = (TextView) findViewById(R.id.negative);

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

    public ShareDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public ShareDialog setShareText(String text) {
        editText.setText(text);
        return this;
    }

    public String getShareText() {
        return editText.getText().toString();
    }

    /**
     * A null label keeps the text defined in the layout while the listener is still replaced, so a
     * caller can attach behaviour without renaming the button.
     */
    public ShareDialog setPositiveButton(String text, OnClickListener listener) {
        if (text != null)
            positive.setText(text);

        positiveListener = listener;

        return this;
    }

    public ShareDialog setNegativeButton(String text, OnClickListener listener) {
        if (text != null)
            negative.setText(text);

        negativeListener = listener;

        return this;
    }

    public interface OnClickListener {
        void onClick();
    }
}
