/*
 * Holds the tokens and account numbers of one sign-in, with getters and setters; only
 * setTokenExpires computes anything, turning a relative lifetime into an absolute epoch second.
 */
package kr.co.callalin.android.sns.nxnet.session;

/**
 * The signed-in Nexon.net account, stored as JSON by NPNXNetSessionManager. tokenExpires is the
 * second (epoch) at which the access token stops being valid.
 */
public class NPNXNetSession {
    private String accessToken;
    private String refreshToken;
    private String userId;
    private String userNo;
    private long tokenExpires;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public long getTokenExpires() {
        return tokenExpires;
    }

    /**
     * expiresIn is the token's lifetime in seconds as the token answers give it; the session keeps
     * the second it runs out. A missing or malformed value leaves the token expired.
     */
    public void setTokenExpires(String expiresIn) {
        long now = System.currentTimeMillis() / 1000;
        try {
            // For example, '3600' read when now is 1000 gives 4600; ' 3600 ' gives the same,
            // because it is trimmed first.
            tokenExpires = now + Long.parseLong(expiresIn.trim());
        } catch (RuntimeException e) {
            // A null expiresIn throws NullPointerException and a non-number throws
            // NumberFormatException; both are RuntimeExceptions and end up here.
            tokenExpires = now;
        }
    }
}
