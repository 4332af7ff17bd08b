// Stand-in for the Play Games screen that Videos.getCaptureOverlayIntent starts, which launches the capture overlay.
package com.google.android.gms.games.video;

import com.callalin.stubs.OneFieldScreen;
import com.google.android.gms.games.PlayGamesAccount;

/** Launch puts the capture overlay over the game (PlayGamesAccount) and answers OK; back leaves it cancelled. */
public class CaptureOverlayActivity extends OneFieldScreen {
    public CaptureOverlayActivity() {
        super("Record your gameplay", null, "Launch");
    }

    @Override
    protected String answer(String typed) {
        PlayGamesAccount.current().setOverlayVisible(true);
        setResult(RESULT_OK);
        return null;
    }
}
