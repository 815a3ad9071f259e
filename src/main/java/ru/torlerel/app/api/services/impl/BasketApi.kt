/*
 * Declares the basket operations, which return Basket2Response, and the bet placement operations,
 * which return Base2Response; every member may return null. The fast-bet calls share sport id,
 * apid, value, live flag and sum. The bonus form adds a bonus id, and the free-bet form makes
 * sport id and value nullable. Express and system bets take only a sum, and a single bet takes a
 * string map.
 */
package ru.torlerel.app.api.services.impl

import ru.torlerel.app.api.response.api2.Base2Response
import ru.torlerel.app.api.response.api2.Basket2Response

interface BasketApi {
    /**
     * Every member carries this same reflection-exception declaration, as AuthApiImpl does for its
     * newInstance-built responses.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun addToBasket(sport_id: Long, apid: String, value: Double, live: Boolean, sum: String): Basket2Response?

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun removeFromBasket(apid: String, value: Double?, live: Boolean): Basket2Response?

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun clearBasket(): Basket2Response?

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun getBasket(): Basket2Response?

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun getBasketResponse() : Basket2Response?

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun makeFastBetBonus(sport_id: Long, apid: String, value: Double, live: Boolean, sum: String, bonus_id: Int): Base2Response?

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun makeFastBet(sport_id: Long, apid: String, value: Double, live: Boolean, sum: String): Base2Response?

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun makeFastBetFreeBet(sport_id: Long?, apid: String, value: Double?, live: Boolean, sum: String): Base2Response?

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun makeBetExpress(sum: String): Base2Response?

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun makeBetSystem(sum: String, system_id: String): Base2Response?

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun makeSingleBet(values: Map<String, String>): Base2Response?
}
