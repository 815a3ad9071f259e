/*
 * Defines a promo bonus with id PROMO_ID, title "promo", and a minimum rate.
 */
package ru.torlerel.app.controllers.account.data

import java.math.BigDecimal

class BonusPromo(sum: BigDecimal, min_rate: BigDecimal): Bonus(Bonus.PROMO_ID,"promo",sum,min_rate)
