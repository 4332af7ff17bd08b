/*
 * Supplies the non-null name under which a JavaScript bridge object is exposed.
 */
package kr.co.callalin.mdev.android.web.jsinterface;

import android.support.annotation.NonNull;

public interface NXPWebJavascriptInterface {

    @NonNull
    String getName();

}
