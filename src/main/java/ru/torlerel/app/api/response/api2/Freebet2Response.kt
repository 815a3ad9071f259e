/*
 * Gson reads a freebet reply's "data" object into FreebetData, and each key missing from the JSON
 * stays null.
 */
package ru.torlerel.app.api.response.api2

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

class Freebet2Response: Base2Response() {
    @SerializedName("data")
    var data: FreebetData? = null

    /**
     * total_bonus5 is a BigDecimal, so the amount keeps its exact decimal digits, and
     * bonus5_match_id is a Long, so ids beyond Int range still parse.
     */
    data class FreebetData(
        @SerializedName("bonus5_action_id")
        var bonus5_action_id: Int? = null,
        @SerializedName("total_bonus5")
        var total_bonus5: BigDecimal? = null,
        @SerializedName("bonus5_min_koef")
        var bonus5_min_koef: Float? = null,
        @SerializedName("bonus5_match_id")
        var bonus5_match_id: Long? = null,
        @SerializedName("PromoCode")
        var PromoCode: String? = null,
        @SerializedName("action_type")
        var action_type: Int? = null
    )
}
