package kr.co.callalin.mdev.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Dialog that keeps its construction context so clickable areas can be built as child layouts of
 * its views.
 */
public class NXDialog extends Dialog {
	private Context mContext;
	
	public NXDialog(Context context) {
		super(context);
		mContext = context;
	}
	
	public NXDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Add the touch area with the given NXTouchArea to the given parant view.
	 *
	 * @param d The addable touch area by the given NXTouchArea.
	 * @param parent The view, which will be added a touchable area with the given NXTouchArea if it is ok.
	 * @param listener The OnClickListener for setOnClickListener in the touchable area with the given NXTouchArea.
	 * @return The new added view that is touchable with the given NXTouchArea.
	 */
	public View addClickArea(NXTouchArea d, ViewGroup parent, View.OnClickListener listener)
	{
		// Builds an empty layout sized and placed by the rectangle. For example, left 10, top 20,
		// right 110, bottom 70 gives a 100×50 area at margins (10, 20), in pixels.
		RelativeLayout inner = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		
		// A difference of -1 or -2 would be read as MATCH_PARENT or WRAP_CONTENT, so right and
		// bottom must not be less than left and top.
		params.width = d.right - d.left;
		params.height = d.bottom - d.top;
		params.topMargin = d.top;
		params.leftMargin = d.left;
		
		inner.setLayoutParams(params);
		// Being clickable lets the empty layout take touches inside its rectangle, so they do not
		// reach views beneath it.
		inner.setClickable(true);
		inner.setOnClickListener(listener);
        parent.addView(inner);
		
		return inner;
	}

	/**
	 * Add the touch area with the given NXTouchArea to the given parant view.
	 *
	 * @param d The addable touch area by the given NXTouchArea.
	 * @param parent The view, which will be added a touchable area with the given NXTouchArea if it is ok.
	 * @param inner The inner view which will be added in the given parent view.
	 */
	public void addClickArea(NXTouchArea d, ViewGroup parent, View inner)
	{
		// Same placement as above, but for a view the caller supplies. No listener or clickable
		// flag is set here, and any layout params on the view are replaced.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );

		params.width = d.right - d.left;
		params.height = d.bottom - d.top;
		params.topMargin = d.top;
		params.leftMargin = d.left;

		inner.setLayoutParams(params);
		parent.addView(inner);
	}

	/**
	 * A class that represents the size of a touch area.
	 */
	public class NXTouchArea
	{
		int left;
		int top;
		int right;
		int bottom;
		
		public NXTouchArea(int l, int t, int r, int b)
		{
			left = l;
			top = t;
			right = r;
			bottom= b;
		}
	}
}
