// Stand-in for Google Play services' com.google.android.gms.games.Games: the Play Games entry
// points, over the in-memory PlayGamesAccount.
package com.google.android.gms.games;

import android.content.pm.PackageManager;
import android.view.View;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.stats.Stats;
import com.google.android.gms.games.video.Videos;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Players Players = new Players();
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Stats Stats = new Stats();
    public static final Videos Videos = new Videos();

    private Games() {
    }

    /** The APP_ID meta-data of the game's manifest. */
    public static String getAppId(GoogleApiClient client) {
        try {
            return client.getContext().getPackageManager().getApplicationInfo(client.getContext().getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.google.android.gms.games.APP_ID");
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return null;
        }
    }

    public static PendingResult<Status> signOut(GoogleApiClient client) {
        client.checkConnected();
        PlayGamesAccount.current().signIn(null);
        return new PendingResult<>(new Status(GamesStatusCodes.STATUS_OK));
    }

    public static void setViewForPopups(GoogleApiClient client, View view) {
        // This only checks the connection. The view is ignored, and no popups are shown.
        client.checkConnected();
    }
}
