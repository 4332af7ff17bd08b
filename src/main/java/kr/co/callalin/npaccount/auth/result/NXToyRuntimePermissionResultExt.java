/*
 * Carries the outcome of a runtime permission request as a result object whose nested set holds
 * the request code and the matching permission and grant-result arrays.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * A runtime permission request's outcome as a result (NPAForUnreal tags it RequestPermissions).
 */
public class NXToyRuntimePermissionResultExt extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public int requestCode;
        public String[] permissions;
        public int[] grantResults;
    }
}
