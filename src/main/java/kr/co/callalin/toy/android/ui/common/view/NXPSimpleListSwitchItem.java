/*
 * List row that pairs a text label with a compound-button switch and reports each checked change
 * to a CheckedChangedListener, together with the row's stored position. The position is set to -1
 * in initView and stays there until setPosition is called. The inner listener forwards every
 * checked change at the moment it fires. That includes changes caused by setChecked, since
 * CompoundButton notifies its listener whenever its state actually changes.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPSimpleListSwitchItem extends NXPLinearLayout {
    private TextView textView;
    private CompoundButton switchButton;
    private CheckedChangedListener checkedChangeListener;
    private int position;

    public NXPSimpleListSwitchItem(Context context) {
        super(context);
    }

    public NXPSimpleListSwitchItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSimpleListSwitchItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // -1 marks a row whose position has not been assigned; listeners receive it until
        // setPosition is called.
        position = -1;
        textView = (TextView)findViewById(R.id.simple_listview_text);
        // Cast to CompoundButton rather than SwitchCompat so any compound button in the layout
        // works; the SwitchCompat-only track drawable is applied just when the type matches.
        switchButton = (CompoundButton)findViewById(R.id.simple_listview_right_switch_icon);

        switchButton.setOnCheckedChangeListener(innerCheckedChangeListener);
        if (switchButton != null) {
            if (switchButton instanceof SwitchCompat) {
                ((SwitchCompat) switchButton).setTrackResource(R.drawable.switch_track_selector);
            }
        }
    }

    /**
     * Bridges the platform callback to CheckedChangedListener. It reads checkedChangeListener and
     * position at call time, so replacing either later takes effect without re-registering on the
     * switch.
     */
    private CompoundButton.OnCheckedChangeListener innerCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(buttonView, isChecked, position);
            }
        }
    };

    public void setText(CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public CharSequence getText() {
        // Returns an empty string instead of null when the text view was not found, so callers can
        // use the result directly.
        return textView != null ? textView.getText() : "";
    }

    public void setOnCheckedChangeListener(NXPSimpleListSwitchItem.CheckedChangedListener changedListener) {
        this.checkedChangeListener = changedListener;
    }

    public void setChecked(boolean checked) {
        if (switchButton != null) {
            switchButton.setChecked(checked);
        }
    }

    /**
     * Only the switch is enabled or disabled; super.setEnabled is not called, so the row layout
     * keeps its own enabled state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (switchButton != null) {
            switchButton.setEnabled(enabled);
        }
    }

    public void setPosition(int pos) {
        this.position = pos;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Receives the switch, its new checked state and the row position set via setPosition (-1 if
     * never set).
     */
    public interface CheckedChangedListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position);
    }
}
