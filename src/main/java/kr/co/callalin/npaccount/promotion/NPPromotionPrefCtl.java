/*
 * Keeps the promotion data in one private SharedPreferences file behind a single process-wide
 * instance. Each key is a fixed prefix plus the banner sn or placement id, so every banner and
 * placement has its own entry. A read of a missing entry answers "". Writes use apply, which
 * queues the commit in the background. When the finalizer runs it drops the instance, and the next
 * getInstance opens the file again.
 */
package kr.co.callalin.npaccount.promotion;

import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.platform.NXPFinalizer;

/**
 * The promotion preferences (NXPDisposalUtil.PROMOTION_PREF_NAME): per banner sn, the yyyyMMdd day
 * on which the user chose not to see it again, or "" when unchosen; per placement id, the
 * promotion last fetched (its result as JSON), or "" when none was.
 */
public class NPPromotionPrefCtl {
    /** The name NXPDisposalUtil.PROMOTION_PREF_NAME clears on a reset. */
    private static final String PREF_NAME = "promotion_pref";
    /**
     * For example, the entry for banner sn 7 is stored under "banner_not_show_date_7".
     */
    private static final String KEY_NOT_SHOW_DATE = "banner_not_show_date_";
    private static final String KEY_PROMOTION = "promotion_";

    private static NPPromotionPrefCtl instance;
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    private SharedPreferences preferences;

    private NPPromotionPrefCtl(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized NPPromotionPrefCtl getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the instance never holds the Activity that
            // first asked for it.
            instance = new NPPromotionPrefCtl(context.getApplicationContext());
        }
        return instance;
    }

    public void setNotShowDateForBanner(int sn, String date) {
        // A later call for the same sn overwrites the stored day; nothing here ever removes an
        // entry.
        preferences.edit().putString(KEY_NOT_SHOW_DATE + sn, date).apply();
    }

    public String getNotShowDateForBanner(int sn) {
        return preferences.getString(KEY_NOT_SHOW_DATE + sn, "");
    }

    public void setPromotion(String placementId, String promotionJson) {
        // The JSON is stored as given, and a later fetch for the same placement replaces it.
        preferences.edit().putString(KEY_PROMOTION + placementId, promotionJson).apply();
    }

    public String getPromotion(String placementId) {
        return preferences.getString(KEY_PROMOTION + placementId, "");
    }
}
