/*
 * Declares the act16 calls. The list, winner, detail and period lookups return Retrofit Call
 * objects that the caller runs. Join, add, rules and access return an already parsed response or
 * null.
 */
package ru.torlerel.app.api.services.impl

import retrofit2.Call
import ru.torlerel.app.api.response.api2.act16.Act16AccessResponse
import ru.torlerel.app.api.response.api2.act16.Act16DetailResponse
import ru.torlerel.app.api.response.api2.act16.Act16ListPeriodResponse
import ru.torlerel.app.api.response.api2.act16.Act16ListResponse
import ru.torlerel.app.api.response.api2.act16.Act16Response
import ru.torlerel.app.api.response.api2.act16.Act16RulesResponse
import ru.torlerel.app.api.response.api2.act16.Act16ShowPeriodResponse

interface Act16Api{
    fun act16List(): Call<Act16ListResponse>
    fun act16Winner(): Call<Act16ListResponse>
    fun act16Detail(login:String,id:Long?): Call<Act16DetailResponse>
    fun act16ListPeriod(): Call<Act16ListPeriodResponse>
    fun act16ShowPeriod(period:Int): Call<Act16ShowPeriodResponse>
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun act16Join(cid:Long?): Act16Response?
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun act16Add(cid:Long): Act16Response?
    fun act16Rules(): Act16RulesResponse?
    fun act16Access(): Act16AccessResponse?
}
