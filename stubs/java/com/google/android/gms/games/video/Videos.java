// Stand-in for Google Play services' com.google.android.gms.games.video.Videos: the capture
// overlay's state (PlayGamesAccount) and the intent that opens it.
package com.google.android.gms.games.video;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.PlayGamesAccount;

public final class Videos {
    public interface CaptureStateResult extends Result {
        CaptureState getCaptureState();
    }

    /**
     * Carries only overlay visibility; Play services' CaptureState also reports whether capture is
     * running or paused and its mode and quality.
     */
    public static final class CaptureState {
        private final boolean overlayVisible;

        CaptureState(boolean overlayVisible) {
            this.overlayVisible = overlayVisible;
        }

        public boolean isOverlayVisible() {
            return overlayVisible;
        }
    }

    public Videos() {
    }

    public PendingResult<CaptureStateResult> getCaptureState(GoogleApiClient client) {
        client.checkConnected();
        final CaptureState state = new CaptureState(PlayGamesAccount.current().isOverlayVisible());
        return new PendingResult<CaptureStateResult>(new CaptureStateResult() {
            @Override
            public CaptureState getCaptureState() {
                return state;
            }

            @Override
            public Status getStatus() {
                return new Status(GamesStatusCodes.STATUS_OK);
            }
        });
    }

    public Intent getCaptureOverlayIntent(GoogleApiClient client) {
        client.checkConnected();
        return new Intent("com.google.android.gms.games.SHOW_CAPTURE_OVERLAY").setPackage("com.google.android.gms");
    }
}
