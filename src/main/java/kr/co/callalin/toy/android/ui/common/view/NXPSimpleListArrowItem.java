/*
 * Implements a list row holding one text view and the row's position index. initView caches the
 * text view and resets the position to -1, which stays until setPosition is called, so -1 marks a
 * row with no position assigned. The text accessors tolerate a layout without the text view:
 * setText is skipped and getText returns an empty string.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPSimpleListArrowItem extends NXPLinearLayout {
	
	private TextView textView;
	
	/**
	 * Initialised to -1 in initView rather than here, so every initView call resets it.
	 */
	private int position;
	
	public NXPSimpleListArrowItem(Context context) {
		super(context);
	}
	
	public NXPSimpleListArrowItem(Context context,@Nullable AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NXPSimpleListArrowItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected void initView() {
		textView = (TextView)findViewById(R.id.simple_listview_text);
		position = -1;
	}
	
	public void setText(CharSequence text) {
		if(textView != null) textView.setText(text);
	}
	
	public CharSequence getText() {
		return textView !=null ? textView.getText() : "";
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getPosition() {
		return position;
	}
}
