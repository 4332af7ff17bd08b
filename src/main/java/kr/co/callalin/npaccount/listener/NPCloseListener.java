/*
 * NXBoardManager hands it to web and offerwall dialogs.
 */
package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;

/**
 * Told when a web, board or community screen closes.
 */
public interface NPCloseListener {
    void onClose(NXToyCloseResult result);
}
