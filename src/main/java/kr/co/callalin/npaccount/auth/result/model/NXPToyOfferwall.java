/*
 * Offerwall data read by NXBoardManager, which shows the dialog only when available is true and
 * url passes NXStringUtil.isNotNull.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * The offerwall the enter answer offers (NXToyEnterResult.result.offerwall): whether the game has
 * one, the page it lives on and the title its dialog shows.
 */
public class NXPToyOfferwall extends NXClassInfo {
    public boolean available;
    public String url;
    public String title;
}
