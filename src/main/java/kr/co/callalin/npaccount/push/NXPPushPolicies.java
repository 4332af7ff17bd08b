/*
 * A plain holder of the two push flags. It is sent whole as the policies entry of a set request
 * and is read back from a get answer. Both flags default to false.
 */
package kr.co.callalin.npaccount.push;

/**
 * The push policies of the user as the push server keeps them: whether ad pushes, and night pushes
 * (only with ad pushes), may be sent.
 */
public class NXPPushPolicies {
    /**
     * Nothing in this class ties the two flags together; the settings screen is what keeps night
     * push off while ad push is off.
     */
    private boolean enableAdPolicy;
    private boolean enableNightPolicy;

    public boolean isEnableAdPolicy() {
        return enableAdPolicy;
    }

    public boolean isEnableNightPolicy() {
        return enableNightPolicy;
    }

    public void setEnableAdPolicy(boolean enableAdPolicy) {
        this.enableAdPolicy = enableAdPolicy;
    }

    public void setEnableNightPolicy(boolean enableNightPolicy) {
        this.enableNightPolicy = enableNightPolicy;
    }
}
