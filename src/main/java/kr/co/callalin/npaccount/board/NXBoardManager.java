/*
 * Opens the SDK's web-based screens: board pages, help centre, forum, game info, web shop and
 * offerwall. Page addresses are built from the configured server URLs plus the client id, locale
 * or session values. Every dialog is shown through runOnUiThread, so callers need not be on the UI
 * thread. Only showWeb keeps its dialog, in webDialog, so that closeWeb can dismiss it later. The
 * offerwall works only after setOfferwall has been given the enter answer's data.
 */
package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.NXPFinalizer;

import java.util.Map;

import kr.co.callalin.mdev.android.view.dialog.NXPDialogFragment;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.auth.request.NXToyGetSvcInfoForCSRequest;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.NXToyCustomerServiceInfoResult;
import kr.co.callalin.npaccount.auth.result.model.NXPToyOfferwall;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.baseplate.NPGameInfoDialog;
import kr.co.callalin.toy.android.ui.board.NPCSDialog;
import kr.co.callalin.toy.android.ui.board.NPForumDialog;
import kr.co.callalin.toy.android.ui.board.NXPOfferwallDialog;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Shows web pages (terms, notices, sign-up pages) in the SDK's web dialog, one at a time.
 */
public class NXBoardManager {
    private static NXBoardManager instance;
    /**
     * When this finalizer runs it clears the instance, so the next getInstance call builds a fresh
     * manager with no dialog or offerwall kept.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    /**
     * The last dialog showWeb built; each showWeb call replaces it, so closeWeb can only reach the
     * newest one.
     */
    private NXPWebDialog webDialog;
    /**
     * Null until setOfferwall is called, which keeps isAvailableOfferwall false until then.
     */
    private NXPToyOfferwall offerwall;

    /**
     * Synchronized so that two threads cannot both see null and build separate instances.
     */
    public static synchronized NXBoardManager getInstance(Context context) {
        if (instance == null) {
            instance = new NXBoardManager();
        }
        return instance;
    }

    /** The listener hears the dialog's close result (tag CloseWeb). */
    public void showWeb(final Activity activity, final NXPWebInfo webInfo, final NPCloseListener listener) {
        // The dialog work runs later on the UI thread, so webDialog is assigned only once this
        // runnable runs; a closeWeb called before then finds the previous value.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webDialog = NXPWebDialog.newInstance(activity, webInfo);
                webDialog.setCloseListener(listener);
                // The arguments carry webInfo as JSON, which drops the listeners.
                webDialog.setSchemeActions(webInfo.getSchemeActions());
                webDialog.showDialog(activity, NXPWebDialog.TAG);
            }
        });
    }

    public void closeWeb() {
        // The null check makes a second call do nothing, and clearing the field stops the same
        // dialog from being dismissed twice.
        if (webDialog != null) {
            webDialog.dismiss();
            webDialog = null;
        }
    }

    /** The board pages (notice, FAQ, item probability, event) fill the screen; closeWeb closes them too. */
    public void showNotice(Activity activity, NPCloseListener listener) {
        // The address is built by boardPage, e.g. "<page
        // server>/notice?client_id=<id>&locale=<locale>".
        showWeb(activity, boardPage("/notice", ""), listener);
    }

    public void showFAQ(Activity activity) {
        showWeb(activity, boardPage("/faq", ""), null);
    }

    public void showItemProbability(Activity activity) {
        showWeb(activity, boardPage("/probability", ""), null);
    }

    public void showEventWeb(Activity activity, String eventCode) {
        // The extra query starts with '&' because boardPage has already opened the query with '?';
        // an event code "a b" is encoded as "a%20b", giving
        // ".../event?client_id=...&locale=...&event_code=a%20b".
        NXPWebInfo webInfo = boardPage("/event", "&event_code=" + Uri.encode(eventCode));
        webInfo.setEventWeb(true);
        showWeb(activity, webInfo, null);
    }

    /** The customer centre's root page; the game's meta info reaches the page as gameMetaInfo. */
    public void showHelpCenter(Activity activity, Map<String, Object> metaInfo) {
        // Unlike boardPage, this address gets no client id or locale.
        NXPWebInfo webInfo = new NXPWebInfo(getServerUrl(NXPApplicationConfigInterface.ServerType.Page) + "/cc");
        // A null metaInfo is passed on as null rather than as a JSON string.
        show(activity, NPCSDialog.newInstance(activity, webInfo, metaInfo == null ? null : NXJsonUtil.toJsonString(metaInfo)), NPCSDialog.TAG);
    }

    /** A forum id of -1 opens the forum list. */
    public void showForum(Activity activity, int forumId) {
        // An empty NXPWebInfo is passed along with forumId.
        show(activity, NPForumDialog.newInstance(activity, new NXPWebInfo(), forumId), NPForumDialog.TAG);
    }

    /** The rating information comes from the service's customer-service info; a failure shows nothing. */
    public void showGameInfo(final Activity activity) {
        // The dialog is built only in the callback, after the request has finished.
        NXToyRequestPostman.getInstance().postRequest(new NXToyGetSvcInfoForCSRequest(), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // Any code other than success is logged and the method returns; the caller hears
                // nothing.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("game info not available: " + result.errorCode + " " + result.errorText);
                    return;
                }
                // The cast relies on a successful answer to this request being an
                // NXToyCustomerServiceInfoResult; its result set reaches the dialog as JSON.
                String gameInfo = NXJsonUtil.toJsonString(((NXToyCustomerServiceInfoResult) result).result);
                show(activity, NPGameInfoDialog.newInstance(activity, gameInfo), NPGameInfoDialog.TAG);
            }
        });
    }

    /** The web shop page for the signed-in user; the listener hears the close result. */
    public void webShop(Activity activity, int webShopId, final NPListener listener) {
        NXToySession session = NXToySessionManager.getInstance().getSession();
        // The npsn is appended as it is, while the client id and the token are encoded; for id 7
        // the address reads "<web shop
        // server>/webshop?id=7&client_id=<id>&npsn=<npsn>&np_token=<token>".
        NXPWebInfo webInfo = new NXPWebInfo(getServerUrl(NXPApplicationConfigInterface.ServerType.WebShop) + "/webshop?id=" + webShopId
                + "&client_id=" + Uri.encode(NXToyCommonPreferenceController.getInstance().getServiceClientId())
                + "&npsn=" + session.getNpsn() + "&np_token=" + Uri.encode(session.getNptoken()));
        webInfo.setFullScreen(true);
        // A null listener gets no adapter; otherwise the close result is forwarded unchanged to
        // NPListener.onResult.
        showWeb(activity, webInfo, listener == null ? null : new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult result) {
                listener.onResult(result);
            }
        });
    }

    /** The offerwall of the enter answer (NXToyEnterResult.result.offerwall), null when it offers none. */
    public void setOfferwall(NXPToyOfferwall offerwall) {
        this.offerwall = offerwall;
    }

    public boolean isAvailableOfferwall() {
        // All three must hold: the data has been set, available is true, and url passes
        // NXStringUtil.isNotNull.
        return offerwall != null && offerwall.available && NXStringUtil.isNotNull(offerwall.url);
    }

    /** Without an offerwall the listener hears UNSUPPORTED at once. */
    public void showOfferwall(Activity activity, NPCloseListener listener) {
        // No dialog is made; the result goes to the listener synchronously on the caller's thread,
        // and a null listener hears nothing.
        if (!isAvailableOfferwall()) {
            NXToyCloseResult result = new NXToyCloseResult();
            result.errorCode = NXToyErrorCode.UNSUPPORTED.getCode();
            result.errorText = "no offerwall";
            result.requestTag = NXToyRequestTag.ShowOfferwall.getValue();
            if (listener != null) {
                listener.onClose(result);
            }
            return;
        }
        // Unlike showWeb, this dialog is not kept in webDialog, so closeWeb does not close it.
        NXPOfferwallDialog dialog = NXPOfferwallDialog.newInstance(activity, new NXPWebInfo(offerwall.url), offerwall.title);
        dialog.setCloseListener(listener);
        show(activity, dialog, NXPOfferwallDialog.TAG);
    }

    /** A full-screen page on the page server for the game's client id and the locale. */
    private NXPWebInfo boardPage(String path, String moreQuery) {
        NXToyCommonPreferenceController preference = NXToyCommonPreferenceController.getInstance();
        // For example, path "/faq" with no extra query gives "<page
        // server>/faq?client_id=<id>&locale=<locale>"; moreQuery must begin with '&'.
        NXPWebInfo webInfo = new NXPWebInfo(getServerUrl(NXPApplicationConfigInterface.ServerType.Page) + path
                + "?client_id=" + Uri.encode(preference.getServiceClientId()) + "&locale=" + Uri.encode(preference.getLocale()) + moreQuery);
        webInfo.setFullScreen(true);
        return webInfo;
    }

    private String getServerUrl(NXPApplicationConfigInterface.ServerType type) {
        // The address is read from the config manager on every call; no URL is cached here.
        return NXPApplicationConfigManager.getInstance().getServerURL(type).getUrl();
    }

    private void show(final Activity activity, final NXPDialogFragment dialog, final String tag) {
        // Posts the work to the UI thread, so the dialog is shown there whichever thread calls.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.showDialog(activity, tag);
            }
        });
    }
}
