/*
 * Defines a welcome bonus with id WELCOME_ID, title "welcome", and a minimum rate.
 */
package ru.torlerel.app.controllers.account.data

import java.math.BigDecimal

class BonusWelcom(sum: BigDecimal, min_rate: BigDecimal): Bonus(Bonus.WELCOME_ID,"welcome",sum,min_rate)
