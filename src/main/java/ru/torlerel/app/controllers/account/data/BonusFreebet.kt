/*
 * Defines a freebet bonus with id FREEBET_ID, title "freebet", minimum rate and match.
 */
package ru.torlerel.app.controllers.account.data

import java.math.BigDecimal

class BonusFreebet(sum: BigDecimal, min_rate: BigDecimal, match_id: Long): Bonus(Bonus.FREEBET_ID,"freebet",sum,min_rate,match_id)
