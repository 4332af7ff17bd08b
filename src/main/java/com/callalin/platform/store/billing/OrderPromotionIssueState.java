/*
 * Overrides only the issue type sent and the next step handed out by getNextOrderState; the rest
 * of issuing comes from OrderIssueState.
 */
package com.callalin.platform.store.billing;

/**
 * Issues a promotion stamp for a purchase the vendor already holds, so the vendor purchase screen
 * is skipped and the purchase data goes straight to the server.
 */
class OrderPromotionIssueState extends OrderIssueState {
    @Override
    protected OrderState getNextOrderState() {
        return new OrderPurchaseState();
    }

    @Override
    protected String getIssueType() {
        return ISSUE_TYPE_PROMOTION;
    }
}
