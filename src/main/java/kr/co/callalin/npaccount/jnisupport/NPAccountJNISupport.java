/*
 * Static helpers that native bridge code can call without holding an SDK instance.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;

/**
 * What the native bridges read from the SDK without an NPAccount instance.
 */
public class NPAccountJNISupport {

    /** The receipt verification server (ServerType.StoreVerify) the sample game checks purchases on; "" when none is set. */
    public static String getToySampleVerificationUrl() {
        // Looks the address up in the config manager on every call; nothing is cached here.
        return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.StoreVerify).getUrl();
    }
}
