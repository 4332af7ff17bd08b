/*
 * Declares no constructor, so it takes NXToyResult's no-arg one; nexonSN reads 0 and both strings
 * read null until they are filled.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The Nexon SN of the account a player chose in NPGetNexonSNDialog; nexonSNString is the same
 * number as text, filled in by the dialog.
 */
public class NXToyNexonSNResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public long nexonSN;
        public String nexonSNString;
        public String memSNUuid;
    }
}
