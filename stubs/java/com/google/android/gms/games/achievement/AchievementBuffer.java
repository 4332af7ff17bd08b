// Stand-in for Google Play services' com.google.android.gms.games.achievement.AchievementBuffer.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Unlike the public buffer, this stub has no get(int) or getCount().
 */
public final class AchievementBuffer implements Iterable<Achievement> {
    private List<Achievement> achievements;

    AchievementBuffer(List<Achievement> achievements) {
        this.achievements = new ArrayList<>(achievements);
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }

    public void close() {
        achievements = new ArrayList<>();
    }
}
