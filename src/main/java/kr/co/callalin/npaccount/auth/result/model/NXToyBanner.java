/*
 * Banner data: sn identifies the banner, imgURL is the image shown, and buttonText together with
 * landType drives the button.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * A promotion or ending banner: its serial number, the image page shown, and the work-on button
 * (its text, and landType, 2 meaning no button).
 */
public class NXToyBanner extends NXClassInfo {
    public int sn;
    public String imgURL;
    public String buttonText;
    public int landType;
}
