// Stand-in for the Play Games sign-in screen that a ConnectionResult's resolution starts.
package com.google.android.gms.games;

import com.callalin.stubs.OneFieldScreen;

/**
 * The player types a gamer name and taps Continue: that player (its id made from the name) is
 * signed in to PlayGamesAccount and the screen answers OK. Back leaves it cancelled.
 */
public class SignInActivity extends OneFieldScreen {
    public SignInActivity() {
        super("Sign in to Play Games", "Gamer name", "Continue");
    }

    @Override
    protected String answer(String name) {
        if (name.isEmpty()) {
            return "Enter a gamer name";
        }
        PlayGamesAccount.current().signIn(new Player("g" + idOf(name), name, System.currentTimeMillis()));
        setResult(RESULT_OK);
        return null;
    }
}
