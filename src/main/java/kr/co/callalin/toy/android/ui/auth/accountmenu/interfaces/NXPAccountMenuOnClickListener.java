/*
 * Lets the menu that shows an account-menu screen attach one listener to all of its buttons and a
 * separate listener to its close button.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces;

import android.view.View;

/**
 * An account-menu screen: its buttons and its close button report to the menu that shows it.
 */
public interface NXPAccountMenuOnClickListener {
    void setOnClickListener(View.OnClickListener clickListener);

    void setCloseButtonClickListener(View.OnClickListener clickListener);
}
