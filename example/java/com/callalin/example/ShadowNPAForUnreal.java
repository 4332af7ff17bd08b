/*
 * Robolectric shadow: when tests run under Robolectric, calls to NPAForUnreal's static onResult
 * land here instead of in native code, and each tag, error code and JSON string is handed to
 * ExampleConsole.delivered unchanged.
 */
package com.callalin.example;

import kr.co.callalin.npaccount.NPAForUnreal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's side of NPAForUnreal: its native onResult, printed as the engine receives it. */
@Implements(NPAForUnreal.class)
public class ShadowNPAForUnreal {

    @Implementation
    protected static void onResult(int tag, int errorCode, String resultjson) {
        ExampleConsole.delivered("onResult", tag, errorCode, resultjson);
    }
}
