/*
 * Walks through the terms flow. showTermsOfAgree shows the terms dialog before login, and agreeing
 * there saves the choices and answers with them. After login, agree() sends those same terms, and
 * getTermsList reads them back. The dialog is a fragment, found by its tag once it has been added.
 * Answers pass through the inherited result field and await().
 */
package kr.co.callalin.npaccount.terms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import kr.co.callalin.android.sns.Screens;
import kr.co.callalin.android.sns.ServerTest;
import kr.co.callalin.npaccount.auth.result.NXToyTermResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.toy.android.ui.auth.NXPTermsDialog;

/**
 * Terms through the terms manager against the stand-in server.
 */
public class NXPTermsManagerTest extends ServerTest {
    private Activity activity;

    @Before
    public void setUp() {
        NXToySessionManager.getInstance().getSession().setNpsn(41L);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private NXPTermsDialog termsDialog() throws InterruptedException {
        // showTermsOfAgree may return before the fragment has been added, so the lookup waits
        // until the tag is found.
        Screens.waitFor(() -> activity.getFragmentManager().findFragmentByTag("NXPTermsDialog") != null);
        return (NXPTermsDialog) activity.getFragmentManager().findFragmentByTag("NXPTermsDialog");
    }

    @Test
    public void preLoginTermsAreChosenInTheDialogAndSavedThenAgreedAndListed() throws Exception {
        NXPTermsManager manager = NXPTermsManager.getInstance();
        manager.showTermsOfAgree(activity, r -> result = r);
        NXPTermsDialog dialog = termsDialog();
        View view = dialog.getDialog().findViewById(R.id.npterms_agree_and_start);
        // Two required terms are undecided: the start button waits for them.
        assertFalse(view.isEnabled());
        // Agree-all checks every term. As the next await shows, the saved choices are delivered
        // without a tap on the start button.
        dialog.getDialog().findViewById(R.id.npterms_agree_all).performClick();

        NXToyTermResult chosen = (NXToyTermResult) await();
        assertEquals(NXToyRequestTag.SaveTermsOfAgree.getValue(), chosen.requestTag);
        assertEquals(3, chosen.result.terms.size());
        for (NXToyTerm term : chosen.result.terms) {
            assertEquals(NXPTermsManager.TERMS_AGREE, term.isAgree);
        }
        // Saving the choices also sets the terms-of-agree preference flag.
        assertTrue(NXToyCommonPreferenceController.getInstance().getIsTermsOfAgree());

        // After login: agree the saved choices; the list read back carries them.
        manager.agree(activity, chosen.result.terms, r -> result = r);
        assertEquals(0, await().errorCode);
        // After agree, the session's login terms list holds all three terms.
        assertEquals(3, NXToySessionManager.getInstance().getSession().getLoginTermsList().size());
        NXToyCommonPreferenceController.getInstance().setIsTermsOfAgree(false);
        manager.getTermsList(r -> result = r);
        List<NXToyTerm> listed = ((NXToyTermsListResult) await()).result.terms;
        // The third term listed comes back agreed, and didCheckAllTerms accepts the whole list.
        assertEquals(NXPTermsManager.TERMS_AGREE, listed.get(2).isAgree);
        assertTrue(manager.didCheckAllTerms(listed));
    }
}
