/*
 * Gives an activity an invisible fragment that relays its lifecycle. In onCreate it builds an
 * OverlayLifecycleCallbacks over the host activity and runs its onCreate. Afterwards each
 * lifecycle, memory and result hook forwards to that object before calling the superclass. Pause
 * and resume are also broadcast as PauseEvent and ResumeEvent through EventDispatcher, before the
 * callbacks run.
 */
package com.naver.plug.cafe.ui.overlay.lifecycle;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.event.EventDispatcher;

/**
 * Sits in the background, and proxies Activity lifecycle events
 */
public class OverlayFragment extends Fragment {

    /**
     * Null until onCreate, which is why every forwarding hook checks it first.
     */
    private LifecycleCallbacks callbacks;

    public OverlayFragment() {
    }

    /**
     * @return new fragment
     */
    public static OverlayFragment newInstance() {
        // An empty argument bundle is attached, so getArguments returns a bundle rather than null.
        Bundle extras = new Bundle();
        OverlayFragment fragment = new OverlayFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbacks = new OverlayLifecycleCallbacks(getActivity());
        callbacks.onCreate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // A bare view set to GONE gives the fragment a view that draws nothing and takes no layout
        // space.
        View decor = new View(getActivity());
        decor.setVisibility(View.GONE);
        return decor;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Logger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        Logger.getInstance().log(getClass().getSimpleName() + ": onPause");
        // The event goes out before the callbacks and the superclass see the pause; resume follows
        // the same order.
        EventDispatcher.post(new PauseEvent());
        if (callbacks != null)
            callbacks.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.getInstance().log(getClass().getSimpleName() + ": onResume");
        EventDispatcher.post(new ResumeEvent());
        if (callbacks != null)
            callbacks.onResume();
        super.onResume();
    }

    @Override
    public void onLowMemory() {
        if (callbacks != null)
            callbacks.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        if (callbacks != null)
            callbacks.onTrimMemory(level);
        super.onTrimMemory(level);
    }

    @Override
    public void onDestroy() {
        if (callbacks != null)
            callbacks.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbacks != null)
            callbacks.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (callbacks != null)
            callbacks.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Marker events carrying no data; the type itself is the signal, and only code in this package
     * can construct them.
     */
    public static class ResumeEvent {
        ResumeEvent() {
        }
    }

    public static class PauseEvent {
        PauseEvent() {
        }
    }

}
