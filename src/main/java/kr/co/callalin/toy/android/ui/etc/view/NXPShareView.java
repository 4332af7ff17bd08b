/*
 * Finds the title, description, share list and close button by id in initView, and fills them from
 * the setters. The rows of the list come entirely from the adapter the caller supplies. Each
 * setter does nothing if its child is missing or initView hasn't run.
 */
package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * Share screen: a title, a description and the list of share target buttons the adapter builds.
 */
public class NXPShareView extends NXPLinearLayout {

    private TextView titleTextView;
    private TextView descriptionTextView;
    private ListView shareListView;
    private Button closeButton;

    public NXPShareView(Context context) {
        super(context);
    }

    public NXPShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.title);
        descriptionTextView = (TextView) findViewById(R.id.share_desc);
        shareListView = (ListView) findViewById(R.id.share_list);
        closeButton = (Button) findViewById(R.id.closeBtn);
    }

    public void setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public void setDescriptionText(String text) {
        if (descriptionTextView != null) {
            descriptionTextView.setText(text);
        }
    }

    /**
     * This view adds no item click handling to the list, so taps do only what the adapter's row
     * views handle.
     */
    public void setListAdapter(ListAdapter adapter) {
        if (shareListView != null) {
            shareListView.setAdapter(adapter);
        }
    }

    /**
     * Passing null clears the earlier close listener.
     */
    public void setOnCloseButtonClickListener(View.OnClickListener l) {
        if (closeButton != null) {
            closeButton.setOnClickListener(l);
        }
    }
}
