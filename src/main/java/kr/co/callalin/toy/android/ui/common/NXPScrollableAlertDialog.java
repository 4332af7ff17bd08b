/*
 * Builds and shows an alert dialog whose content is an inflated scrollable alert view. Builder
 * collects options in DialogParams, and create() pushes them into the dialog and its view. The
 * dialog wraps the view's button clicks so that the caller's listener runs first and the dialog is
 * dismissed afterwards. Button and cancel listeners live in dialog fields that are read only when
 * the event fires, so they can be replaced at any time before that.
 */
package kr.co.callalin.toy.android.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.common.view.NXPScrollableAlertView;

public class NXPScrollableAlertDialog extends AlertDialog {
	
	/**
	 * Built in the constructor, so the text setters below can be called before show(); they skip
	 * silently only if a subclass's createAlertView returns null.
	 */
	protected NXPAlertViewBase alertView;
	protected View.OnClickListener positiveBtnClickListener;
	protected View.OnClickListener negativeBtnClickListener;
	protected DialogInterface.OnCancelListener cancelListener;
	
	/**
	 * Inflates with the context argument, while the themed constructor below inflates with
	 * getContext(), the dialog's own context.
	 */
	protected NXPScrollableAlertDialog(Context context) {
		super(context, R.style.ToyDialogTheme);
		alertView = createAlertView(context);
	}
	
	protected NXPScrollableAlertDialog(Context context, int themeResId) {
		super(context, themeResId);
		alertView = createAlertView(getContext());
	}
	
	/**
	 * Subclasses may override this to supply a different view. This version casts the inflated
	 * root to NXPScrollableAlertView, so the layout's root must be that type.
	 */
	protected NXPAlertViewBase createAlertView(Context context) {
		NXPScrollableAlertView view = (NXPScrollableAlertView) View.inflate(context, R.layout.nxp_scrollable_alret_dialog_view, null);
		view.setPositiveButtonClickListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View view) {
				if(positiveBtnClickListener != null) {
					positiveBtnClickListener.onClick(view);
				}
				dismiss();
			}
		});
		
		view.setNegativeButtonClickListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View view) {
				if(negativeBtnClickListener != null) {
					negativeBtnClickListener.onClick(view);
				}
				dismiss();
			}
		});
		return view;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view is attached only here, on the dialog's first creation, not in the
		// constructor.
		setContentView(alertView);
		// Calls super directly because the override below only stores the listener. This single
		// platform listener forwards each cancel to whatever cancelListener holds at that moment.
		super.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(cancelListener != null) {
					cancelListener.onCancel(dialog);
				}
			}
		});
	}
	
	public void setTitle(String title) {
		if(alertView != null) alertView.setTitle(title);
	}
	
	public void setHeader(String header) {
		if(alertView != null) alertView.setHeader(header);
	}
	
	public void setMessage(String message) {
		if(alertView != null) alertView.setMessage(message);
	}
	
	public void setFooter(String footer) {
		if(alertView != null) alertView.setFooter(footer);
	}
	
	public void setNegativeButtonText(String negativeButtonText) {
		if(alertView != null) alertView.setNegativeButtonText(negativeButtonText);
	}
	
	public void setNegativeButtonClickListener(View.OnClickListener listener) {
		this.negativeBtnClickListener = listener;
	}
	
	public void setPositiveButtonText(String positiveButtonText) {
		if(alertView != null) alertView.setPositiveButtonText(positiveButtonText);
	}
	
	public void setPositiveButtonClickListener(View.OnClickListener listener) {
		this.positiveBtnClickListener = listener;
	}
	
	public void setScrollable(boolean scrollable) {
		if(alertView != null) alertView.setScrollable(scrollable);
	}
	
	public void setMaxHeight(int height) {
		if(alertView != null) alertView.setMessageMaxHeight(height);
	}
	
	
	/**
	 * Does not register with the platform; the forwarding listener installed in onCreate picks up
	 * this value.
	 */
	@Override
	public void setOnCancelListener(OnCancelListener listener) {
		this.cancelListener = listener;
	}
	
	public static class Builder {
		protected DialogParams p;
		protected Context context;
		
		public Builder(Context context) {
			p = new DialogParams();
			this.context = context;
		}
		
		public Builder setTitle(String title) {
			p.title = title;
			return this;
		}
		
		public Builder setHeader(String header) {
			p.header = header;
			return this;
		}
		
		public Builder setMessage(String message) {
			p.message = message;
			return this;
		}
		
		public Builder setFooter(String footer) {
			p.footer = footer;
			return this;
		}
		
		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			p.cancelListener = listener;
			return this;
		}
		
		public Builder setNegativeButton(String negativeButtonText, View.OnClickListener negativeButtonListener) {
			p.negativeButtonText = negativeButtonText;
			p.negativeBtnClickListener = negativeButtonListener;
			return this;
		}
		
		public Builder setPositiveButton(String positiveButtonText, View.OnClickListener positiveButtonListener) {
			p.positiveButtonText = positiveButtonText;
			p.positiveBtnClickListener = positiveButtonListener;
			return this;
		}
		
		public Builder setCancelable(boolean cancelable) {
			p.cancelable = cancelable;
			return this;
		}
		
		public Builder setScrollable(boolean scrollable) {
			p.scrollable = scrollable;
			return this;
		}
		
		public Builder setMaxHeight(int height) {
			p.maxHeight = height;
			return this;
		}
		/**
		 * Subclasses can return their own dialog type while reusing create().
		 */
		protected NXPScrollableAlertDialog createDialog() {
			return new NXPScrollableAlertDialog(context);
		}
		
		/**
		 * Boolean and Integer params left null mean the builder setter was never called, so the
		 * dialog keeps its own default. For example, with no setCancelable call, setCancelable is
		 * skipped entirely.
		 */
		public NXPScrollableAlertDialog create() {
			NXPScrollableAlertDialog dialog = createDialog();
			if (p.title != null) dialog.setTitle(p.title);
			if(p.cancelable != null) dialog.setCancelable(p.cancelable);
			if(p.scrollable != null) dialog.setScrollable(p.scrollable);
			if(NXStringUtil.isNotNull(p.positiveButtonText)) dialog.setPositiveButtonText(p.positiveButtonText);
			else dialog.setPositiveButtonText(NXToyLocaleManager.getInstance(context).getString(R.string.confirm));
			if(NXStringUtil.isNotNull(p.negativeButtonText)) dialog.setNegativeButtonText(p.negativeButtonText);
			if(NXStringUtil.isNotNull(p.header)) dialog.setHeader(p.header);
			if(NXStringUtil.isNotNull(p.footer)) dialog.setFooter(p.footer);
			// The message is applied unconditionally, so a null message is passed through to the
			// view.
			dialog.setMessage(p.message);
			if(p.maxHeight != null) dialog.setMaxHeight(p.maxHeight);
			dialog.setPositiveButtonClickListener(p.positiveBtnClickListener);
			dialog.setNegativeButtonClickListener(p.negativeBtnClickListener);
			dialog.setOnCancelListener(p.cancelListener);
			// Always applied, whatever setCancelable was given; a cancelable dialog can still be
			// cancelled by back press but not by an outside touch.
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
		
		public NXPScrollableAlertDialog show() {
			NXPScrollableAlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
	
	/**
	 * Holds builder options until create(); boxed types distinguish unset from false or zero.
	 */
	protected static class DialogParams {
		String title;
		String header;
		String message;
		String footer;
		String positiveButtonText;
		String negativeButtonText;
		View.OnClickListener positiveBtnClickListener;
		View.OnClickListener negativeBtnClickListener;
		DialogInterface.OnCancelListener cancelListener;
		Boolean cancelable;
		Boolean scrollable;
		Integer maxHeight;
	}
}
