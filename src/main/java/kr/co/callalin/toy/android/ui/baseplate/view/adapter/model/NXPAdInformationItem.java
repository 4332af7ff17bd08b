/*
 * The title and the enabled flag are fixed at construction. Only checked can change, through
 * setChecked, which does not look at enabled.
 */
package kr.co.callalin.toy.android.ui.baseplate.view.adapter.model;

/**
 * One row of the ad-information list: a title and a switch that may be locked.
 */
public class NXPAdInformationItem {
    private final String title;
    private boolean checked;
    private final boolean enabled;

    public NXPAdInformationItem(String title, boolean checked, boolean enabled) {
        this.title = title;
        this.checked = checked;
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
