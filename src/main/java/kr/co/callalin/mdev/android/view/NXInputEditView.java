/*
 * Wraps a message TextView, an EditText and a clear button in one layout and forwards most
 * EditText settings through this object. initView looks up the child views by id and wires the
 * clear button and a TextWatcher; the view fields stay null until it runs, so the other methods
 * depend on it having been called. The watcher forwards every text change to an optional
 * NPTextChangedListener and shows the clear button only while the text is non-empty.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXResourcesUtil;

/**
 * XML을 관리하기 편하도록 메시지 TextView + EditText + clear 버튼을 묶었습니다.
 */
public class NXInputEditView extends NXPRelativeLayout {

    private TextView messageAreaTextView;

    private RelativeLayout editTextContainer;
    protected ImageButton rightButton;
    public EditText editText;
    Context mContext;

    public NXInputEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

    }

    protected void initView() {
        editTextContainer = findViewById(R.id.edit_text_container);
        editText = findViewById(R.id.common_edit_text);
        rightButton = findViewById(R.id.clear_btn);

        // The field starts empty, so the clear button starts hidden.
        rightButton.setVisibility(GONE);

        messageAreaTextView = findViewById(R.id.tvMessageArea);


        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text also fires the watcher, which hides the button on its own;
                // the explicit GONE makes the hide not depend on that.
                editText.setText("");
                rightButton.setVisibility(GONE);
            }
        });

        // The internal watcher is added rather than set, so watchers added later through
        // addTextChangedListener run alongside it.
        editText.addTextChangedListener(textWatcherInput);
    }

    /**
     * Holds one listener: setListener replaces any earlier one, and null turns forwarding off.
     */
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
            // The caller's listener is told before the button changes. Typing "a" into an empty
            // field gives length 1 and shows the button; deleting it gives length 0 and hides it.
            if (mListener != null) mListener.onTextChanged(s, start, before, count);

            if(0 < s.length()){
                rightButton.setVisibility(VISIBLE);
            }else{
                rightButton.setVisibility(GONE);
            }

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

    public String getText() {
        return editText.getText().toString();
    }

    public Editable getTextEditable() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void clearText() {
        editText.getText().clear();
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

    /**
     * Shows each character as a password dot, using the shared PasswordTransformationMethod
     * instance.
     */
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

    /**
     * Setting a background can replace the container's padding with the drawable's, so the four
     * current paddings are read first and passed back in left, top, right, bottom order after the
     * change.
     */
    public void setBackgroundResource(int resId) {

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
     * These overrides report the inner EditText's padding, not this layout's own, to any caller of
     * the wrapper.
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
     * Toggles focus and clicks on the field and the clear button; the clear button's background is
     * set to the check drawable for both true and false.
     */
    public void setEditable(boolean bEditable){
        this.editText.setFocusable(bEditable);
        this.editText.setFocusableInTouchMode(bEditable);
        this.editText.setClickable(bEditable);
        this.rightButton.setClickable(bEditable);
        this.rightButton.setBackground(NXResourcesUtil.getDrawableByResId(mContext, R.drawable.check));
    }

    public int getTextLength() {return this.editText.getText().length();}
    public Editable getEditable() { return this.editText.getText();}
}
