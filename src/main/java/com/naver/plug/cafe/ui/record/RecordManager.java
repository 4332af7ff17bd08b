/*
 * Wraps each activity result in an ActivityResultEvent that carries the record tag, then posts it
 * to every EventDispatcher subscriber synchronously, so subscribers can tell these results from
 * other tags.
 */
package com.naver.plug.cafe.ui.record;

import android.content.Intent;

import com.naver.plug.cafe.ui.overlay.request.OverlayLauncher;
import com.naver.plug.cafe.util.event.EventDispatcher;

/**
 * Receives the activity results that OverlayHostFragment catches for recording, and posts them
 * tagged as its own.
 */
public class RecordManager {

    private static final String TAG = "record";

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        EventDispatcher.post(new OverlayLauncher.ActivityResultEvent(requestCode, resultCode, data, TAG));
    }
}
