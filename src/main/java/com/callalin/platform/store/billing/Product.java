/*
 * A store-side copy of a vendor product. The ProductInterface constructor reads each getter once,
 * so the Product keeps those values even if the vendor object changes later. The id-only
 * constructor leaves every other field null and the micros at 0.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;

/**
 * A product as the store's vendor describes it; one built from an id alone is a placeholder for
 * an id the vendor did not return, with only the id set.
 */
public class Product {

    private final String productId;
    private String title;
    private String description;
    private String price;
    /**
     * The price in millionths of the currency unit; for example, 1990000 for 1.99.
     */
    private long priceAmountMicros;
    private String priceCurrencyCode;

    public Product(String productId) {
        this.productId = productId;
    }

    public Product(ProductInterface product) {
        // The id goes through the id-only constructor, so both constructors set productId the same
        // way.
        this(product.getProductId());
        this.title = product.getTitle();
        this.description = product.getDescription();
        this.price = product.getPrice();
        this.priceAmountMicros = product.getPriceAmountMicros();
        this.priceCurrencyCode = product.getPriceCurrencyCode();
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The price as the vendor formats it for display, e.g. "$1.99". */
    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        // The description is left out of the string; for an id-only product, title and price print
        // as null and the micros as 0.
        return "{productId:" + productId + ", title:" + title + ", price:" + price + ", priceAmountMicros:" + priceAmountMicros
                + ", priceCurrencyCode:" + priceCurrencyCode + "}";
    }
}
