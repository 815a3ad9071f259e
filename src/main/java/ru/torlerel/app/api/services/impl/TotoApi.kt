package ru.torlerel.app.api.services.impl

import retrofit2.Call

import ru.torlerel.app.api.response.api2.Base2Response
import ru.torlerel.app.api.response.api2.TotoShow2Response

/**
 * getToto gives the draw (a null id is the current one) as a Call to run; checkToto checks the
 * picks and saveToto saves them as a bet.
 */
interface TotoApi {
    fun getToto(toto_id: Long?): Call<TotoShow2Response>

    fun checkToto(parameters: HashMap<String, Long>): Base2Response?

    fun saveToto(parameters: HashMap<String, Long>, hash: String, sum: Int): Base2Response?
}
