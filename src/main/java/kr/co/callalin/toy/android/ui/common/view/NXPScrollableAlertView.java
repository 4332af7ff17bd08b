/*
 * Implements the scrollable alert view used by the scrollable dialog: title, header, message and
 * footer text inside a scroll view, plus two buttons. initView caches the children and routes both
 * buttons through one id-dispatching listener. setScrollable toggles scrolling on the
 * NPScrollView, and setMessageMaxHeight caps the message area once its laid-out height is known.
 * The title and its separator line are shown or hidden together.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXGraphicUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NPScrollView;
import kr.co.callalin.toy.android.ui.common.NXPAlertViewBase;

public class NXPScrollableAlertView extends NXPAlertViewBase {

	private TextView titleTextView, headerTextView, contentsTextView, footerTextView;
	private Button positiveButton, negativeButton;
	private View headerSeperatorView;
	private NPScrollView scrollView;
	private LinearLayout messageContentsLayout;
	private View.OnClickListener positiveBtnClickListener;
	private View.OnClickListener negativeBtnClickListener;

	public NXPScrollableAlertView(Context context) {
		super(context);
	}

	public NXPScrollableAlertView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NXPScrollableAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void initView() {
		titleTextView = (TextView)findViewById(R.id.alert_dialog_title);
		messageContentsLayout = (LinearLayout)findViewById(R.id.alert_message_contnets);
		scrollView = (NPScrollView)findViewById(R.id.alert_scroll_view);
		headerTextView = (TextView)findViewById(R.id.alert_text_header);
		contentsTextView = (TextView)findViewById(R.id.alert_text_contents);
		footerTextView = (TextView)findViewById(R.id.alert_text_footer);
		headerSeperatorView = findViewById(R.id.alert_header_line);

		// The buttons are used without null checks, so the layout must contain both ids.
		positiveButton = (Button)findViewById(R.id.alert_btn_positive);
		positiveButton.setOnClickListener(onSwallowClickListener);
		negativeButton = (Button)findViewById(R.id.alert_btn_negative);
		negativeButton.setOnClickListener(onSwallowClickListener);
	}
	private void adjustHeaderView(boolean b) {
		int visible = b? View.VISIBLE : View.GONE;
		if(titleTextView != null) titleTextView.setVisibility(visible);
		if(headerSeperatorView != null) headerSeperatorView.setVisibility(visible);
	}
	// override method
	@Override
	public void setScrollable(boolean b) {
		if(scrollView == null) {
			ToyLog.d("scrollView is null");
			return;
		}
		// Only switches scrolling on or off; the area's size is governed separately by
		// setMessageMaxHeight.
		scrollView.setScrollEnabled(b);
	}

	@Override
	public void setTitle(String title) {
		if(titleTextView == null) {
			ToyLog.d("titleTextview is null");
			return;
		}
		titleTextView.setText(title);
		// An empty or null title collapses both the title and its separator line.
		adjustHeaderView(NXStringUtil.isNotNull(title));
	}

	@Override
	public void setHeader(String text) {
		if(headerTextView != null) headerTextView.setText(text);
	}

	@Override
	public void setMessage(String message) {
		if(contentsTextView != null) contentsTextView.setText(message);
	}

	@Override
	public void setFooter(String text) {
		if(footerTextView != null) footerTextView.setText(text);
	}

	@Override
	public void setMessageMaxHeight(int height) {
		// Without either view there is nothing to measure or cap, so the request is dropped.
		if(messageContentsLayout == null || contentsTextView == null) {
			return;
		}

		//기준 높이 dp로 넣음 그리고 그 이상 높이는 너무 길어서 해야하기에 픽셀값으로 치환
		final int heightToPix = NXGraphicUtil.dipToPix(getContext(), height);
		// The text wraps at the width the dialog lays it out with, so its height is read after that
		// layout.
		contentsTextView.post(new Runnable() {
			@Override
			public void run() {
				// For example, 200 dp on a density-2 screen gives 400 px; a 650 px message fixes
				// the container at full width by 400 px so the rest scrolls, while a 300 px
				// message leaves the layout untouched. A later call never restores an earlier
				// fixed height.
				if(contentsTextView.getHeight() > heightToPix) {
					//사이즈조절이 필요할시 지정해준다.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightToPix);
					messageContentsLayout.setLayoutParams(params);
				}
			}
		});
	}

	@Override
	public void setNegativeButtonText(String text) {
		if(negativeButton == null) {
			ToyLog.d("negativeButton is null");
			return;
		}
		// Rejected text leaves the button's visibility as the layout defined it.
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
		if(NXStringUtil.isNotNull(text)) positiveButton.setText(text);
	}

	@Override
	public void setPositiveButtonClickListener(View.OnClickListener clickListener) {
		this.positiveBtnClickListener = clickListener;
	}

	/**
	 * One listener for both buttons; the view id selects the callback, and null callbacks are
	 * skipped.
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
