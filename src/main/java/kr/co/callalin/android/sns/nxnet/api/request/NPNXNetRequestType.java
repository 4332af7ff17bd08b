/*
 * Maps each accounts API call to its absolute URL and to a distinct numeric code, read through
 * getURL and getCode.
 */
package kr.co.callalin.android.sns.nxnet.api.request;

/**
 * The Nexon.net accounts API endpoints (on the login page's host), each with the code that tags its
 * results.
 */
public enum NPNXNetRequestType {
    getToken("https://accounts.login.example/auth/token", 1),
    refreshToken("https://accounts.login.example/auth/token/refresh", 2),
    getUserId("https://accounts.login.example/users/me/id", 3),
    getProfilename("https://accounts.login.example/users/me/profilename", 4),
    validateToken("https://accounts.login.example/auth/token/validate", 5),
    logout("https://accounts.login.example/auth/logout", 6);

    private final String url;
    private final int code;

    NPNXNetRequestType(String url, int code) {
        this.url = url;
        this.code = code;
    }

    /**
     * The stored URL is complete, with scheme and host included.
     */
    public String getURL() {
        return url;
    }

    /**
     * Codes run from 1 to 6, one per endpoint, so a result can be traced back to the call that
     * produced it.
     */
    public int getCode() {
        return code;
    }
}
