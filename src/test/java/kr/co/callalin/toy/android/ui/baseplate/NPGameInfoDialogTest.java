/*
 * Checks that the game info dialog fills its views from the JSON it is built with, and that its
 * close button finishes the activity hosting it. The first dialog is shown through
 * NPDialogActivityManager, which starts an NPDialogActivity instead of drawing on the game.
 * Robolectric only records that start, so the test builds the host from the started Intent itself.
 * The second dialog is shown straight on the game activity with no JSON.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.NPDialogActivity;
import kr.co.callalin.toy.android.ui.NPDialogActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game info dialog shows the rating, content icons and company from the given JSON, or a bare
 * "Setting" screen without it.
 */
@RunWith(RobolectricTestRunner.class)
public class NPGameInfoDialogTest {

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the view has no such child.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void gameInfoShowsRatingIconsAndCompanyAndClosesItsHost() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        NPGameInfoDialog dialog = NPGameInfoDialog.newInstance(game,
                "{\"title\":\"Toy\",\"grbRating\":\"15\",\"grbField\":[\"폭력성\",\"공포\",\"other\"],\"company\":\"Callalin\",\"companyNo\":\"CC-1\"}");
        NPDialogActivityManager.getInstance().showDialog(game, dialog, NPGameInfoDialog.TAG);
        Intent started = shadowOf(game).getNextStartedActivity();
        NPDialogActivity host = Robolectric.buildActivity(NPDialogActivity.class, started).setup().get();
        // Runs the host's pending fragment work, so getView below is no longer null.
        shadowOf(Looper.getMainLooper()).idle();

        View view = dialog.getView();
        assertEquals("Toy", text(view, R.id.title));
        assertEquals("15세이용가", text(view, R.id.game_info_age_rating));
        // One icon per grbField entry: three entries here, the "other" one included.
        assertEquals(3, ((ViewGroup) view.findViewById(R.id.game_info_rating_icons)).getChildCount());
        assertEquals("Callalin", text(view, R.id.game_info_company_name));
        assertEquals("CC-1", text(view, R.id.game_info_company_no));
        view.findViewById(R.id.closeBtn).performClick();
        assertTrue(host.isFinishing());

        // Without game info the dialog still opens, with the default title and rating.
        NPGameInfoDialog empty = NPGameInfoDialog.newInstance(game, null);
        empty.showDialog(game, NPGameInfoDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Setting", text(empty.getView(), R.id.title));
        assertEquals("전체이용가", text(empty.getView(), R.id.game_info_age_rating));
    }
}
