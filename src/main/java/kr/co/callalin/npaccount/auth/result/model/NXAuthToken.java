/*
 * Holds the tokens for the provider named in sns; secretToken is null when the data has none.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * A provider's access token (and secret, for providers that have one).
 */
public class NXAuthToken extends NXClassInfo {
    public String sns;
    public String accessToken;
    public String secretToken;
}
