package ru.torlerel.app.api.services.impl

import retrofit2.Call

import ru.torlerel.app.api.response.api2.Base2Response
import ru.torlerel.app.api.response.api2.TotoShow2Response

/**
 * getToto gives the draw (a null id is the current one) as a Call to run; getToto2 checks the
 * picks and getToto3 saves them as a bet.
 */
interface TotoApi {
    fun getToto(toto_id: Long?): Call<TotoShow2Response>

    fun getToto2(parameters: HashMap<String, Long>): Base2Response?

    fun getToto3(parameters: HashMap<String, Long>, hash: String, sum: Int): Base2Response?
}
