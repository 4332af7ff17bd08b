/*
 * Callback a web file chooser uses to hand its pick back.
 */
package kr.co.callalin.mdev.android.web;

/**
 * The chosen or taken photo's URI string, or null when none was chosen.
 */
public interface NXPFileChooserListener {
    void onReceiveResult(String result);
}
