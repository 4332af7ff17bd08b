// Stand-in for the Facebook SDK's com.facebook.share.model.ShareContent: what a share dialog posts.
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {
    /** The fields shown on the share screen. */
    public abstract Bundle toBundle();
}
