/*
 * Each login type carries a fixed int. The lookup scans values() and maps any unknown number to
 * LoginTypeNotLogined, and isValidLoginType builds on it to reject the two values that stand for
 * no account.
 */
package com.callalin.core.requestpostman.constants;

/**
 * Account types: the session type, the memType sent to the server and the login type hosts pass
 * in. The numbers are never changed.
 */
public enum NXToyLoginType {

    /** 0, an int field's initial value, so a fresh session reads as not logged in. */
    LoginTypeNotLogined(0),
    /**
     * -1 marks that no type was chosen; isValidLoginType rejects it just as it rejects 0.
     */
    LoginTypeDefault(-1),

    LoginTypeGuest(1),
    LoginTypeEmail(2),
    LoginTypeNXCom(3),
    LoginTypeNXNet(4),
    LoginTypeNXArena(5),
    LoginTypeFaceBook(6),
    LoginTypeTwitter(7),
    LoginTypeGoogle(8),
    LoginTypeGameCenter(9),
    LoginTypeNaver(10),
    LoginTypeNaverChannel(11),
    LoginTypeVKontakte(12),
    LoginTypeApple(13),
    LoginTypeKakao(14),
    LoginTypeMapleId(15),
    LoginTypePlayPark(16);

    private final int value;

    NXToyLoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Callers switch on the answer, so a number no constant carries gives LoginTypeNotLogined. */
    public static NXToyLoginType convertIntLoginTypeToEnumLoginType(int loginType) {
        // 8 gives LoginTypeGoogle; 99 matches nothing and gives LoginTypeNotLogined.
        for (NXToyLoginType type : values()) {
            if (type.value == loginType) {
                return type;
            }
        }
        return LoginTypeNotLogined;
    }

    /** Whether an account can log in with this type: Default and NotLogined are no account. */
    public static boolean isValidLoginType(int loginType) {
        NXToyLoginType type = convertIntLoginTypeToEnumLoginType(loginType);
        // 1 is valid; -1, 0 and an unknown 42 (which becomes NotLogined) are not.
        return type != LoginTypeDefault && type != LoginTypeNotLogined;
    }
}
