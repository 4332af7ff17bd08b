package com.naver.plug;

/**
 * Constants shared by the plug packages
 */
public class PlugConstants {

    /**
     * Tag of the invisible OverlayHostFragment that receives activity results for RecordManager.
     */
    public static final String HOST_FRAGMENT_TAG = "plug.sdk.host";
}
