/*
 * Declares no constructor, so it uses NXToyResult's no-arg one; the holder exists from the start
 * and encrypt stays null until set.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * An encrypted value for the Nexon.com member pages, passed to them as appcrypt.
 */
public class NXToyNXKEncryptResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public String encrypt;
    }
}
