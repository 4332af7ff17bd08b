/*
 * Reads and writes the user's push policies on the push server and shows a screen of switches for
 * them. Every server call goes through post, which stamps the result with that call's own request
 * tag before passing it on. showPushSettingDialog chains its reads: first the push policies, then,
 * in version 1, the SMS state from the policy manager, and only then does it build the dialog on
 * the UI thread. A failure at any step answers the listener with the screen's tag and opens
 * nothing. The switches write with no listener, and closing the dialog answers success.
 */
package kr.co.callalin.npaccount.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetSmsEnabledResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.toy.android.ui.baseplate.view.adapter.NXPAdInformationListAdapter;
import kr.co.callalin.toy.android.ui.baseplate.view.adapter.model.NXPAdInformationItem;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The push service: the user's push policies on the push server and the settings screen for them.
 * Version 1 (manifest meta-data com.callalin.platform.push.version) shows push and SMS switches,
 * later versions ad and night push switches.
 */
public class NXPPush {

    /**
     * Read from the application config on each call; show compares it with 1 again on the UI
     * thread.
     */
    public static int getPushServiceVersion() {
        return NXPApplicationConfigManager.getInstance().getPushVersion();
    }

    /** Answers an NXToyGetPushPolicyResult; NotRegisteredNpsn when the user has none stored. */
    public static void getPolicy(Context applicationContext, NPListener listener) {
        // A null policies object makes the request a read, which picks the get path and the
        // NXToyGetPushPolicyResult answer class.
        post(new NXPPushPolicyRequest(null), NXToyRequestTag.GetPushPolicy, listener);
    }

    public static void setPolicy(Context applicationContext, NXPPushPolicies policies, NPListener listener) {
        post(new NXPPushPolicyRequest(policies), NXToyRequestTag.SetPushPolicy, listener);
    }

    /** Registers this device's push token (FCM) for the session's user, tagged OnPush. */
    public static void registerToken(Context applicationContext, String token, NPListener listener) {
        post(new NXPPushTokenRequest(token), NXToyRequestTag.OnPush, listener);
    }

    private static void post(NXToyPushRequest request, final NXToyRequestTag tag, final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The tag is set after the postman answers, so the listener can tell get, set and
                // token answers apart even though they come from the same kind of request.
                result.requestTag = tag.getValue();
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Loads the current settings, then shows one switch per setting; each switch writes at once.
     * Closing the screen answers success tagged ShowPushNSMSSetting (version 1) or ShowPushMenu.
     */
    public static void showPushSettingDialog(final Activity activity, final NXPPushMenuOption option, final NPListener listener) {
        final boolean isVersion1 = getPushServiceVersion() == 1;
        // The same tag is used for every answer of this screen, whether it is a failure or the
        // final close.
        final int tag = (isVersion1 ? NXToyRequestTag.ShowPushNSMSSetting : NXToyRequestTag.ShowPushMenu).getValue();
        getPolicy(activity, new NPListener() {
            @Override
            public void onResult(final NXToyResult policyResult) {
                // NotRegisteredNpsn is not treated as a failure here: a user with nothing stored
                // still gets the screen, with default settings.
                if (policyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()
                        && policyResult.errorCode != NXPPushErrorCode.NotRegisteredNpsn.getValue()) {
                    policyResult.requestTag = tag;
                    if (listener != null) {
                        listener.onResult(policyResult);
                    }
                    return;
                }
                NXPPushPolicies stored = ((NXToyGetPushPolicyResult) policyResult).result.policies;
                // A missing policies object becomes a new NXPPushPolicies, whose booleans default
                // to false, so both push switches start off.
                final NXPPushPolicies policies = stored == null ? new NXPPushPolicies() : stored;
                if (!isVersion1) {
                    show(activity, option, policies, false, tag, listener);
                    return;
                }
                // Version 1 also needs the SMS state before the screen can be built; later
                // versions skip this request.
                NXPPolicyManager.getInstance().getSmsEnabled(activity, new NPListener() {
                    @Override
                    public void onResult(NXToyResult smsResult) {
                        // PERMISSION_DENIED still opens the screen, with the SMS switch taken from
                        // that answer's isEnable.
                        if (smsResult.errorCode != NXToyErrorCode.SUCCESS.getCode()
                                && smsResult.errorCode != NXToyErrorCode.PERMISSION_DENIED.getCode()) {
                            smsResult.requestTag = tag;
                            if (listener != null) {
                                listener.onResult(smsResult);
                            }
                            return;
                        }
                        show(activity, option, policies, ((NXToyGetSmsEnabledResult) smsResult).result.isEnable, tag, listener);
                    }
                });
            }
        });
    }

    private static void show(final Activity activity, final NXPPushMenuOption option, final NXPPushPolicies policies,
                             final boolean smsEnabled, final int tag, final NPListener listener) {
        // The dialog is built and shown on the activity's UI thread, whichever thread delivered
        // the answers.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NXToyLocaleManager locale = NXToyLocaleManager.getInstance(activity);
                boolean isVersion1 = getPushServiceVersion() == 1;
                final List<NXPAdInformationItem> items = new ArrayList<>();
                // The first row is always the ad push switch; its text is replaced only when an
                // option with a non-null pushLabel is given.
                final NXPAdInformationItem pushItem = new NXPAdInformationItem(
                        label(option == null ? null : option.pushLabel, locale.getString(R.string.npres_push_setting_ad)), policies.isEnableAdPolicy(), true);
                // The second row is the SMS switch in version 1, set from getSmsEnabled, and the
                // night push switch otherwise, set from the stored policies.
                final NXPAdInformationItem secondItem = isVersion1
                        ? new NXPAdInformationItem(label(option == null ? null : option.smsLabel, locale.getString(R.string.npres_push_setting_sms)), smsEnabled, true)
                        : new NXPAdInformationItem(locale.getString(R.string.npres_push_setting_night), policies.isEnableNightPolicy(), true);
                items.add(pushItem);
                items.add(secondItem);

                final NXPAdInformationListAdapter adapter = new NXPAdInformationListAdapter(activity, items);
                final boolean smsRow = isVersion1;
                adapter.setOnItemClickListener(new NXPAdInformationListAdapter.ItemClickListener() {
                    @Override
                    public void onClickItem(CompoundButton v, NXPAdInformationItem item) {
                        // A callback whose state the item already holds is ignored, so only a real
                        // toggle writes anything.
                        if (item.isChecked() == v.isChecked()) {
                            return;
                        }
                        item.setChecked(v.isChecked());
                        // The SMS row writes the phone number policy for the device's number
                        // instead of the push policies, and returns before setPolicy is called.
                        if (item == secondItem && smsRow) {
                            String number = NXTelephonyUtil.getPhoneNumber(activity);
                            if (item.isChecked()) {
                                NXPPolicyManager.getInstance().putPhoneNumberPolicy(number, null);
                            } else {
                                NXPPolicyManager.getInstance().deletePhoneNumberPolicy(number, null);
                            }
                            return;
                        }
                        // Night push goes only with ad push.
                        policies.setEnableAdPolicy(pushItem.isChecked());
                        if (!smsRow) {
                            // Tracing it: with ad and night both on, turning ad off gives false &&
                            // true = false, so night is cleared too; turning night on while ad is
                            // off is undone at once; turning ad back on leaves night off.
                            secondItem.setChecked(pushItem.isChecked() && secondItem.isChecked());
                            policies.setEnableNightPolicy(secondItem.isChecked());
                        }
                        // Redraws the list so that a switch forced off above is shown off.
                        adapter.notifyDataSetChanged();
                        // The whole policies object is sent on every toggle; with a null listener,
                        // post passes the answer to no one.
                        setPolicy(activity, policies, null);
                    }
                });

                ListView listView = new ListView(activity);
                listView.setAdapter(adapter);
                // The confirm button has no handler of its own and just closes the dialog, which
                // then reaches the dismiss listener like any other way of closing.
                new AlertDialog.Builder(activity)
                        .setTitle(label(option == null ? null : option.title, locale.getString(R.string.npres_push_setting_title)))
                        .setView(listView)
                        .setPositiveButton(locale.getString(R.string.confirm), null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (listener != null) {
                                    // Closing always answers success, whatever the switch writes
                                    // answered.
                                    listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", "", tag));
                                }
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * The game's text is used whenever it is non-null; otherwise the SDK's own string is used.
     */
    private static String label(String given, String own) {
        return given == null ? own : given;
    }
}
