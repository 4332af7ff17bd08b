/*
 * NXToyPlateManager calls it once per showPlate, on a failed fetch or on close.
 */
package kr.co.callalin.npaccount.listener;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Told what became of a plate: its fetch failed, or the user closed it (tag ShowPlate).
 */
public interface NPPlateListener {
    void onActionPerformedResult(NXToyResult result);
}
