/*
 * Defines the PROMO16 promo, without a title, reachable from Java through PromoConsts.
 */
@file:JvmName("PromoConsts")

package ru.torlerel.app.promo

import ru.torlerel.app.R

val PROMO16 = Promo(0, image = R.drawable.promo16_header, bottom = R.drawable.promo16_bottom)
