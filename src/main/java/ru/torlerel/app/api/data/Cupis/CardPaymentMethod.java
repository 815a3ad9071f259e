package ru.torlerel.app.api.data.Cupis;

import ru.torlerel.app.R;

/**
 * A saved card, shown by its masked number.
 */
public class CardPaymentMethod extends CupisPaymentMethod {
    public CardPaymentMethod(String card_masked, String ref_id) {
        super("card", ref_id, card_masked, R.drawable.ic_pay_card);
    }
}
