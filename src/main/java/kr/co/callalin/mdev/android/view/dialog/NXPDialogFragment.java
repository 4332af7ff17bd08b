/*
 * Base popup built on DialogFragment. newInstance stores a theme in the arguments, and onCreate
 * passes it into the framework's saved-state theme. onCreateDialog then builds a plain Dialog with
 * that theme, and its back key calls this fragment's onBackPressed. Showing goes through show or
 * showDialog, which commit with state loss allowed, and dismissing on the back key also allows
 * state loss.
 */
package kr.co.callalin.mdev.android.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.callalin.core.toylog.ToyLog;

/**
 * android.app.DialogFragment를 재사용하여 다이얼로그를 생성하는 팝업의 기본 클래스
 */
public class NXPDialogFragment extends DialogFragment {
    /**
     * Same key DialogFragment reads its theme from in saved state, so a value put here is picked
     * up by super.onCreate.
     */
    public static final String KEY_THEME = "android:theme";

    public static NXPDialogFragment newInstance(int theme) {
        NXPDialogFragment frg = new NXPDialogFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_THEME, theme);
        frg.setArguments(args);

        return frg;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // On first creation there is no saved state, so an empty bundle is made to carry the
        // theme. On recreation the argument theme overwrites any saved one. Expects arguments set
        // as newInstance does; a missing theme falls back to 0.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        final Bundle bundle = getArguments();
        savedInstanceState.putInt(KEY_THEME, bundle.getInt(KEY_THEME, 0));
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NXPDialogFragment frg = this;

        // The back key is routed to the fragment, so subclasses override onBackPressed here
        // instead of on the Dialog.
        return new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                frg.onBackPressed();
            }
        };
    }


    /**
     * 다이얼로그를 보여주기 위한 DialogFragment.show() 대체 함수
     */
    public void show(FragmentManager manager, String tag) {
        /**
         * show 및 commit 시 Activity.isDestory() 등의 체크를 하지 않기 위해
         * commitAllowingStateLoss()를 사용.
         */
        try {
            final FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.add(this, tag);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 다이얼로그 표현에 필요한 FragmentManager 를 활용하기 위한 헬퍼 메소드
     */
    public void showDialog(final Activity activity, final String tag) {
        if (!activity.isFinishing()) {
            show(activity.getFragmentManager(), tag);
        }
    }

    /* Backkey Listener */
    public void onBackPressed() {
        ToyLog.d(getClass().getSimpleName() + " is dismiss");
        // Allows state loss, matching the commitAllowingStateLoss used in show.
        dismissAllowingStateLoss();
    }

    public boolean isLandscape() {
        return getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected final View findViewById(int resId) {
        return getDialog().findViewById(resId);
    }


}
