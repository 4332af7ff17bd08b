/*
 * Implements a basic alert view with a title, a message and two buttons. initView caches the child
 * views and routes both buttons through one click listener, which dispatches by view id to the
 * positive or negative callback held in fields. The title row and its separator line are hidden
 * together when the title is empty. Header, footer, scroll and max-height requests are accepted
 * and ignored.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NXPAlertViewBase;

public class NXPAlertView extends NXPAlertViewBase {

	private TextView titleTextView, contentsTextView;
	private Button positiveButton, negativeButton;
	private View headerSeperatorView;
	private View.OnClickListener positiveBtnClickListener;
	private View.OnClickListener negativeBtnClickListener;

	public NXPAlertView(Context context) {
		super(context);
	}

	public NXPAlertView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NXPAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void initView() {
		titleTextView = (TextView)findViewById(R.id.alert_dialog_title);
		contentsTextView = (TextView)findViewById(R.id.alert_text_contents);
		headerSeperatorView = findViewById(R.id.alert_header_line);

		// Unlike the text views, the buttons are dereferenced without a null check, so the layout
		// must contain both button ids.
		positiveButton = (Button)findViewById(R.id.alert_btn_positive);
		positiveButton.setOnClickListener(onSwallowClickListener);
		negativeButton = (Button)findViewById(R.id.alert_btn_negative);
		negativeButton.setOnClickListener(onSwallowClickListener);
	}
	/**
	 * Keeps the title and its separator line in step: both are VISIBLE for true and GONE for
	 * false, which removes their space.
	 */
	private void adjustHeaderView(boolean b) {
		int visible = b? View.VISIBLE : View.GONE;
		if(titleTextView != null) titleTextView.setVisibility(visible);
		if(headerSeperatorView != null) headerSeperatorView.setVisibility(visible);
	}
	// override method
	@Override
	public void setScrollable(boolean b) {

	}

	@Override
	public void setTitle(String title) {
		if(titleTextView == null) {
			ToyLog.d("titleTextview is null");
			return;
		}
		titleTextView.setText(title);
		// For example, a null title sets empty text and collapses the whole header row.
		adjustHeaderView(NXStringUtil.isNotNull(title));
	}

	@Override
	public void setHeader(String text) {

	}

	@Override
	public void setMessage(String message) {
		if(contentsTextView != null) contentsTextView.setText(message);
	}

	@Override
	public void setFooter(String text) {

	}

	@Override
	public void setMessageMaxHeight(int height) {

	}

	@Override
	public void setNegativeButtonText(String text) {
		if(negativeButton == null) {
			ToyLog.d("negativeButton is null");
			return;
		}
		// Text that NXStringUtil.isNotNull rejects leaves the button's visibility as the layout
		// defined it; the button is only ever made visible here, never hidden.
		if(NXStringUtil.isNotNull(text)) {
			negativeButton.setText(text);
			negativeButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setNegativeButtonClickListener(View.OnClickListener clickListener) {
		this.negativeBtnClickListener = clickListener;
	}

	@Override
	public void setPositiveButtonText(String text) {
		if(positiveButton == null) {
			ToyLog.d("positiveButton is null");
			return;
		}
		// Rejected text keeps the button's existing label.
		if(NXStringUtil.isNotNull(text)) positiveButton.setText(text);
	}

	@Override
	public void setPositiveButtonClickListener(View.OnClickListener clickListener) {
		this.positiveBtnClickListener = clickListener;
	}

	/**
	 * Shared by both buttons; the id check picks the callback, and a missing callback makes the
	 * click do nothing.
	 */
	private NXClickListener onSwallowClickListener = new NXClickListener() {
		@Override
		protected void onSwallowClick(View v) {
			int id = v.getId();

			if(id == R.id.alert_btn_positive) {
				if(positiveBtnClickListener != null) positiveBtnClickListener.onClick(v);
			} else if(id == R.id.alert_btn_negative) {
				if(negativeBtnClickListener != null) negativeBtnClickListener.onClick(v);
			}
		}
	};
}
