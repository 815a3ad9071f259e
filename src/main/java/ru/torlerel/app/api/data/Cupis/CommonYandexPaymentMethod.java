package ru.torlerel.app.api.data.Cupis;

import ru.torlerel.app.R;

/**
 * Any Yandex wallet, entered on the payment page.
 */
public class CommonYandexPaymentMethod extends CupisPaymentMethod {
    public CommonYandexPaymentMethod(String title) {
        super("yandex", "", title, R.drawable.ic_pay_yandex);
    }
}
