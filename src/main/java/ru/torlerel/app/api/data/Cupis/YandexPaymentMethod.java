/*
 * Pairs provider "yandex" with a caller-given reference and title, unlike the common Yandex
 * option's empty reference.
 */
package ru.torlerel.app.api.data.Cupis;

import ru.torlerel.app.R;

/**
 * A saved Yandex wallet.
 */
public class YandexPaymentMethod extends CupisPaymentMethod {
    public YandexPaymentMethod(String title, String ref_id) {
        super("yandex", ref_id, title, R.drawable.ic_pay_yandex);
    }
}
