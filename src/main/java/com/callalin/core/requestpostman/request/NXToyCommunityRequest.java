/*
 * Request whose base URL is the community server's address from the app config, read when the
 * request is built, so paths are added afterwards.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;

/**
 * Request to the community server; the answer is plain JSON.
 */
public class NXToyCommunityRequest extends NXToyRequest {

    public NXToyCommunityRequest() {
        super();
        super.setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Community).getUrl());
    }
}
