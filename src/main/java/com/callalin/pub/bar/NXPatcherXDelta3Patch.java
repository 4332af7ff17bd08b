package com.callalin.pub.bar;

/**
 * VCDIFF (xdelta3) decoder in the native library xdelta3patcher, which NXPatcherDownloadService
 * loads when it is created.
 */
class NXPatcherXDelta3Patch {
    /**
     * Rebuilds target from the source file and the delta file; 0 means success.
     */
    static native int xdelta3Decode(String source, String patch, String target);
}
