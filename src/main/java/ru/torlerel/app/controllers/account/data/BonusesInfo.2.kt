package ru.torlerel.app.controllers.account.data

import java.math.BigDecimal

import ru.torlerel.app.api.response.api2.Auth2Response

// Basket bonuses carry no minimum coefficient, so zero is used for both kinds
fun basketConvert(bonuses: ArrayList<Auth2Response.AuthBonusItem>?): ArrayList<Bonus>? {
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
 * Other bonus ids are dropped. A promo or welcome entry with a null summ or min_koef throws
 * NullPointerException.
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
 * All three values must be present, or the result is null and no freebet is built.
 */
fun convert(total_bonus5: BigDecimal?,
            bonus5_min_koef: Float?,
            bonus5_match_id: Long?): BonusFreebet? {
    return if (total_bonus5 != null && bonus5_min_koef != null && bonus5_match_id != null) {
        // The Float is widened to Double before conversion, so the exact binary value is kept. For
        // example, 1.1f becomes 1.10000002384185791015625, not 1.1.
        BonusFreebet(total_bonus5, BigDecimal(bonus5_min_koef.toDouble()), bonus5_match_id)
    } else {
        null
    }
}

fun <T : List<Bonus>> T?.getWelcome(): Bonus? {
    // Only the first matching entry is returned. The result is null when the list is null or has
    // no match.
    return this?.filter { it.id == Bonus.WELCOME_ID }?.getOrNull(0)
}

fun <T : List<Bonus>> T?.getPromo(): Bonus? {
    return this?.filter { it.id == Bonus.PROMO_ID }?.getOrNull(0)
}

fun <T : List<Bonus>> T?.getFreebet(): Bonus? {
    return this?.filter { it.id == Bonus.FREEBET_ID }?.getOrNull(0)
}

fun <T : List<Bonus>> T?.getForSlice(): List<Bonus>? {
    return this?.filter { it.id == Bonus.PROMO_ID || it.id == Bonus.WELCOME_ID }
}
