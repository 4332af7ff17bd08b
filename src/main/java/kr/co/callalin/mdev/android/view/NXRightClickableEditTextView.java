/*
 * Wraps an EditText, a right Button handled by the caller and a message TextView in one layout,
 * with the same forwarding setters as the plain input view. initView looks up the children by id,
 * attaches a TextWatcher that only forwards changes to an optional NPTextChangedListener, and
 * swaps the inner layout's background between focused and unfocused drawables as focus moves. The
 * right button does nothing until setRightButtonListener is called. getTextToBytes reads the entry
 * out as bytes and empties the field in the same call.
 */
package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.core.util.NXByteUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;

import kr.co.callalin.mdev.android.util.NXResourcesUtil;

public class NXRightClickableEditTextView extends NXPRelativeLayout {

    private TextView messageAreaTextView;

    private RelativeLayout editTextContainer;
    /**
     * The inner layout whose background follows the field's focus; the outer container takes
     * backgrounds through setBackgroundResource.
     */
    private LinearLayout eiditTextContent;
    protected Button rightButton;
    public EditText editText;
    Context mContext;

    public NXRightClickableEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

    }

    protected void initView() {
        editTextContainer = findViewById(R.id.nxp_common_edit_text_container);
        eiditTextContent = findViewById(R.id.nxp_common_edit_text_layout);
        editText = findViewById(R.id.nxp_common_edit_text);
        rightButton = findViewById(R.id.nxp_common_edit_text_right_btn);
        messageAreaTextView = findViewById(R.id.nxp_common_edit_text_tvMessageArea);

        editText.addTextChangedListener(textWatcherInput);

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    eiditTextContent.setBackground(NXResourcesUtil.getDrawableByResId(getContext(), R.drawable.common_edittext_focused));
                } else {
                    eiditTextContent.setBackground(NXResourcesUtil.getDrawableByResId(getContext(), R.drawable.common_edittext_not_focused));
                }
            }
        });
    }

    NPTextChangedListener mListener = null;

    public interface NPTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public void setListener(NPTextChangedListener listener) {
        this.mListener = listener;
    }

    public void setKeyListener(View.OnKeyListener listener) {
        editText.setOnKeyListener(listener);
    }

    TextWatcher textWatcherInput = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Unlike the plain input view, this watcher only forwards; there is no clear button to
            // show or hide.
            if (mListener != null) mListener.onTextChanged(s, start, before, count);
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }
    };

    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    public void setRightButtonListener(OnClickListener listener) {
        // Replaces any earlier click listener on the button.
        rightButton.setOnClickListener(listener);
    }

    public String getText() {
        return editText.getText().toString();
    }

    // 입력값을 바이트로 변환하고, 입력창과 임시 char 배열의 내용은 지운다
    public byte[] getTextToBytes() {

        byte[] result = null;

        Editable editable = editText.getText();

        // Reading through getChars into a char array, rather than toString, makes no String copy
        // of the entry; the array can be overwritten afterwards, which a String cannot. An empty
        // field gives a zero-length array.
        char[] chars = new char[editable.length()];

        editable.getChars(0, editable.length(), chars, 0);

        // The field is emptied before the conversion, so the text is gone from the view even if
        // charArrayToBytes throws; the clear also fires the TextWatcher and any
        // NPTextChangedListener for the removed range.
        editable.clear();

        result = NXByteUtil.charArrayToBytes(chars);

        // Zeroes the temporary chars once they are converted; the returned byte array belongs to
        // the caller.
        Arrays.fill(chars, '\0');

        return result;
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void clearText() {
        editText.getText().clear();
    }

    public void setRightButtonText(CharSequence text) {
        rightButton.setText(text);
    }

    public void setFocus() {
        this.editText.requestFocus();
    }


    public void setInputType(int inputType) {
        this.editText.setInputType(inputType);
    }

    public void setFilters(InputFilter[] f) {
        this.editText.setFilters(f);
    }

    public void setHint(String hint) {
        this.editText.setHint(hint);
    }

    public void setTransformationMethod() {
        this.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void setImeOption(int imeOption) {
        this.editText.setImeOptions(imeOption);
    }

    public void setPrivateImeOptions(String imeOption) {
        this.editText.setPrivateImeOptions(imeOption);
    }


    public void setFilter(InputFilter[] filter) {
        this.editText.setFilters(filter);
    }

    public void setSelection(int position) {
        this.editText.setSelection(position);
    }

    public void setTextColorHint(int colorResId){
        this.editText.setHintTextColor(NXResourcesUtil.getColorStateListByResId(mContext, colorResId));
    }

    public void setBackgroundResource(int resId) {

        // Same padding handling as the plain input view: the four paddings are read before the
        // background change and passed back in left, top, right, bottom order.
        int l = this.editTextContainer.getPaddingBottom();
        int t = this.editTextContainer.getPaddingTop();
        int r = this.editTextContainer.getPaddingRight();
        int b = this.editTextContainer.getPaddingLeft();

        this.editTextContainer.setBackgroundResource(resId);
        this.editTextContainer.setPadding(b, t, r, l);
    }

    public void setErrorMessage(String message) {
        this.messageAreaTextView.setText(message);
    }

    /**
     * These report the inner EditText's padding, not this layout's own.
     */
    public int getPaddingLeft() {
        return this.editText.getPaddingLeft();
    }

    public int getPaddingRight() {
        return this.editText.getPaddingRight();
    }

    public int getPaddingTop() {
        return this.editText.getPaddingTop();
    }

    public int getPaddingBottom() {
        return this.editText.getPaddingBottom();
    }

    public void showSoftKeyBoard() {
        ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.editText, 0);
    }

    public void hideSoftKeyBoard() {
        ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        this.editText.addTextChangedListener(textWatcher);
    }

    public void setMessageAreaTextViewVisibility(int visibility)
    {
        this.messageAreaTextView.setVisibility(visibility);
    }

    /**
     * Unlike the plain input view, only the field changes here; the right button stays clickable
     * and keeps its background.
     */
    public void setEditable(boolean bEditable){
        this.editText.setFocusable(bEditable);
        this.editText.setFocusableInTouchMode(bEditable);
        this.editText.setClickable(bEditable);
    }

    public int getTextLength() {return this.editText.getText().length();}
}
