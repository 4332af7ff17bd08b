/*
 * Session model that Gson writes and reads field by field. Every field except the transient
 * pending auth info goes into the stored JSON. Setters keep the values given, and getters return
 * them as they are.
 */
package com.callalin.core.session.model;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.List;

/**
 * The signed-in user: npsn, token and login type. Stored as JSON by NXToySessionManager.
 */
public class NXToySession {
    private long npsn;
    private String npToken;
    private String serviceId;
    private int type;
    private String emailId;
    /**
     * accountId has a setter and no getter here, yet it is still stored with the session.
     */
    private String accountId;
    private long nexonSn;
    private String umKey;
    /**
     * Kept and returned as the same list object, so changes to it show in the session and are
     * stored on the next save.
     */
    private List<NXToyTerm> loginTermsList;
    /**
     * Holds the provider's password while a login is pending, so it is never written out with the
     * session.
     */
    private transient NXPProviderAuthenticationInfo pendingAuthInfo;

    /**
     * Gson calls this constructor on restore too. serviceId therefore starts from the config and
     * is then replaced by the stored value when the JSON has one.
     */
    public NXToySession() {
        this.serviceId = NXPApplicationConfigManager.getInstance().getServiceId();
    }

    public long getNpsn() {
        return npsn;
    }

    public void setNpsn(long npsn) {
        this.npsn = npsn;
    }

    public String getNptoken() {
        return npToken;
    }

    public void setNPToken(String npToken) {
        this.npToken = npToken;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public long getNexonSn() {
        return nexonSn;
    }

    public String getUMKey() {
        return umKey;
    }

    public void setUMKey(String umKey) {
        this.umKey = umKey;
    }

    public List<NXToyTerm> getLoginTermsList() {
        return loginTermsList;
    }

    public void setLoginTermsList(List<NXToyTerm> loginTermsList) {
        this.loginTermsList = loginTermsList;
    }

    /**
     * A session restored from preferences starts with this null.
     */
    public void setPendingAuthInfo(NXPProviderAuthenticationInfo pendingAuthInfo) {
        this.pendingAuthInfo = pendingAuthInfo;
    }

    public NXPProviderAuthenticationInfo getPendingAuthInfo() {
        return pendingAuthInfo;
    }
}
