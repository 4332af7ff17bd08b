/*
 * Helpers for the account screens: marking substrings of a text as underlined clickable spans,
 * showing an alert with one confirm button, a long toast or a web dialog, and building the legal,
 * privacy, terms and sign-up addresses. The legal, privacy and terms addresses come from the
 * country stored in the common preferences. The sign-up address comes from the Arena server entry
 * in the application config. Every method is static and keeps no state of its own.
 */
package kr.co.callalin.android.sns.nxarena.util;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.android.sns.nxarena.ui.NXPArenaWebDialog;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NXPArenaUtil {

    /**
     * NPNexonCom compares the verify mode it reads from the preferences against VERIFY_MODE_S when
     * it builds the browser sign-up link.
     */
    public static final int VERIFY_MODE_C = 0;
    public static final int VERIFY_MODE_N = 1;
    public static final int VERIFY_MODE_S = 2;

    /**
     * Each entry's content must occur in aString, and only its first occurrence is styled. If two
     * entries share the same content, both spans land on the same range.
     */
    public static Spannable makeSpannable(String aString, List<NXClickableSpan> clickableSpanList) {
        Spannable spannable = new SpannableString(aString);
        for (NXClickableSpan aNXClickableSpan : clickableSpanList) {
            String targetString = aNXClickableSpan.getContent();
            // indexOf finds the first match. For "Read terms and terms", a content of "terms"
            // marks only the range 5 to 10.
            int startIndexOfTarget = aString.indexOf(targetString);
            int endIndexOfTarget = startIndexOfTarget + targetString.length();
            spannable.setSpan(aNXClickableSpan.getClickableSpan(), startIndexOfTarget, endIndexOfTarget, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new UnderlineSpan(), startIndexOfTarget, endIndexOfTarget, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(Color.parseColor("#000000"), startIndexOfTarget, endIndexOfTarget, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    /**
     * The dialog has only a positive button. Its handler body is empty, so the caller gets no
     * callback when the alert is confirmed.
     */
    public static void showErrorAlert(final Activity activity, String errorMsg) {
        new NXPAlertDialog.Builder(activity)
                .setMessage(errorMsg)
                .setPositiveButton(NXLocalizedString.getText(activity, NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_error_alret_confirm), new NXClickListener() {
                    @Override
                    public void onSwallowClick(View v) {

                    }
                }).create().show();
    }

    /**
     * The toast is posted through runOnUiThread, so callers on background threads, such as request
     * callbacks, can use it.
     */
    public static void showToastMessage(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                NXToastUtil.show(activity, msg, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * 웹뷰창 열기
     *
     * @param activity
     * @param url
     */
    public static void showWeb(Activity activity, String url) {
        // The dialog is added through the activity's framework FragmentManager under a fixed tag.
        NXPArenaWebDialog webDialog = NXPArenaWebDialog.newInstance(activity, url);
        webDialog.show(activity.getFragmentManager(), "NXPArenaWebDialog");
    }

    /**
     * Builds the shared base of the legal pages from the stored country code. Only TW and TH
     * change the subdomain. The other listed codes change only the language, and any unlisted code
     * keeps "www" and "en".
     */
    private static String getLegalURL() {
        String country = NXToyCommonPreferenceController.getInstance().getCountry();
        String lang = "en";
        String domain = "www";

        // Worked cases: "TW" gives subdomain "tw" and language "zh", "TH" gives "th" and "th",
        // "DE" gives "www" and "de", and "JP" falls through to "www" and "en".
        if (country.equals("TW")) {
            domain = "tw";
            lang = "zh";
        } else if (country.equals("TH")) {
            domain = "th";
            lang = "th";
        } else if (country.equals("RU")) {
            lang = "ru";
        } else if (country.equals("DE")) {
            lang = "de";
        } else if (country.equals("ES")) {
            lang = "es";
        } else if (country.equals("FR")) {
            lang = "fr";
        } else if (country.equals("IT")) {
            lang = "it";
        } else if (country.equals("TR")) {
            lang = "tr";
        } else if (country.equals("PT")) {
            lang = "pt";
        } else if (country.equals("NL")) {
            lang = "nl";
        } else if (country.equals("PL")) {
            lang = "pl";
        }

        // The first %s is the subdomain and the second is the language path segment. The privacy
        // and terms getters append their own suffix to this.
        return String.format("https://%s.callalin.com/main/%s/legal", domain, lang);
    }

    /**
     * Appends "/privacy" to the country-specific legal base, so the result follows the same
     * country rules as getLegalURL.
     */
    public static String getPolicyURL() {
        return getLegalURL() + "/privacy";
    }

    /**
     * Appends "/tou" to the same legal base used for the privacy page.
     */
    public static String getTermURL() {
        return getLegalURL() + "/tou";
    }

    /**
     * Joins the configured Arena server address and the sign-up path with a single "/". If the
     * configured address already ends in "/", the result holds "//".
     */
    public static String getSignUpURL() {
        return String.format("%s/%s", NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Arena).getUrl(), "account/global/signup?app_type=toy");
    }

    /********************************************************************************************/
    // Inner Classes
    /********************************************************************************************/
    public static class NXClickableSpan {
        /**
         * The text to find inside the string passed to makeSpannable, paired with the
         * ClickableSpan to put over its first match.
         */
        String content;
        ClickableSpan clickableSpan;

        public NXClickableSpan(@NonNull String aString, @NonNull ClickableSpan aClickableSpan) {
            this.content = aString;
            this.clickableSpan = aClickableSpan;
        }

        public String getContent() {
            return content;
        }

        public ClickableSpan getClickableSpan() {
            return clickableSpan;
        }

    }

}
