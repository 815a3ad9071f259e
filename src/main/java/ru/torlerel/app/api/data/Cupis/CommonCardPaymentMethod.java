package ru.torlerel.app.api.data.Cupis;

import ru.torlerel.app.R;

/**
 * Any bank card, entered on the payment page.
 */
public class CommonCardPaymentMethod extends CupisPaymentMethod {
    public CommonCardPaymentMethod(String title) {
        super("card", "", title, R.drawable.ic_pay_card);
    }
}
