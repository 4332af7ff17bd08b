/*
 * Pairs each push error with a numeric value and a message. The values are compared with
 * NXToyResult.errorCode, as NXPPush does with NotRegisteredNpsn to still open the settings screen
 * for a user with nothing stored.
 */
package kr.co.callalin.npaccount.push;

/**
 * Errors of the push service: NotRegisteredNpsn is the push server's answer for a user without a
 * stored policy; the others are raised on the device.
 */
public enum NXPPushErrorCode {
    NotRegisteredNpsn(20001, "Not registered npsn."),
    ParameterInvalid(20002, "Invalid parameter."),
    UnSupportedVersionError(20003, "Not supported on this push service version.");

    private final int value;
    private final String message;

    NXPPushErrorCode(int value, String message) {
        this.value = value;
        this.message = message;
    }

    public int getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }
}
