/*
 * Shows a caller-supplied list in a dialog and reports which row was picked. The constructor
 * inflates spinner_dialog and hooks the list's item clicks. setListView installs the adapter and
 * setOnClickListener stores the callback. Tapping a row closes the dialog, then passes the tag
 * from setTag and the row position to the callback.
 */
package jp.co.melsalor.salonapps.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.melsalor.salonapps.R;

public class SpinnerDialog extends Dialog {

    private TextView title;
    private TextView content;
    private ListView mListView;

    private OnClickListener mListener;
    private Object mTag;

    public SpinnerDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.spinner_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        title = (TextView) findViewById(R.id.title);
        content = (TextView) findViewById(R.id.content);
        mListView = (ListView) findViewById(R.id.listView);

        // position is the zero-based adapter index of the tapped row, so the callback can look up
        // the choice in the same data that backs the adapter given to setListView.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();

                if (mListener != null) {
                    mListener.onClick(mTag, position);
                }
            }
        });
    }

    public SpinnerDialog setTag(Object tag) {
        mTag = tag;
        return this;
    }

    public SpinnerDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    /**
     * GONE, unlike INVISIBLE, removes the title from the layout so it takes up no space.
     */
    public SpinnerDialog setTitleVisibility(boolean visible) {
        if (visible) {
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        return this;
    }

    public SpinnerDialog setContent(String text) {
        content.setText(text);
        return this;
    }

    public SpinnerDialog setContentVisibility(boolean visible) {
        if (visible) {
            content.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.GONE);
        }

        return this;
    }

    public SpinnerDialog setListView(BaseAdapter adapter) {
        mListView.setAdapter(adapter);
        return this;
    }

    public SpinnerDialog setOnClickListener(OnClickListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * o is the tag from setTag, or null if it was never set. pos is the zero-based row index.
     */
    public interface OnClickListener {
        void onClick(Object o, int pos);
    }
}
