/*
 * Phone-balance option: provider "mobile", no saved reference, and a fixed title and icon.
 */
package ru.torlerel.app.api.data.Cupis;

import ru.torlerel.app.R;

/**
 * The mobile phone balance.
 */
public class MobilePaymentMethod extends CupisPaymentMethod {
    public MobilePaymentMethod() {
        super("mobile", "", "Баланс телефона", R.drawable.ic_pay_mobile);
    }
}
