/*
 * Gson maps an authentication reply's "data" object onto AuthDetail, which takes its scalar fields
 * from BaseAuthDetail and adds a list of bonus items. AuthDetailNew shares those base fields but
 * reads "bonuses" as a map from string keys to items. Every field is nullable, so a key missing
 * from the JSON leaves it null.
 */
package ru.torlerel.app.api.response.api2

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Auth2Response: Base2Response() {

    /**
     * Declared lateinit, so reading it before Gson fills it, or when the reply has no "data" key,
     * throws UninitializedPropertyAccessException.
     */
    @SerializedName("data")
    lateinit var data: AuthDetail

    open class BaseAuthDetail {
        @SerializedName("s")
        var s: Float? = null

        @SerializedName("a")
        var a: Int? = null

        @SerializedName("l")
        var l: String? = null

        @SerializedName("ln")
        var ln: String? = null

        @SerializedName("fn")
        var fn: String? = null

        @SerializedName("e")
        var e: String? = null

        @SerializedName("session")
        var session: String? = null

        @SerializedName("curid")
        var curid: Int? = null

        @SerializedName("cur")
        var cur: String? = null

        @SerializedName("t")
        var t: String? = null

        @SerializedName("b4")
        var b4: Float? = null

        @SerializedName("vip")
        var vip: Int? = null

        @SerializedName("cntr")
        var cntr: String? = null

        /**
         * Filled from the JSON key "action", so renaming the property leaves parsing unchanged.
         */
        @SerializedName("action")
        var actions: ArrayList<AuthAction>? = null

        @SerializedName("cs")
        var cs: String? = null

        @SerializedName("v1")
        var v1: Int? = null

        @SerializedName("v2")
        var v2: Int? = null

        @SerializedName("v3")
        var v3: Int? = null

        @SerializedName("v4")
        var v4: Int? = null

        @SerializedName("decimals")
        var decimals: Int? = null
        @SerializedName("cps")
        var cps: String? = null
        @SerializedName("message")
        var message: String? = null
    }

    class AuthDetail: BaseAuthDetail() {
        @SerializedName("bonuses")
        var bonuses: ArrayList<AuthBonusItem>? = null
    }

    /**
     * Use this variant when "bonuses" arrives as a keyed object rather than an array, because Gson
     * fails when the JSON shape does not match the declared type.
     */
    class AuthDetailNew: BaseAuthDetail() {
        @SerializedName("bonuses")
        var bonuses: HashMap<String, AuthBonusItem>? = null
    }

    /**
     * As an inner class, each instance holds a reference to an enclosing Auth2Response.
     */
    inner class AuthAction {
        @SerializedName("data")
        var data: String? = null

        @SerializedName("status")
        var status: Int? = null

        @SerializedName("action")
        var action: String? = null
    }

    inner class AuthBonusItem: Serializable {
        @SerializedName("min_koef")
        var min_koef: Double? = null

        /**
         * Gson matches the JSON key "min_koef_cnt", not this property's spelling.
         */
        @SerializedName("min_koef_cnt")
        var min_moef_cnt: Int? = null

        @SerializedName("summ")
        var summ: Int? = null

        @SerializedName("bonus_id")
        var bonus_id: Int? = null

        @SerializedName("title")
        var title: String? = null

        @SerializedName("domain")
        var domain: String? = null
    }
}
