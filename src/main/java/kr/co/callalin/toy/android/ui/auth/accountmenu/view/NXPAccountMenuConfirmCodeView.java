/*
 * Collects a link code from another device across four input boxes and controls the confirm button
 * and error text around that entry. Each box accepts up to four characters, using an alphanumeric
 * pattern filter and uppercasing. When a box fills, focus moves forward past any boxes that are
 * already full. When that walk reaches the last box, the confirm button is enabled. Dropping any
 * box below four characters disables the button again and hides the error. getLinkCode joins the
 * boxes in order. Non-close clicks are forwarded and then hide the soft keyboard.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuOnClickListener;
import kr.co.callalin.toy.android.ui.common.NXPEditText;
import kr.co.callalin.toy.android.ui.util.NXPPatternFilter;
import com.callalin.core.util.NXStringUtil;

public class NXPAccountMenuConfirmCodeView extends NXPLinearLayout implements NXPAccountMenuOnClickListener, NXPEditText.NXPTextWatcher {
    /**
     * Serves both as the per-box input length cap and as the length at which a box counts as full.
     */
    private static final int LENGTH_FILTER_SIZE = 4;
    private View.OnClickListener buttonClickListener;
    private View.OnClickListener closeButtonClickListener;
    private TextView linkOtherDeviceErrorCdoe;
    private TextView linkOtherDeviceCodeDescription;
    private Button linkOtherDeviceButton;

    /**
     * Box ids in display order; this order sets both the focus walk and the order in which
     * getLinkCode joins text.
     */
    private List<Integer> linkCodeIdList = Arrays.asList(R.id.account_menu_link_code1, R.id.account_menu_link_code2,
            R.id.account_menu_link_code3, R.id.account_menu_link_code4);
    /**
     * Built in initView, so getLinkCode and the focus logic require initView to have run.
     */
    private List<NXPEditText> linkCodeEditTextList;

    public NXPAccountMenuConfirmCodeView(Context context) {
        super(context);
    }

    public NXPAccountMenuConfirmCodeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(getContext());
        TextView titleTextView = (TextView) findViewById(R.id.title);
        if (null != titleTextView)
            titleTextView.setText(localeManager.getString(R.string.npres_account_menu_add_device_btn));

        linkOtherDeviceCodeDescription = (TextView) findViewById(R.id.account_menu_link_other_device_code_desc);
        if (null != linkOtherDeviceCodeDescription)
            linkOtherDeviceCodeDescription.setText(localeManager.getString(R.string.npres_account_menu_receive_link_other_device_code_desc));
        linkOtherDeviceErrorCdoe = (TextView) findViewById(R.id.account_menu_link_other_device_error_code);

        // The confirm button keeps its layout enabled state until the text watcher changes it.
        linkOtherDeviceButton = (Button) findViewById(R.id.account_menu_link_other_device_code_btn);
        if (null != linkOtherDeviceButton) {
            linkOtherDeviceButton.setText(localeManager.getString(R.string.confirm));
            linkOtherDeviceButton.setOnClickListener(onSwallowClickListener);
        }

        View backBtn = findViewById(R.id.backBtn);
        if (null != backBtn) {
            backBtn.setOnClickListener(onSwallowClickListener);
        }

        View closeBtn = findViewById(R.id.closeBtn);
        if (null != closeBtn) {
            closeBtn.setOnClickListener(onSwallowClickListener);
        }

        // One filter array is shared by all four boxes and applied in order: the alphanumeric
        // pattern, the four-character cap, then AllCaps.
        InputFilter[] filterArray = new InputFilter[3];
        filterArray[0] = new NXPPatternFilter("^[a-zA-Z0-9]+$");
        filterArray[1] = new InputFilter.LengthFilter(LENGTH_FILTER_SIZE);
        filterArray[2] = new InputFilter.AllCaps();
        linkCodeEditTextList = new ArrayList<>();
        for (int i = 0; i < linkCodeIdList.size(); i++) {

            NXPEditText editText = (NXPEditText) findViewById(linkCodeIdList.get(i));
            // A missing box is logged and left out of the list, so the code is built from, and
            // focus moves through, only the boxes found.
            if (null == editText) {
                ToyLog.d("linkCode TextView not found.");
            } else {
                editText.setFilters(filterArray);
                editText.setTextWatcher(this);
                linkCodeEditTextList.add(editText);
                // The first box takes initial focus so typing can start right away.
                if (i == 0) {
                    editText.requestFocus();
                }
            }
        }

    }

    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.buttonClickListener = clickListener;
    }

    @Override
    public void setCloseButtonClickListener(View.OnClickListener clickListener) {
        this.closeButtonClickListener = clickListener;
    }

    public void setRestorelinkOtherDeviceButtonEnable(boolean enable) {
        if (null != linkOtherDeviceButton)
            linkOtherDeviceButton.setEnabled(enable);
    }

    /**
     * Concatenates box texts without separators. For example, "AB12", "CD34", "EF56" and "GH78"
     * give "AB12CD34EF56GH78", and partly filled boxes give a shorter string.
     */
    public String getLinkCode() {
        StringBuilder sb = new StringBuilder();
        for (EditText editText : linkCodeEditTextList) {
            sb.append(editText.getText());
        }
        return sb.toString();
    }

    public void setErrorText(String descriptText) {
        // Input that NXStringUtil.isNull rejects is ignored, leaving the current error text and
        // visibility unchanged.
        if (NXStringUtil.isNull(descriptText)) {
            return;
        }

        if (linkOtherDeviceErrorCdoe != null) {
            setErrorDescriptionVisibility(View.VISIBLE);
            linkOtherDeviceErrorCdoe.setText(descriptText);
        }
    }

    public void setErrorDescriptionVisibility(int visibility) {
        if (null != linkOtherDeviceErrorCdoe) linkOtherDeviceErrorCdoe.setVisibility(visibility);
    }

    /**
     * Walks forward from the box that just filled and focuses the first later box that is not
     * full, with the cursor at its end. When the walk passes the last box, it enables confirm
     * instead. For example, if box 0 fills while boxes 1 and 2 are full, focus lands on box 3.
     */
    private void requestNextViewFocus(View eventView) {

        int currentTextViewIndex = linkCodeEditTextList.indexOf(eventView);
        ToyLog.d("current TextView index:" + currentTextViewIndex);
        // indexOf returns -1 for views that are not in the list, and those are ignored.
        if (-1 != currentTextViewIndex) {
            if ((currentTextViewIndex + 1) < linkCodeEditTextList.size()) {
                try {
                    NXPEditText focusTextView = linkCodeEditTextList.get(currentTextViewIndex + 1);
                    if (focusTextView.getText().length() == LENGTH_FILTER_SIZE) {
                        requestNextViewFocus(focusTextView);
                    } else {
                        focusTextView.requestFocus();
                        focusTextView.setSelection(focusTextView.getText().length());
                    }
                } catch (IndexOutOfBoundsException e) {
                    ToyLog.e("exception:" + e.toString());
                }
            } else {
                // Reached only from the last box, either directly or through recursion over full
                // boxes.
                setRestorelinkOtherDeviceButtonEnable(true);
            }
        }
    }

    /**
     * Swallow Click 방지 리스너.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {

            if (v.getId() == R.id.closeBtn) {
                if (null != closeButtonClickListener)
                    closeButtonClickListener.onClick(v);
            } else {
                if (null != buttonClickListener)
                    buttonClickListener.onClick(v);

                //키보드 내리기

                View view = getRootView();
                if (view != null) {
                    InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    };

    @Override
    public void beforeTextChanged(View v, CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(View v, CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(View v, Editable s) {

        if (v instanceof TextView) {
            TextView textView = (TextView) v;
            // Any box shorter than four characters disables confirm and hides the error. A full
            // box advances focus, so deleting one character from a full box disables confirm
            // again.
            if (textView.getText().length() < LENGTH_FILTER_SIZE) {
                setRestorelinkOtherDeviceButtonEnable(false);
                setErrorDescriptionVisibility(View.GONE);
            } else {
                requestNextViewFocus(v);
            }
        }
    }
}
