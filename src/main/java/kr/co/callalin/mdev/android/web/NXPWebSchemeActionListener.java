/*
 * Callback through which web pages report registered-scheme URLs to their owner.
 */
package kr.co.callalin.mdev.android.web;

/**
 * Told when a web page opens a URL of the scheme it was registered for; data is the rest of the URL.
 */
public interface NXPWebSchemeActionListener {
    void actionPerformed(String scheme, String data);
}
