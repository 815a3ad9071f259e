/*
 * Rounds half-even to the given number of decimal places before converting; for example, 2.345 at
 * 2 places gives 2.34.
 */
package ru.torlerel.app.utils

import java.math.BigDecimal

fun BigDecimal.toString(decimal: Int): String =
    this.setScale(decimal, BigDecimal.ROUND_HALF_EVEN).toString()

fun BigDecimal.toDouble(decimal: Int): Double =
    this.setScale(decimal, BigDecimal.ROUND_HALF_EVEN).toDouble()

/**
 * The conversion drops any fraction left after rounding, so 2.7 at 1 place gives 2.
 */
fun BigDecimal.toInt(decimal: Int): Int =
    this.setScale(decimal, BigDecimal.ROUND_HALF_EVEN).toInt()
