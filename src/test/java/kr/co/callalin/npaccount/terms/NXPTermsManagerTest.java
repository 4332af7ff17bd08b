package kr.co.callalin.npaccount.terms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;
import com.callalin.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyTermResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.toy.android.ui.auth.NXPTermsDialog;

/**
 * Terms through the terms manager against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPTermsManagerTest {
    private StubServer server;
    private Activity activity;
    private NXToyResult result;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        NXToySessionManager.getInstance().getSession().setNpsn(41L);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private NXToyResult await() throws InterruptedException {
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result);
        NXToyResult got = result;
        result = null;
        return got;
    }

    private NXPTermsDialog termsDialog() throws InterruptedException {
        for (int i = 0; i < 200 && activity.getFragmentManager().findFragmentByTag("NXPTermsDialog") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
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
        dialog.getDialog().findViewById(R.id.npterms_agree_all).performClick();

        NXToyTermResult chosen = (NXToyTermResult) await();
        assertEquals(NXToyRequestTag.SaveTermsOfAgree.getValue(), chosen.requestTag);
        assertEquals(3, chosen.result.terms.size());
        for (NXToyTerm term : chosen.result.terms) {
            assertEquals(NXPTermsManager.TERMS_AGREE, term.isAgree);
        }
        assertTrue(NXToyCommonPreferenceController.getInstance().getIsTermsOfAgree());

        // After login: agree the saved choices; the list read back carries them.
        manager.agree(activity, chosen.result.terms, r -> result = r);
        assertEquals(0, await().errorCode);
        assertEquals(3, NXToySessionManager.getInstance().getSession().getLoginTermsList().size());
        NXToyCommonPreferenceController.getInstance().setIsTermsOfAgree(false);
        manager.getTermsList(r -> result = r);
        List<NXToyTerm> listed = ((NXToyTermsListResult) await()).result.terms;
        assertEquals(NXPTermsManager.TERMS_AGREE, listed.get(2).isAgree);
        assertTrue(manager.didCheckAllTerms(listed));
    }
}
