/*
 * Titled list panel that hides the back button, finds the list, title and close button by id, and
 * forwards close-button clicks to a listener supplied later. The title and adapter are pushed in
 * through setters. Each setter skips the call when its target view was not found in the layout.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPSimpleListView extends NXPLinearLayout {
    private ListView listView;
    private TextView titleTextView;
    private View closeButton;
    private View.OnClickListener closeButtonClickListener;

    public NXPSimpleListView(Context context) {
        super(context);
    }

    public NXPSimpleListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSimpleListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        View backButton = findViewById(R.id.backBtn);
        if (backButton != null) {
            // INVISIBLE rather than GONE keeps the back button's space in the layout while hiding
            // it.
            backButton.setVisibility(View.INVISIBLE);
        }
        listView = (ListView)findViewById(R.id.simple_list_view);
        titleTextView = (TextView)findViewById(R.id.title);
        closeButton = findViewById(R.id.closeBtn);

        if (closeButton != null) {
            // The listener field is read at click time, so setOnCloseButtonClickListener can be
            // called before or after initView runs.
            closeButton.setOnClickListener(new NXClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    if (closeButtonClickListener != null) {
                        closeButtonClickListener.onClick(v);
                    }
                }
            });
        }
    }

    public void setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public void setListAdapter(ListAdapter listAdapter) {
        // A null adapter is only logged; the list keeps whatever adapter it already had.
        if (listAdapter == null) {
            ToyLog.d("BasePlatView Adapter is null");
        } else {
            if (listView != null) {
                listView.setAdapter(listAdapter);
            }
        }
    }

    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        this.closeButtonClickListener = listener;
    }
}
