/*
 * Declares the remaining account and content calls: cashout, bet games, freebet, rules, search,
 * spec, match results and setting a spec. Each returns a nullable response object, except
 * getRulesData, which returns raw bytes.
 */
package ru.torlerel.app.api.services.impl

import ru.torlerel.app.api.response.MatchResultResponse
import ru.torlerel.app.api.response.api2.BetGames2Response
import ru.torlerel.app.api.response.api2.Cashout2Response
import ru.torlerel.app.api.response.api2.Freebet2Response
import ru.torlerel.app.api.response.api2.Search2Response
import ru.torlerel.app.api.response.api2.SetSpec2Response
import ru.torlerel.app.api.response.api2.Spec2Response

interface MiscApi {

    /**
     * Кешаут
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun cashout(id: Int, amount: String): Cashout2Response?

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun getBetGames(): BetGames2Response?

    /**
     * Фрибет. Возможность получить фрибет.
     */
    fun getFreebet(): Freebet2Response?

    /**
     * Правила.
     */
    fun getRulesData(): ByteArray

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun getSearch(query: String): Search2Response?

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun getSpec(): Spec2Response?

    /**
     * Результаты матча.
     */
    fun matchResult(matchid: Long?): MatchResultResponse?

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun setSpec(id: Long, sum: Int): SetSpec2Response?
}
