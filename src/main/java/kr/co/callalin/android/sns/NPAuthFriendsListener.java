/*
 * Callback for a paged friends read. A false hasNext marks the last page, and the list is null
 * when the read fails or is not supported.
 */
package kr.co.callalin.android.sns;

import java.util.List;

/**
 * One page of a provider's friends; hasNext asks for the next page (NPAuthPlugin.getFriendsAll).
 */
public interface NPAuthFriendsListener {
    void onResult(int resultCode, String resultDetail, boolean hasNext, List<NPAuthUser> friendsList);
}
