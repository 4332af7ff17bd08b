/*
 * Pairs a scheme string with a listener, as created by NXPWebInfo.addSchemeAction. The scheme is
 * fixed at construction, while the listener may be null and can be replaced later.
 */
package kr.co.callalin.mdev.android.web;

import android.support.annotation.NonNull;

public class NXPSchemeAction {

    private String scheme;

    private NXPWebSchemeActionListener schemeActionListener;


    public NXPSchemeAction(@NonNull String scheme, NXPWebSchemeActionListener schemeActionListener) {
        this.scheme = scheme;
        this.schemeActionListener = schemeActionListener;
    }

    public String getScheme() {
        return scheme;
    }

    public NXPWebSchemeActionListener getSchemeActionListener() {
        return schemeActionListener;
    }

    public void setSchemeActionListener(NXPWebSchemeActionListener schemeActionListener) {
        this.schemeActionListener = schemeActionListener;
    }
}
