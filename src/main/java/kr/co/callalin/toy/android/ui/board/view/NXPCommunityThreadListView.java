/*
 * Builds its whole layout in code when initView runs: a padded 16sp title above a ListView that
 * fills the remaining height. Threads are bound through an ArrayAdapter on the platform two-line
 * row, and a tapped row's thread is passed to the listener if one is set. setTitle and setThreads
 * check their fields for null, so they do nothing until initView has run. The listener field is
 * read at tap time, so it can be set before or after the rows.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import java.util.List;

import kr.co.callalin.mdev.android.util.NXGraphicUtil;
import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;

/**
 * The user's threads on the community home: a title over a list with one row a thread (its title
 * and summary). A tapped row goes to the thread listener.
 */
public class NXPCommunityThreadListView extends NXPLinearLayout implements NXPCommunityContentView {

    private TextView titleTextView;
    /**
     * Created in initView; until then setThreads quietly ignores its input.
     */
    private ArrayAdapter<NXToyCommunityThread> adapter;
    /**
     * May stay null, in which case row taps are dropped.
     */
    private NXPCommunityThreadListener threadListener;

    public NXPCommunityThreadListView(Context context) {
        super(context);
    }

    public NXPCommunityThreadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityThreadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        setOrientation(LinearLayout.VERTICAL);
        // 8 dp turned into pixels for the screen density, then used on all four sides of the
        // title.
        int padding = NXGraphicUtil.dipToPix(getContext(), 8);

        titleTextView = new TextView(getContext());
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleTextView.setPadding(padding, padding, padding, padding);
        addView(titleTextView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Passing text1 lets the base getView fill that TextView with the item's toString; the
        // override then writes the title over it and the summary into text2.
        adapter = new ArrayAdapter<NXToyCommunityThread>(getContext(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base call reuses convertView when one is given, so scrolled-out rows are
                // recycled instead of built again.
                View row = super.getView(position, convertView, parent);
                NXToyCommunityThread thread = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(thread.title);
                ((TextView) row.findViewById(android.R.id.text2)).setText(thread.summary);
                return row;
            }
        };

        ListView listView = new ListView(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (threadListener != null) {
                    // position indexes the adapter directly, because the list has no header rows
                    // that would shift it.
                    threadListener.onClickThread(adapter.getItem(position));
                }
            }
        });
        // A height of 0 with weight 1 gives the list all the height left under the title.
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setThreadListener(NXPCommunityThreadListener threadListener) {
        this.threadListener = threadListener;
    }

    public void setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    /**
     * Replaces the rows; null shows an empty list.
     */
    public void setThreads(List<NXToyCommunityThread> threads) {
        if (adapter != null) {
            // Clearing first makes each call a full replacement rather than an append.
            adapter.clear();
            if (threads != null) {
                adapter.addAll(threads);
            }
        }
    }

    @Override
    public void setScreenOrientation(int orientation) {
        // A list lays out the same way in both orientations.
    }
}
