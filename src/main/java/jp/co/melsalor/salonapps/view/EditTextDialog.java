/*
 * A chainable dialog with a title, a message, a text field and two buttons that reports the typed
 * text back to the caller. The constructor inflates edit_text_dialog and wires both buttons. The
 * setters then configure the views and store the listeners, each returning the dialog so calls can
 * be chained before show(). Either button closes the dialog first and then passes the stored tag
 * and the field's current text to its listener.
 */
package jp.co.melsalor.salonapps.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.melsalor.salonapps.R;

public class EditTextDialog extends Dialog {

    private TextView title;
    private TextView content;
    private EditText mEditText;
    private TextView positive;
    private TextView negative;

    private Object mTag;

    private OnClickListener positiveListener;
    private OnClickListener negativeListener;

    public EditTextDialog(Context context) {
        super(context);

        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView. The transparent window background means only the layout's own views
        // are drawn.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_text_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        title = (TextView) findViewById(R.id.title);
        content = (TextView) findViewById(R.id.content);
        mEditText = (EditText) findViewById(R.id.editText);
        positive = (TextView) findViewById(R.id.positive);
        negative = (TextView) findViewById(R.id.negative);

        // The text is read after dismiss(). Dismissing hides the window but leaves the EditText
        // content in place, so the listener still receives what was typed. With no listener set,
        // the button only closes the dialog.
        positive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();

                if (positiveListener != null) {
                    String text = mEditText.getText().toString();
                    positiveListener.onClick(mTag, text);
                }
            }
        });

        // The negative listener also receives the tag and the field's current text, not an empty
        // string.
        negative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();

                if (negativeListener != null) {
                    String text = mEditText.getText().toString();
                    negativeListener.onClick(mTag, text);
                }
            }
        });
    }

    /**
     * The tag is stored as given and handed back unchanged in both listener calls, so a shared
     * listener can tell which dialog is answering. It stays null if never set.
     */
    public EditTextDialog setTag(Object tag) {
        mTag = tag;
        return this;
    }

    public EditTextDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public EditTextDialog setTitleVisibility(boolean visible) {
        if (visible) {
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        return this;
    }

    public EditTextDialog setContent(String text) {
        content.setText(text);
        return this;
    }

    public EditTextDialog setContentVisibility(boolean visible) {
        if (visible) {
            content.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.GONE);
        }

        return this;
    }

    /**
     * A null or empty value is ignored, leaving whatever text the field already holds rather than
     * clearing it.
     */
    public EditTextDialog setDefaultValueForEditText(String text) {
        if (text != null && !text.isEmpty())
            mEditText.setText(text);

        return this;
    }

    public EditTextDialog setInputType(int inputType) {
        mEditText.setInputType(inputType);
        return this;
    }

    public EditTextDialog setFilter(InputFilter[] filters) {
        mEditText.setFilters(filters);
        return this;
    }

    public EditTextDialog setHint(String text) {
        mEditText.setHint(text);
        return this;
    }

    public EditTextDialog setPositiveButton(String text, OnClickListener listener) {
        positive.setText(text);
        positiveListener = listener;
        return this;
    }

    public EditTextDialog setNegativeButton(String text, OnClickListener listener) {
        negative.setText(text);
        negativeListener = listener;
        return this;
    }

    /**
     * o is the object given to setTag, or null if none was set. text is the field's content at the
     * moment of the click.
     */
    public interface OnClickListener {
        void onClick(Object o, String text);
    }
}
