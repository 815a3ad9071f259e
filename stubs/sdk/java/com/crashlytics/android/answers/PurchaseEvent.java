/*
 * Keeps each purchase attribute in the event's map for logging.
 */
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

/** Stand-in for the Answers purchase event (no registry serves the Fabric SDK). */
public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {
    public PurchaseEvent putCurrency(Currency currency) {
        return put("currency", currency.getCurrencyCode());
    }

    public PurchaseEvent putItemPrice(BigDecimal price) {
        return put("itemPrice", price);
    }

    public PurchaseEvent putItemName(String name) {
        return put("itemName", name);
    }

    public PurchaseEvent putItemType(String type) {
        return put("itemType", type);
    }
}
