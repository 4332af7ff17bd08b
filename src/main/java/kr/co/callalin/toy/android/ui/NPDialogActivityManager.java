/*
 * Launches each NPDialogBase in its own NPDialogActivity and links the two through an integer id.
 * showDialog stores the dialog under a fresh id, registers lifecycle callbacks once, and starts
 * the activity with that id as an intent extra. The callbacks read the extra back to attach the
 * created activity to its record, show the dialog on start, and drop the record on destroy.
 * closeDialog finds a record by tag, or takes the newest one, and finishes its activity. The
 * callbacks unregister themselves once no records remain, and the next showDialog registers them
 * again.
 */
package kr.co.callalin.toy.android.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter;
import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.util.NXStringUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public class NPDialogActivityManager {
    /**
     * Intent extra key for the id that ties a launched NPDialogActivity to its NPDialogInfo
     * record.
     */
    private static final String KEY_DIALOG_ACTIVITY_ID = "DialogActivityId";

    /**
     * Keyed by activity id. SparseArray keeps its keys in ascending order, and ids only grow, so
     * the last index holds the most recently shown dialog.
     */
    private SparseArray<NPDialogInfo> dialogInfos = new SparseArray<NPDialogInfo>();
    /**
     * The first id issued is 1, because incrementAndGet runs before first use; this leaves 0 free
     * to mean "no id" in the lookups.
     */
    private AtomicInteger lastActivityId = new AtomicInteger();

    /**
     * Null while no callbacks are registered; the field doubles as the flag that registration is
     * in place.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

    /**
     * Holder-class idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class Singleton {
        public static final NPDialogActivityManager instance = new NPDialogActivityManager();
    }

    public static NPDialogActivityManager getInstance() {
        return Singleton.instance;
    }

    public void showDialog(@NonNull Activity activity, @NonNull NPDialogBase dialog, @Nullable String tag) {
        int activityId = lastActivityId.incrementAndGet();
        // The record is stored before startActivity so it already exists when the new activity's
        // creation callback looks it up.
        setDialogInfo(activityId, dialog, tag);
        addActivityLifecycleCallbacks();

        Intent intent = new Intent(activity, NPDialogActivity.class);
        // The dialog appears over the caller with no screen transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(KEY_DIALOG_ACTIVITY_ID, activityId);
        activity.startActivity(intent);
    }

    public boolean closeDialog(@Nullable String tag) {
        NPDialogInfo dialogInfo = getLastDialogInfo(tag);
        if (dialogInfo == null) {
            return false;
        }

        NPDialogActivity activity = dialogInfo.getActivity();
        // The activity is held weakly and is attached only after it is created, so it may be null
        // here; the record is still removed and true is returned.
        if (activity != null) {
            activity.closeDialog();
        }

        removeDialogInfo(dialogInfo);
        return true;
    }

    private void addActivityLifecycleCallbacks() {
        if (activityLifecycleCallbacks == null) {
            activityLifecycleCallbacks = new NXPActivityLifecycleCallbackAdapter() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    super.onActivityCreated(activity, savedInstanceState);
                    // Compares exact class names, so subclasses of NPDialogActivity are not
                    // matched.
                    if (NPDialogActivity.class.getName().equals(activity.getClass().getName())) {
                        NPDialogInfo dialogInfo = getDialogInfo(activity);
                        if (dialogInfo != null) {
                            // A weak reference keeps the record from holding a destroyed activity
                            // alive.
                            dialogInfo.setActivity((NPDialogActivity) activity);
                        }
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    super.onActivityStarted(activity);
                    if (NPDialogActivity.class.getName().equals(activity.getClass().getName())) {
                        NPDialogInfo dialogInfo = getDialogInfo(activity);
                        // Runs on every start, including a return from another activity;
                        // NPDialogActivity.showDialog skips the call if the tag is already
                        // attached.
                        if (dialogInfo != null) {
                            ((NPDialogActivity) activity).showDialog(dialogInfo.getDialog(), dialogInfo.getTag());
                        }
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    super.onActivityDestroyed(activity);
                    if (NPDialogActivity.class.getName().equals(activity.getClass().getName())) {
                        // Also clears records for activities closed by back or dismiss rather than
                        // by closeDialog; after closeDialog the record is already gone, so this
                        // remove does nothing.
                        removeDialogInfo(activity);
                        if (dialogInfos.size() <= 0) {
                            // Clearing the field after unregistering lets
                            // addActivityLifecycleCallbacks register a new adapter on the next
                            // showDialog.
                            NXPActivityLifecycleCallbackManager.getInstance().removeActivityLifecycleCallbacks(this);
                            activityLifecycleCallbacks = null;
                        }
                    }
                }
            };
            NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    private void setDialogInfo(int activityId, @NonNull NPDialogBase dialog, String tag) {
        dialogInfos.put(activityId, new NPDialogInfo(activityId, dialog, tag));
    }

    @Nullable
    private NPDialogInfo getDialogInfo(@NonNull Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return null;
        }

        // A missing extra yields 0, which no issued id uses.
        int activityId = intent.getIntExtra(KEY_DIALOG_ACTIVITY_ID, 0);
        if (activityId > 0) {
            return dialogInfos.get(activityId);
        }

        return null;
    }

    @Nullable
    private NPDialogInfo getLastDialogInfo(@Nullable String tag) {
        int dialogCount = dialogInfos.size();
        if (dialogCount <= 0) {
            return null;
        }

        // With a tag, the scan runs from the highest id down, so among dialogs that share a tag
        // the newest wins; if nothing matches, null is returned.
        if (NXStringUtil.isNull(tag) == false) {
            for (int i = dialogCount - 1; i >= 0; i--) {
                NPDialogInfo dialogInfo = dialogInfos.valueAt(i);
                if (tag.equals(dialogInfo.getTag())) {
                    return dialogInfo;
                }
            }
        } else {
            // Without a tag the newest dialog is chosen; for example, with ids 3, 5 and 8 stored,
            // valueAt(2) returns the record for id 8.
            return dialogInfos.valueAt(dialogCount - 1);
        }

        return null;
    }

    private void removeDialogInfo(@NonNull Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }

        int activityId = intent.getIntExtra(KEY_DIALOG_ACTIVITY_ID, 0);
        if (activityId > 0) {
            dialogInfos.remove(activityId);
        }
    }

    private void removeDialogInfo(@NonNull NPDialogInfo dialogInfo) {
        dialogInfos.remove(dialogInfo.getActivityId());
    }

    /**
     * Ties one dialog, its optional tag and its host activity to the id that was sent in the
     * launch intent.
     */
    private class NPDialogInfo {
        private int activityId;
        private NPDialogBase dialog;
        private String tag;
        private WeakReference<NPDialogActivity> weakActivity;

        NPDialogInfo(int activityId, @NonNull NPDialogBase dialog, @Nullable String tag) {
            this.activityId = activityId;
            this.dialog = dialog;
            this.tag = tag;
        }

        int getActivityId() {
            return activityId;
        }

        @NonNull
        NPDialogBase getDialog() {
            return dialog;
        }

        @Nullable
        String getTag() {
            return tag;
        }

        void setActivity(@NonNull NPDialogActivity activity) {
            weakActivity = new WeakReference<NPDialogActivity>(activity);
        }

        @Nullable
        NPDialogActivity getActivity() {
            return weakActivity == null ? null : weakActivity.get();
        }
    }
}
