package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The result of closing a screen: the base fields only, tagged with the request that opened it.
 */
public class NXToyCloseResult extends NXToyResult {
}
