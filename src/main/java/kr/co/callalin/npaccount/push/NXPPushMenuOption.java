/*
 * Holds three optional texts for the push settings screen; NXPPush reads them from the same
 * package.
 */
package kr.co.callalin.npaccount.push;

/**
 * Texts the game gives the version 1 push and SMS settings screen; a null text keeps the SDK's own.
 */
public class NXPPushMenuOption {
    /**
     * Package-private and final, set once in the constructor; any of them may be null.
     */
    final String title;
    final String pushLabel;
    final String smsLabel;

    public NXPPushMenuOption(String title, String pushLabel, String smsLabel) {
        this.title = title;
        this.pushLabel = pushLabel;
        this.smsLabel = smsLabel;
    }
}
