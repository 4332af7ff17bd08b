/*
 * Keeps OrderVendorCheckState's checking and swaps only the following step for
 * OrderPromotionIssueState.
 */
package com.callalin.platform.store.billing;

/**
 * A purchase found at the vendor without a stamp (a promotion code redeemed in the store): the
 * product is checked as for a payment, then a promotion stamp is issued for it.
 */
class OrderPromotionVendorCheckState extends OrderVendorCheckState {
    @Override
    protected OrderState getNextOrderState() {
        return new OrderPromotionIssueState();
    }
}
