package kr.co.callalin.npaccount.board.result.model;

/**
 * The author of a community thread, as the community server sends it; the SDK reads none of its
 * fields.
 */
public class NXToyCommunityUser {
}
