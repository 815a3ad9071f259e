/*
 * Stores a BigDecimal in a Parcel as its string form and rebuilds it from that string, keeping
 * both digits and scale.
 */
package ru.torlerel.app.utils

import android.os.Parcel
import java.math.BigDecimal
import kotlinx.android.parcel.Parceler

object BigDecimalParceler : Parceler<BigDecimal> {
    override fun create(parcel: Parcel): BigDecimal {
        return BigDecimal(parcel.readString())
    }

    override fun BigDecimal.write(parcel: Parcel, flags: Int) {
        parcel.writeString(this.toString())
    }
}
