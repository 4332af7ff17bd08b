/*
 * Base class for full-screen dialog fragments whose content comes from createView. onCreateDialog
 * builds a real dialog only on a fresh start with a live activity. Otherwise it returns no dialog;
 * onCreateView then gives no view, and onActivityCreated dismisses the fragment. On the normal
 * path it also prepares the loading dialog used by the progress helpers, keeps the application
 * context and makes sure NPAccount exists. dismiss goes to a dismiss delegate when a host such as
 * NPDialogActivity has set one; otherwise it dismisses while allowing state loss.
 */
package kr.co.callalin.toy.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.dialog.NXPDialogFragment;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;

public abstract class NPDialogBase extends NXPDialogFragment {

    public static final String 						TAG = "NPDialogBase";

    /**
     * Created only on the normal onCreateDialog path, so it stays null for a restored fragment; in
     * that case the progress helpers log instead of failing.
     */
    protected NPLoadingDialog                       progressDialog;
    protected Context                               applicationContext;

    /**
     * When set, dismiss calls this delegate instead of dismissing the fragment itself.
     */
    private NPDialogDismissDelegate dismissDelegate;
    /**
     * Created lazily by getMainLooperHandler and reused after that.
     */
    private Handler handler;

    public interface NPDialogDismissDelegate {
        void dismiss();
    }

    public void setDismissDelegate(NPDialogDismissDelegate dismissDelegate) {
        this.dismissDelegate = dismissDelegate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ToyLog.d("onCreateDialog(). saved Instance State : " + savedInstanceState + ", child class : " + this);

        // 화면 회전 등으로 다시 생성된 경우 Activity가 없는 Fragment를 종료시키려면 아래의 코드 필요
        // 또한 onCreateDialog() 함수의 반환 값이 null인 경우 onCreateView() 함수가 실행되므로 savedInstanceState가 null이 아니거나
        // Activity가 finishing일 때 onCreateView() 대신 dismiss()가 수행되도록 코드를 추가 해야 한다.
        Dialog dialog = null;
        if(savedInstanceState != null || isNotRunningActivity())
        {
            setShowsDialog(false);
        } else {
            Activity activity = getActivity();
            applicationContext = activity.getApplicationContext();
            progressDialog = new NPLoadingDialog(activity);
            NPAccount.getInstance(activity); // NPAccount 인스턴스를 미리 생성해 둔다.

            // Only this branch produces a Dialog, and the later callbacks test for it through
            // getDialog().
            dialog = super.onCreateDialog(savedInstanceState);
        }

        return dialog;
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ToyLog.d("onCreateView(). saved Instance State : " + savedInstanceState + ", child class : " + this);

        // getDialog() is null here after onCreateDialog took the restored or finishing branch.
        if(getDialog() == null) {
            return null;
        } else {
            return createView();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getDialog() == null) {
            dismiss();
        } else {
            // activityCreated runs only when a dialog was actually created.
            activityCreated();
        }
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void activityCreated() {
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog window to fill the screen on each start.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // The activity may have started finishing after the dialog was created; if so, the dialog
        // is closed instead of being shown.
        if(dialog != null && isNotRunningActivity()) {
            dialog.dismiss();
        }
    }

    public abstract View createView();

    protected void showProgressDialog() {
        if (progressDialog == null) {
            ToyLog.d("progressDialog is null.");
        } else if (progressDialog.isShowing() == false) {
            progressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog == null) {
            ToyLog.d("progressDialog is null.");
        } else if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected boolean isShowingProgressDialog() {
        return progressDialog == null ? false : progressDialog.isShowing();
    }

    protected Handler getMainLooperHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        return handler;
    }

    protected void runOnUiThread(@NonNull Runnable action) {
        // On the main thread the action runs at once, synchronously; from any other thread it is
        // queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            getMainLooperHandler().post(action);
        }
    }

    protected boolean isNotRunningActivity() {
        // With no attached activity, the fragment counts as not running.
        boolean finished = true;
        Activity activity = getActivity();
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                finished = activity.isFinishing() || activity.isDestroyed();
            } else {
                finished = activity.isFinishing();
            }
        }

        return finished;
    }

    protected boolean isRunningActivity() {
        return !isNotRunningActivity();
    }

    public static int getToyDefaultTheme(Activity activity) {
        int style;
        // FullScreen 모드일때에는 FullScreen Theme을 적용한다.
        if((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            style = R.style.ToyDialogThemeFullScreen;
        } else {
            style = R.style.ToyDialogTheme;
        }
        return style;
    }

    /** Back closes the dialog as dismiss() does, so a host's dismiss delegate hears it too. */
    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // The delegate NPDialogActivity sets finishes the host activity rather than dismissing the
        // fragment here.
        if (dismissDelegate != null) {
            dismissDelegate.dismiss();
        } else {
            // Allowing state loss means dismissing after the host has saved its state does not
            // throw.
            super.dismissAllowingStateLoss();
        }
    }
}
