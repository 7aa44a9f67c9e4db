package com.pellenia.pellenia.models.checkout.network;

/**
 * Model used to inform the cart items and the warranty code that should be applied to an item.
 */
public class SimpleCartItem {

    private String xid;
    /**
     * Primitive, so it is never null and is not checked for zero or negative values.
     */
    private int count;
    private String xidWarranty;

    /**
     * @param productXid Unique identifier for a checkout item.
     * @param count Quantity of the item.
     * @param xidWarranty Unique identifier for a warranty.
     */
    public SimpleCartItem(String productXid, int count, String xidWarranty) {
        // The product identifier is stored under the field name xid, which getXid and toString
        // use.
        this.xid = productXid;
        this.count = count;
        this.xidWarranty = xidWarranty;
    }

    public String getXid() {
        return xid;
    }

    public int getCount() {
        return count;
    }

    public String getXidWarranty() {
        return xidWarranty;
    }

    /**
     * Single-quotes the two ids, so a null id prints as 'null'.
     */
    @Override
    public String toString() {
        return "SimpleCartItem{" +
                "xid='" + xid + '\'' +
                ", count=" + count +
                ", xidWarranty='" + xidWarranty + '\'' +
                '}';
    }
}
