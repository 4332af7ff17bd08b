/*
 * Callback run with the thread whose row was tapped in the thread list.
 */
package kr.co.callalin.toy.android.ui.board.view;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;

public interface NXPCommunityThreadListener {
    void onClickThread(NXToyCommunityThread thread);
}
