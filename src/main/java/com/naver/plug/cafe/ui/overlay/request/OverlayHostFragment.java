/*
 * attachTo adds the fragment to an activity under HOST_FRAGMENT_TAG. Once its invisible view is
 * created it calls the registered ReadyListener, and the first activity result it receives removes
 * whatever fragment holds that tag. setListener has to run before the view is created for onReady
 * to fire. A transaction commit is scheduled rather than run at once, so calling it right after
 * attachTo is early enough.
 */
package com.naver.plug.cafe.ui.overlay.request;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.naver.plug.PlugConstants;
import com.naver.plug.cafe.ui.record.RecordManager;
import com.naver.plug.cafe.util.Logger;

/**
 * 보이지 않는 Fragment 로 Activity 결과를 받아 RecordManager 에 전달한 뒤 스스로 제거된다.
 */
public class OverlayHostFragment extends Fragment {

    private ReadyListener listener;

    public OverlayHostFragment() {
    }

    public static OverlayHostFragment newInstance() {
        return new OverlayHostFragment();
    }

    public static Fragment attachTo(Activity activity) {
        OverlayHostFragment fragment = null;
        try {
            fragment = newInstance();
            // The new instance is only added when no fragment already holds the tag; otherwise the
            // returned instance is never attached and its listener never fires.
            if (activity.getFragmentManager().findFragmentByTag(PlugConstants.HOST_FRAGMENT_TAG) == null) {
                // commitAllowingStateLoss lets this run even after the activity has saved its
                // state.
                activity.getFragmentManager().beginTransaction()
                        .add(fragment, PlugConstants.HOST_FRAGMENT_TAG).commitAllowingStateLoss();
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return fragment;
    }

    private static void detachFrom(Activity activity) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(PlugConstants.HOST_FRAGMENT_TAG);
        // Removal is looked up by tag, so it removes whichever fragment owns the tag.
        if (fragment != null) activity.getFragmentManager().beginTransaction().remove(fragment).commit();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View decor = new View(getActivity());
        decor.setVisibility(View.GONE);
        return decor;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Logger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // onReady fires at this point, once per view creation.
        if (listener != null) listener.onReady();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 결과를 RecordManager에게 전달한다
        RecordManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        detachFrom(getActivity());
    }

    public void setListener(ReadyListener listener) {
        this.listener = listener;
    }

    public interface ReadyListener {
        void onReady();
    }
}
