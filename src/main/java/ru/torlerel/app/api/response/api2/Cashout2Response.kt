/*
 * Gson reads a cashout reply's "data" object into CashoutData, and every constructor parameter has
 * a default. Kotlin therefore also emits a no-arg constructor, and any key absent from the JSON
 * stays null.
 */
package ru.torlerel.app.api.response.api2

import com.google.gson.annotations.SerializedName

class Cashout2Response: Base2Response() {
    @SerializedName("data")
    var data: CashoutData? = null

    data class CashoutData(
        @SerializedName("msg")
        var msg: String? = null,
        @SerializedName("amount")
        var amount: Int? = null,
        @SerializedName("text_status")
        var text_status: String? = null,
        @SerializedName("stop")
        var stop: Int? = null,
        @SerializedName("status")
        var status: String? = null,
        @SerializedName("hide")
        var hide: Int? = null
    )
}
