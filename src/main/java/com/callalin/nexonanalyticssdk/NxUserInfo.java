/*
 * Public fields the game fills in; NxLogInfo.toUserMap copies them into header fields.
 */
package com.callalin.nexonanalyticssdk;

/**
 * The signed-in user that later logs carry; tpaType is the login type's value.
 */
public class NxUserInfo {
    public long npsn;
    public Long nexonSn;
    public String accountNo;
    public String sessionId;
    public String umk;
    public int tpaType;
}
