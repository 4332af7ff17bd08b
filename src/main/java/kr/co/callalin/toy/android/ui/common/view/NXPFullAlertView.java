/*
 * Implements a full-screen style alert view with a title, a message, positive and negative buttons
 * and an extra close button. Every child view is looked up in initView and null-checked before
 * use, so layouts lacking some of these ids still work. A single click listener dispatches by id
 * to three callbacks stored in fields. Header, footer, scroll and max-height requests are ignored.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NXPAlertViewBase;

public class NXPFullAlertView extends NXPAlertViewBase {

	private Button positiveButton;
	private Button negativeButton;
	
	private TextView titleTextView;
	private TextView contentsTextView;

	private View.OnClickListener closeButtonClickListener;
	private View.OnClickListener positiveButtonClickListener;
	private View.OnClickListener negativeButtonClickListener;

	public NXPFullAlertView(Context context) {
		super(context);
	}

	public NXPFullAlertView(Context context,@Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public NXPFullAlertView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void initView() {
		titleTextView = (TextView)findViewById(R.id.title);
		contentsTextView = (TextView)findViewById(R.id.fullAlertViewContentsTextView);
		
		positiveButton = (Button)findViewById(R.id.fullAlertViewPositiveButton);
		if(positiveButton != null) positiveButton.setOnClickListener(onSwallowClickListener);

		negativeButton = (Button)findViewById(R.id.fullAlertViewNegativeButton);
		if(negativeButton != null) negativeButton.setOnClickListener(onSwallowClickListener);

		// The close button is found as a plain View, so any clickable view type with this id
		// works.
		View closeButton = findViewById(R.id.closeBtn);
		if(closeButton != null) closeButton.setOnClickListener(onSwallowClickListener);
	}

	@Override
	public void setScrollable(boolean b) {

	}

	@Override
	public void setTitle(String title) {
		if(titleTextView != null) titleTextView.setText(title);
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
	public void setMessageMaxHeight(int h) {
	}

	/**
	 * Unlike the other alert views, the text is applied even when null or empty, and the button is
	 * always made visible.
	 */
	@Override
	public void setNegativeButtonText(String text) {
		if(negativeButton != null) {
			negativeButton.setText(text);
			negativeButton.setVisibility(VISIBLE);
		}
	}

	@Override
	public void setNegativeButtonClickListener(View.OnClickListener listener) {
		this.negativeButtonClickListener = listener;
	}
	@Override
	public void setPositiveButtonText(String text) {
		if(positiveButton != null) {
			positiveButton.setText(text);
			positiveButton.setVisibility(VISIBLE);
		}
	}

	@Override
	public void setPositiveButtonClickListener(View.OnClickListener listener) {
		this.positiveButtonClickListener = listener;
	}

	/**
	 * Not part of the setters the dialog calls, so a close callback must be set directly on this
	 * view.
	 */
	public void setOnCloseButtonClickListener(View.OnClickListener listener) {
		this.closeButtonClickListener = listener;
	}


	/**
	 * Routes clicks from the close, negative and positive views by id; a null callback makes that
	 * click a no-op.
	 */
	private NXClickListener onSwallowClickListener = new NXClickListener() {
		@Override
		protected void onSwallowClick(View v) {
			int id = v.getId();
			if(id == R.id.closeBtn) {
				if(closeButtonClickListener != null) closeButtonClickListener.onClick(v);
			} else if (id == R.id.fullAlertViewNegativeButton) {
				if(negativeButtonClickListener != null) negativeButtonClickListener.onClick(v);
			} else if (id == R.id.fullAlertViewPositiveButton) {
				if(positiveButtonClickListener != null) positiveButtonClickListener.onClick(v);
			}
		}
	};
}
