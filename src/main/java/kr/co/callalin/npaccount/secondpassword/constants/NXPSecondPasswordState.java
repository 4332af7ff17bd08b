/*
 * Enumerates the second-password states, each paired with an integer code and a text label;
 * getValue returns the code and getStateByCode turns a code back into its constant.
 */
package kr.co.callalin.npaccount.secondpassword.constants;

public enum NXPSecondPasswordState {

    Unregistered(0, "Unregistered"),
    Reset(1, "Reset"),
    Processing(2, "Processing"),
    Registered(3, "Registered"),
    Locked(4, "Locked");

    private int state;
    private String stateDescription;

    NXPSecondPasswordState(int state, String stateDescription) {
        this.state = state;
        this.stateDescription = stateDescription;
    }

    public int getValue() {
        return state;
    }

    public String getStateDescription() {
        return stateDescription;
    }

    /**
     * Codes outside 0 to 4, such as 7 or -1, reach the default branch and yield Unregistered
     * rather than null or an exception.
     */
    public static NXPSecondPasswordState getStateByCode(int code) {

        switch (code) {
            case 0:
                return Unregistered;
            case 1:
                return Reset;
            case 2:
                return Processing;
            case 3:
                return Registered;
            case 4:
                return Locked;
            default:
                return Unregistered;
        }
    }
}
