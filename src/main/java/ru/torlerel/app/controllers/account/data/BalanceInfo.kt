/*
 * Holds a user's balance (sum, currency code, decimals, display sign) and stores it in
 * SharedPreferences under four fixed keys. save writes each field through the putXNotNull helpers.
 * load replaces a field only when its key exists, so missing keys keep the current values. clear
 * removes the keys and resets the fields. from merges another instance into this one and then
 * derives the sign again from the merged currency.
 */
package ru.torlerel.app.controllers.account.data

import android.content.SharedPreferences

import ru.torlerel.app.controllers.account.data.common.PreferenceSavableImpl
import ru.torlerel.app.controllers.account.data.common.putFloatNotNull
import ru.torlerel.app.controllers.account.data.common.putIntNotNull
import ru.torlerel.app.controllers.account.data.common.putStringNotNull

/**
 * data class BalanceInfo сохраняет данные о балансе пользователя
 * @sum @currency @decimals @currencySign Текущие данные о балансе
 */
data class BalanceInfo(
        var sum: Float? = null,
        var currency: String? = null,
        var decimals: Int? = null,
        var currencySign: String? = null
): PreferenceSavableImpl() {

    init {
        // The sign is derived only when none was passed in: currency "RUB" with a null sign gives
        // "₽", while an explicit sign is kept as given.
        if (currencySign == null) currencySign = signFromCurrency(currency)
    }

    override fun save(editor: SharedPreferences.Editor) {
        editor.putFloatNotNull(KEY_SUM, sum)
        editor.putStringNotNull(KEY_CURRENCY, currency)
        editor.putIntNotNull(KEY_DECIMALS, decimals)
        editor.putStringNotNull(KEY_CURRENCY_SIGN, currencySign)
    }

    override fun load(preferences: SharedPreferences) {
        // The contains check is needed because getFloat would otherwise turn a missing value into
        // 0.0f and overwrite a null sum with zero.
        if (preferences.contains(KEY_SUM))
            sum = preferences.getFloat(KEY_SUM, 0.0f)

        if (preferences.contains(KEY_CURRENCY))
            currency = preferences.getString(KEY_CURRENCY, "")

        if (preferences.contains(KEY_DECIMALS))
            decimals = preferences.getInt(KEY_DECIMALS, 0)

        if (preferences.contains(KEY_CURRENCY_SIGN))
            currencySign = preferences.getString(KEY_CURRENCY_SIGN, "")
    }

    override fun clear(editor: SharedPreferences.Editor) {
        editor.remove(KEY_SUM)
        editor.remove(KEY_CURRENCY)
        editor.remove(KEY_DECIMALS)
        editor.remove(KEY_CURRENCY_SIGN)

        sum = null
        currency = null
        decimals = null
        // The sign becomes an empty string here, while the other fields become null.
        currencySign = ""
    }

    /**
     * Преобразования текущего состояния класса к информации о балансе пользователя, полученной в виде {@param info: BalanceInfo}
     * @return текущие данные о балансе
     */
    fun from(info: BalanceInfo): BalanceInfo {
        sum = info.sum ?: sum
        currency = info.currency ?: currency
        decimals = info.decimals ?: decimals
        // The sign always comes from the merged currency, and info.currencySign is ignored: if
        // info has currency "usd", the sign becomes "$".
        currencySign = signFromCurrency(currency)
        return this
    }

    /**
     * Получение знака, соответсвующего валюте, к которой привязан данный счет
     * @return ₽, $, ₸ или сама валюта, если знак неизвестен
     */
    fun signFromCurrency(currency: String?) = when (currency?.toLowerCase()) {
        "rub" -> "\u20BD"
        "usd" -> "\u0024"
        "kzt" -> "\u20B8"
        else -> currency ?: ""
    }

    /**
     * These are the preference keys that save, load and clear share; renaming one makes values
     * saved under the old key unreadable.
     */
    companion object {
        private val KEY_SUM = "sum"
        private val KEY_CURRENCY = "currency"
        private val KEY_DECIMALS = "decimals"
        private val KEY_CURRENCY_SIGN = "currency_sign"
    }
}
