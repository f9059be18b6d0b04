/*
 * Lists every rank with its name and content under a general description, using values
 * MembersFragment passes through newInstance. Both values travel in the arguments bundle,
 * onCreateView reads them back, and a fresh row layout is inflated for each RankContent.
 */
package jp.co.melsalor.salonapps.fragment;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.melsalor.salonapps.R;
import jp.co.melsalor.salonapps.activity.FunctionActivity;
import jp.co.melsalor.salonapps.model.RankContent;

public class MembersRankFragment extends BaseFragment {

    /**
     * putParcelableArrayList requires RankContent to be Parcelable; a null description or list is
     * stored as is and handled in onCreateView.
     */
    public static MembersRankFragment newInstance(String description, ArrayList<RankContent> rankContents) {
        MembersRankFragment fragment = new MembersRankFragment();
        Bundle args = new Bundle();
        args.putString("description", description);
        args.putParcelableArrayList("rank_content", rankContents);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_members_rank, container, false);

        String description = this.getArguments().getString("description");
        ArrayList<RankContent> rankContents = this.getArguments().getParcelableArrayList("rank_content");

        TextView text = (TextView)view.findViewById(R.id.description);
        text.setText(description);

        LinearLayout contentsBase = (LinearLayout)view.findViewById(R.id.contentsBase);
        if (rankContents != null) {
            for (RankContent rankContent : rankContents) {
                // Inflated without a parent, so each row is attached by hand through addView
                // below; a row holds the name, the content and a divider.
                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.row_rank_content, null, false);
                TextView name = (TextView) layout.findViewById(R.id.name);
                name.setText(rankContent.getRank_name());

                TextView content = (TextView) layout.findViewById(R.id.content);
                content.setText(rankContent.getContent());

                // Hides the divider on the row whose indexOf equals size - 1, so no line trails
                // the list; with three ranks, only the third row loses it.
                if (rankContents.indexOf(rankContent) == rankContents.size() - 1) {
                    View divider = layout.findViewById(R.id.divider);
                    divider.setVisibility(View.GONE);
                }
                contentsBase.addView(layout);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((FunctionActivity) getActivity()).setToolBarTitleJa(R.string.fragment_members_rank_title);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Re-enables nested scrolling and removes any touch listener on the activity's shared
        // scroll view, the same reset MembersFragment does in its own onPause.
        NestedScrollView nestedScrollView = ((FunctionActivity) getActivity()).getNestedScrollView();
        nestedScrollView.setNestedScrollingEnabled(true);
        nestedScrollView.setOnTouchListener(null);
    }
}
