/*
 * Exposes callGallery to page JavaScript under the name toyGalleryJS. Each call runs
 * NXPFileChooser and passes the resulting URI, or null, back to the listener together with the
 * caller's tag.
 */
package kr.co.callalin.mdev.android.web.jsinterface;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;

import java.lang.ref.WeakReference;

import kr.co.callalin.mdev.android.web.NXPFileChooser;
import kr.co.callalin.mdev.android.web.NXPFileChooserListener;

/**
 * Gallery 호출을 위한 자바스크립트 인터페이스 제공
 *
 */
public class NXPToyGalleryJsInterface implements NXPWebJavascriptInterface {
    private static final String NAME = "toyGalleryJS";
    /**
     * Held weakly so this interface does not keep the activity alive; calls made after the
     * activity is collected do nothing.
     */
    private WeakReference<Activity> weakActivity;

    private String requestPermissionTitle;

    private NXPToyGalleryJsListener listener;

    public interface NXPToyGalleryJsListener {
        public void onResult(@Nullable String fileUrl, @Nullable String tag);
    }

    public NXPToyGalleryJsInterface(@NonNull Activity activity, @Nullable String requestPermissionTitle, NXPToyGalleryJsListener l) {
        weakActivity = new WeakReference<>(activity);

        this.requestPermissionTitle = requestPermissionTitle;
        this.listener = l;
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }


    @JavascriptInterface
    public void callGallery() {
        // Tagless form; the listener receives a null tag.
        callGallery(null);
    }

    /**
     * callGallery 로 호출되는 메소드
     *
     * @param tag Gallery 호출 이후 받게되는 Tag 값.
     */
    @JavascriptInterface
    public void callGallery(final String tag) {
        final Activity activity = weakActivity.get();
        // Returning here skips the listener entirely, so no result is reported when the activity
        // is gone or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        NXPFileChooser.show(activity, requestPermissionTitle, new NXPFileChooserListener() {
            @Override
            public void onReceiveResult(@Nullable String url) {
                // The tag from the JavaScript call is passed back unchanged alongside the URL.
                if (listener != null) {
                    listener.onResult(url, tag);
                }
            }
        });
    }
}
