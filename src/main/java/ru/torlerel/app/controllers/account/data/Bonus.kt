/*
 * Defines a parcelable bonus with an id, a title, a sum, and an optional minimum rate and match
 * id. The sum is parcelled through BigDecimalParceler. Subclasses fix the id and title.
 */
package ru.torlerel.app.controllers.account.data

import android.os.Parcelable

import java.math.BigDecimal

import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.TypeParceler

import ru.torlerel.app.utils.BigDecimalParceler

/**
 * class Bonus бонус
 */
@Parcelize
open class Bonus(
        val id: Int,
        val title: String,
        @TypeParceler<BigDecimal, BigDecimalParceler>
        val sum: BigDecimal,
        val min_rate: BigDecimal? = null,
        val match_id: Long? = null
): Parcelable{
    /**
     * These ids tell the bonus kinds apart; BonusesInfo and the list helpers match on them.
     */
    companion object {
        val FREEBET_ID = 5
        val WELCOME_ID = 50
        val PROMO_ID = 51
    }
}
