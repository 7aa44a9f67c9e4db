/*
 * Lists the two fulfillment modes, pickup and shipping. toString returns the fixed text given to
 * each constant.
 */
package com.pellenia.pellenia.models.checkout.network;

public enum FulfillmentType {

    PICKUP("PICKUP"), SHIPPING("SHIPPING");

    private final String text;

    FulfillmentType(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
