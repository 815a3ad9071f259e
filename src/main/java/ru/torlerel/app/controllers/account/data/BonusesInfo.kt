/*
 * Keeps the user's bonus list and stores it in SharedPreferences as JSON under a single key. On
 * load, each parsed item is rebuilt as the subclass that matches its id. clear also removes
 * several older keys. The top-level functions build promo and welcome bonuses from auth response
 * items and build a freebet from three separate values. Extension functions pick bonuses out of a
 * list by id.
 */
package ru.torlerel.app.controllers.account.data

import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.math.BigDecimal

import ru.torlerel.app.api.response.api2.Auth2Response

import ru.torlerel.app.controllers.account.data.common.PreferenceSavableImpl
import ru.torlerel.app.controllers.account.data.common.putJsonNotNull

data class BonusesInfo(
        var bonuses: ArrayList<Bonus>? = null
): PreferenceSavableImpl() {

    override fun save(editor: SharedPreferences.Editor) {
        editor.putJsonNotNull(KEY_NEW_BONUSES, bonuses)
    }

    override fun load(preferences: SharedPreferences) {
        if (preferences.contains(KEY_NEW_BONUSES)) {
            val json = preferences.getString(KEY_NEW_BONUSES, "")
            // TypeToken keeps the element type for Gson. Items come back as plain Bonus, so each
            // is made its subclass again by its id.
            val listType = object : TypeToken<ArrayList<Bonus>>() {}.type
            // If Gson returns null, for example for an empty string, the list becomes null. A
            // missing min_rate is rebuilt as zero, and a missing match_id as 0L; items with any
            // other id stay plain Bonus.
            bonuses = Gson().fromJson<ArrayList<Bonus>>(json, listType)?.mapTo(ArrayList()) {
                when (it.id) {
                    Bonus.FREEBET_ID -> BonusFreebet(it.sum, it.min_rate ?: BigDecimal.ZERO, it.match_id ?: 0L)
                    Bonus.PROMO_ID -> BonusPromo(it.sum, it.min_rate ?: BigDecimal.ZERO)
                    Bonus.WELCOME_ID -> BonusWelcom(it.sum, it.min_rate ?: BigDecimal.ZERO)
                    else -> it
                }
            }
        }
    }

    override fun clear(editor: SharedPreferences.Editor) {
        editor.remove(KEY_NEW_BONUSES)
        // The older keys are removed together with the current one, even though load never reads
        // them.
        editor.remove(KEY_BONUSES)
        editor.remove(KEY_FREEBET_AVAILABLE)
        editor.remove(KEY_FREEBET_MATCH)
        editor.remove(KEY_FREEBET_MIN_COEF)
        editor.remove(KEY_FREEBET_SUM)

        bonuses = null
    }

    fun from(info: BonusesInfo): BonusesInfo {
        // The current list is kept only when info's list is null; an empty list from info replaces
        // it.
        bonuses = info.bonuses ?: bonuses
        return this
    }

    companion object {
        private val KEY_NEW_BONUSES = "new_bonuses"

        private val KEY_BONUSES = "bonuses"
        private val KEY_FREEBET_AVAILABLE = "freebet_available"
        private val KEY_FREEBET_SUM = "freebet_sum"
        private val KEY_FREEBET_MIN_COEF = "freebet_min_coef"
        private val KEY_FREEBET_MATCH = "freebet_match"
    }
}

// Basket bonuses carry no minimum coefficient, so zero is used for both kinds
fun basketConvert(bonuses: ArrayList<Auth2Response.AuthBonusItem>?): ArrayList<Bonus>? {
    // Only promo (51) and welcome (50) items pass the filter, so the freebet id 5 and unknown ids
    // are dropped. A null summ on a kept item throws.
    return bonuses?.filter {
        when (it.bonus_id) {
            Bonus.PROMO_ID, Bonus.WELCOME_ID -> true
            else -> false
        }
    }?.mapTo(ArrayList()) { authBonusItem ->
        when (authBonusItem.bonus_id) {
            Bonus.PROMO_ID -> BonusPromo(authBonusItem.summ!!.toBigDecimal(), BigDecimal.ZERO)
            else -> BonusWelcom(authBonusItem.summ!!.toBigDecimal(), BigDecimal.ZERO)
        }
    }
}

/**
 * This works like basketConvert, but takes the minimum coefficient from min_koef. A kept item with
 * a null summ or min_koef throws NullPointerException.
 */
fun convert(bonuses: ArrayList<Auth2Response.AuthBonusItem>?): ArrayList<Bonus>? {
    return bonuses?.filter {
        when (it.bonus_id) {
            Bonus.PROMO_ID, Bonus.WELCOME_ID -> true
            else -> false
        }
    }?.mapTo(ArrayList()) { authBonusItem ->
        when (authBonusItem.bonus_id) {
            Bonus.PROMO_ID -> BonusPromo(authBonusItem.summ!!.toBigDecimal(), BigDecimal(authBonusItem.min_koef!!))
            else -> BonusWelcom(authBonusItem.summ!!.toBigDecimal(), BigDecimal(authBonusItem.min_koef!!))
        }
    }
}

/**
 * A freebet is returned only when all three values are present; otherwise the result is null. The
 * coefficient goes through Double, so 1.5f becomes exactly 1.5, while 1.1f becomes
 * 1.100000023841857910156250.
 */
fun convert(total_bonus5: BigDecimal?,
            bonus5_min_koef: Float?,
            bonus5_match_id: Long?): BonusFreebet? {
    return if (total_bonus5 != null && bonus5_min_koef != null && bonus5_match_id != null) {
        BonusFreebet(total_bonus5, BigDecimal(bonus5_min_koef.toDouble()), bonus5_match_id)
    } else {
        null
    }
}

/**
 * Returns the first welcome bonus, or null when the list is null or has none.
 */
fun <T : List<Bonus>> T?.getWelcome(): Bonus? {
    return this?.filter { it.id == Bonus.WELCOME_ID }?.getOrNull(0)
}

fun <T : List<Bonus>> T?.getPromo(): Bonus? {
    return this?.filter { it.id == Bonus.PROMO_ID }?.getOrNull(0)
}

fun <T : List<Bonus>> T?.getFreebet(): Bonus? {
    return this?.filter { it.id == Bonus.FREEBET_ID }?.getOrNull(0)
}

/**
 * Returns every promo and welcome bonus in list order. The result is null only when the list is
 * null; with no matches it is an empty list.
 */
fun <T : List<Bonus>> T?.getForSlice(): List<Bonus>? {
    return this?.filter { it.id == Bonus.PROMO_ID || it.id == Bonus.WELCOME_ID }
}
