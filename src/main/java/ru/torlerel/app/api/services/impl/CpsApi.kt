/*
 * Declares the Cps calls: an auth step, an SMS code check, deposit, withdrawal with a reference
 * id, payout SMS confirmation, and two list queries, all with nullable results.
 */
package ru.torlerel.app.api.services.impl

import ru.torlerel.app.api.response.api2.cps.CpsAuthResponse
import ru.torlerel.app.api.response.api2.cps.CpsInMoneyResponse
import ru.torlerel.app.api.response.api2.cps.CpsListCardResponse
import ru.torlerel.app.api.response.api2.cps.CpsListYandexResponse
import ru.torlerel.app.api.response.api2.cps.CpsOutMoneyResponse
import ru.torlerel.app.api.response.api2.cps.CpsPayoutSmsResponse
import ru.torlerel.app.api.response.api2.cps.CpsSmscheckResponse

interface CpsApi {

    /**
     * Only the auth, SMS check and list calls declare reflection exceptions; deposit, withdraw and
     * payout SMS do not.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun cpsAuth(): CpsAuthResponse?

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun cpsSmscheck(auth_code: String): CpsSmscheckResponse?

    fun cpsDeposit(sum: Int, provider: String): CpsInMoneyResponse?

    fun cpsWithdraw(sum: Int, provider: String, ref_id: String): CpsOutMoneyResponse?

    fun cpsPayoutSms(id: String, uid: String, code: String): CpsPayoutSmsResponse?

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun cpsListYandex(): CpsListYandexResponse?

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun cpsListCard(): CpsListCardResponse?
}
