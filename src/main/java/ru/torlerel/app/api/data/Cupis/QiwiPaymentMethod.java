package ru.torlerel.app.api.data.Cupis;

import ru.torlerel.app.R;

/**
 * A QIWI wallet, entered on the payment page.
 */
public class QiwiPaymentMethod extends CupisPaymentMethod {
    public QiwiPaymentMethod() {
        super("qiwi", "", "QIWI Кошелёк", R.drawable.ic_pay_qiwi);
    }
}
