/*
 * Implementers get the new orientation value and decide for themselves what in their layout
 * changes.
 */
package kr.co.callalin.toy.android.ui.board.view;

/**
 * A community screen part that lays itself out again when the screen turns.
 */
public interface NXPCommunityContentView {
    void setScreenOrientation(int orientation);
}
