/*
 * A single-button notice dialog. The constructor builds the window from ok_dialog and wires the
 * button, and chainable setters fill in the title, message and button label. Pressing the button
 * closes the dialog and then calls the listener stored by setButton, if there is one.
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

public class OkDialog extends Dialog {

    private TextView title;
    private TextView content;
    private TextView button;

    private OnClickListener positiveListener;

    public OkDialog(Context context) {
        super(context);

        // requestWindowFeature must come before setContentView, or Android throws. The default
        // title bar is dropped and the layout's own title view is used instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ok_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        title = (TextView) findViewById(R.id.title);
        content = (TextView) findViewById(R.id.content);
        button = (TextView) findViewById(R.id.button);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();

                if (positiveListener != null) {
                    positiveListener.onClick();
                }
            }
        });
    }

    public OkDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public OkDialog setTitleVisibility(boolean visible) {
        if (visible) {
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        return this;
    }

    public OkDialog setContent(String text) {
        content.setText(text);
        return this;
    }

    /**
     * A null listener is allowed; the button then just closes the dialog.
     */
    public OkDialog setButton(String text, OnClickListener listener) {
        button.setText(text);
        this.positiveListener = listener;

        return this;
    }

    public interface OnClickListener {
        void onClick();
    }
}
