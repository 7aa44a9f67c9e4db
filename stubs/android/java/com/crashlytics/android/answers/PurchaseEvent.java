package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Map;

// Stand-in for Answers' PurchaseEvent (not served here): keeps its attributes in the order put.

public class PurchaseEvent {
    private final Map<String, String> mAttributes = new LinkedHashMap<>();

    public PurchaseEvent putItemPrice(BigDecimal itemPrice) {
        return putCustomAttribute("itemPrice", String.valueOf(itemPrice));
    }

    public PurchaseEvent putCurrency(Currency currency) {
        return putCustomAttribute("currency", currency.getCurrencyCode());
    }

    public PurchaseEvent putItemName(String itemName) {
        return putCustomAttribute("itemName", itemName);
    }

    public PurchaseEvent putItemType(String itemType) {
        return putCustomAttribute("itemType", itemType);
    }

    public PurchaseEvent putItemId(String itemId) {
        return putCustomAttribute("itemId", itemId);
    }

    public PurchaseEvent putSuccess(boolean success) {
        return putCustomAttribute("success", String.valueOf(success));
    }

    public PurchaseEvent putCustomAttribute(String key, String value) {
        mAttributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "PurchaseEvent" + mAttributes;
    }
}
