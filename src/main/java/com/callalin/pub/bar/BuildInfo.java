/*
 * Holds the latest and minimum build version strings and numbers plus an optional patch
 * description. It reads them from JSON, either straight from a response body or from a game object
 * whose group name picks which build entry to read. Both constructors leave every field at its
 * default on null input, and parse errors are logged rather than thrown, so callers must expect
 * zero numbers and a null patch.
 */
package com.callalin.pub.bar;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BuildInfo {
    private String latestBuildVersion;
    private int latestBuildNumber;
    private String minBuildVersion;
    private int minBuildNumber;
    private int latestPatchNumber;
    private NXPatcher.Patch patch;

    // 응답 본문으로부터 생성할 경우
    BuildInfo(Context context, HttpResponse response) {
        // A missing response or body leaves both numbers at 0 and the version strings and patch
        // null.
        if( response == null || response.getBody() == null )
            return;
        JSONObject json = response.getBody();
        parseBuildInfo(json);
        parsePatch(context, json);
    }

    // Build Infomation 에 대한 json 정보로 파싱하는 로직이다.
    BuildInfo(Context context, JSONObject gameInfo, JSONObject buildInfo) {
        if( gameInfo == null || buildInfo == null )
            return;
        try {
            JSONObject group = gameInfo.getJSONObject("group");
            String name = group.optString("name");
            // The group's name selects the build entry, e.g. group name "x" reads buildInfo's "x"
            // object; a missing group or entry throws, which also skips patch parsing.
            parseBuildInfo(buildInfo.getJSONObject(name));
            parsePatch(context, gameInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 패치 정보를 파싱한다.
    private void parsePatch(Context context, JSONObject json) {
        try {
            // The patch stays null when the key is absent or holds JSON null.
            if (json.has("patch") && !json.isNull("patch")) {
                JSONObject patchJson = json.getJSONObject("patch");
                patch = new NXPatcher.Patch(context, patchJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 빌드 정보를 파싱한다.
    private void parseBuildInfo(JSONObject json) {
        try {
            // An explicit JSON null becomes an empty string, but a missing key throws; both reads
            // share one try, so a missing latest key also leaves minBuildVersion unset.
            latestBuildVersion = json.isNull("latest_build_version") ? "" : json.getString("latest_build_version");
            minBuildVersion = json.isNull("min_build_version") ? "" : json.getString("min_build_version");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String value = json.optString("latest_build_number");
            // Only non-empty all-digit strings are parsed, so "12a" or a missing key keeps 0; an
            // all-digit value past int range, such as "3000000000", fails parseInt and also keeps
            // 0.
            if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                latestBuildNumber = Integer.parseInt(value);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            String value = json.optString("min_build_number");
            if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                minBuildNumber = Integer.parseInt(value);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    public int getLatestBuildNumber() {
        return latestBuildNumber;
    }

    public int getMinBuildNumber() {
        return minBuildNumber;
    }

    public NXPatcher.Patch getPatch() {
        return patch;
    }

    @Override
    public String toString() {
        // latestPatchNumber is never assigned, so it always prints 0; a null patch prints "null".
        return "Latest\n"+
                latestBuildVersion+
                "("+latestBuildNumber+")"+
                "-"+latestPatchNumber+"\n"+
                "Min\n"+
                minBuildVersion+
                "("+ minBuildNumber +")"+
                "-"+"\n"+
                "Patch\n"+String.valueOf(patch);

    }
}
