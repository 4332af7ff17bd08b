/*
 * Shows the full-screen banners and the closing banner through their dialogs and turns the
 * dialogs' callbacks into listener calls. showBanner and showEndingBanner store the listener
 * before the dialog opens. Later the dialogs call clickBanner, dismissBannerDialog or
 * clickClosingBanner, which close the dialog and report to the stored listener. Each listener is a
 * field on the singleton, so a second show replaces the first listener. The choice not to show a
 * banner today is read from and written to NPPromotionPrefCtl.
 */
package kr.co.callalin.npaccount.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.callalin.core.util.NXDateUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.callalin.platform.NXPFinalizer;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.android.ui.banner.NXPClosingBannerDialog;

/**
 * Shows the promotion banners and the ending banner, and reports their clicks and closes to the
 * listener of the dialog last shown. A click's landInfo is the banner as JSON plus "isOpenOut"
 * (1 for a link tapped in the page, 0 for the work-on button).
 */
public class NXBannerManager {
    /**
     * These are the event codes the closing dialog passes to clickClosingBanner; any other value
     * is treated as a plain close.
     */
    private static final int CLOSING_EVENT_IMAGE = 0;
    private static final int CLOSING_EVENT_BUTTON = 1;
    private static final int CLOSING_EVENT_QUIT = 2;

    private static NXBannerManager instance;
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    private NPPromotionPrefCtl promotionPref;
    /**
     * Replaced on every showBanner that opens a dialog, and kept as it was when every banner is
     * filtered out.
     */
    private NPBannerListener bannerListener;
    private NPEndingBannerListener endingBannerListener;

    private NXBannerManager(Context context) {
        promotionPref = NPPromotionPrefCtl.getInstance(context);
    }

    public static synchronized NXBannerManager getInstance(Context context) {
        if (instance == null) {
            instance = new NXBannerManager(context);
        }
        return instance;
    }

    /**
     * Banners the user chose not to see today are left out; when none is left, the listener hears
     * onDismissBanner at once.
     */
    public void showBanner(Activity activity, List<NXToyBanner> banners, NPBannerListener listener) {
        String today = NXDateUtil.getCurrentTimeFormat("yyyyMMdd");
        List<NXToyBanner> shown = new ArrayList<>();
        for (NXToyBanner banner : banners) {
            // A banner is hidden only when its stored day equals today's yyyyMMdd, so a choice
            // made on an earlier day, or no stored day, lets it show again.
            if (!today.equals(promotionPref.getNotShowDateForBanner(banner.sn))) {
                shown.add(banner);
            }
        }
        if (shown.isEmpty()) {
            // The listener hears the close at once and is not stored, and no dialog is opened.
            listener.onDismissBanner();
            return;
        }
        bannerListener = listener;
        NPFullBannerDialog dialog = NPFullBannerDialog.newInstance(activity);
        dialog.setBannerInfoList(shown);
        dialog.showDialog(activity, NPFullBannerDialog.TAG);
    }

    public void showEndingBanner(Activity activity, String endBannerJson, NPEndingBannerListener listener) {
        endingBannerListener = listener;
        NXPClosingBannerDialog.newInstance(activity, endBannerJson).showDialog(activity, NXPClosingBannerDialog.TAG);
    }

    public void setNotShowDateForBanner(int sn, String date) {
        promotionPref.setNotShowDateForBanner(sn, date);
    }

    /** A click closes the banners and hands the landing to the game. */
    public void clickBanner(Activity activity, NPFullBannerDialog dialog, NXToyBanner banner, int isOpenOut) {
        dialog.dismiss();
        // Without a listener the dialog is still closed; only the report is skipped.
        if (bannerListener != null) {
            bannerListener.onBannerClick(activity, toLandInfo(banner, isOpenOut));
        }
    }

    public void dismissBannerDialog(Dialog dialog) {
        dialog.dismiss();
        if (bannerListener != null) {
            bannerListener.onDismissBanner();
        }
    }

    /**
     * Image and button clicks close the banner and report the click, quit closes it and reports
     * the exit; back (3) only reports the close, the dialog closing itself.
     */
    public void clickClosingBanner(Activity activity, NXPClosingBannerDialog dialog, NXToyBanner banner, int eventType) {
        if (eventType == CLOSING_EVENT_IMAGE || eventType == CLOSING_EVENT_BUTTON || eventType == CLOSING_EVENT_QUIT) {
            dialog.dismiss();
        }
        if (endingBannerListener == null) {
            return;
        }
        // Tracing the codes: image (0) reports a click with isOpenOut 1, button (1) reports a
        // click with 0, quit (2) calls onExit, and any other code, such as 3, reaches
        // onDismissBanner.
        if (eventType == CLOSING_EVENT_QUIT) {
            endingBannerListener.onExit(activity);
        } else if (eventType == CLOSING_EVENT_IMAGE || eventType == CLOSING_EVENT_BUTTON) {
            endingBannerListener.onBannerClick(activity, toLandInfo(banner, eventType == CLOSING_EVENT_IMAGE ? 1 : 0));
        } else {
            endingBannerListener.onDismissBanner();
        }
    }

    private String toLandInfo(NXToyBanner banner, int isOpenOut) {
        // Gson writes the banner's fields into a JSON object, and isOpenOut is added beside them,
        // so an image click gives the banner's serialized fields plus "isOpenOut":1.
        JsonObject landInfo = new Gson().toJsonTree(banner).getAsJsonObject();
        landInfo.addProperty("isOpenOut", isOpenOut);
        return landInfo.toString();
    }
}
