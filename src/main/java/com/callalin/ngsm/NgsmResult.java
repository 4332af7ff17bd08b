/*
 * Immutable pair of a code and a message, set once in the constructor. The message is stored
 * unchecked, so it may be null.
 */
package com.callalin.ngsm;

/**
 * The outcome handed to Ngsm's init and run listeners: 0 on success, 1 for invalid parameters,
 * otherwise the native engine's error code.
 */
public class NgsmResult {
    private final int m_nCode;
    private final String m_strMsg;

    public NgsmResult(int code, String msg) {
        m_nCode = code;
        m_strMsg = msg;
    }

    public int getCode() {
        return m_nCode;
    }

    public String getMessage() {
        return m_strMsg;
    }
}
