/*
 * Marks manifest entries that are xdelta3 deltas. All parsing and URL handling is inherited
 * unchanged from ResourceInfo.
 */
package com.callalin.pub.bar;

import android.content.Context;

import org.json.JSONObject;

// One entry of a bdiff manifest: an xdelta3 delta (.xd3) that turns the installed file into the new one.
final class BDiffFileInfo extends ResourceInfo {
    // baseUrl is the bdiff manifest's folder, so getUrl() is where the .xd3 file is fetched.
    BDiffFileInfo(Context context, String baseUrl, JSONObject json) {
        super(context, baseUrl, json);
    }
}
