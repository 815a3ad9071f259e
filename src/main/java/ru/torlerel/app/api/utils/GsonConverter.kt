/*
 * Builds the Gson converter for Retrofit, with deserializers that post-process several response
 * types after plain parsing. Each adapter first parses with a fresh Gson() that has none of these
 * adapters, so the call cannot recurse back into itself. It then fills in derived fields: sport
 * data copied from a response down to its matches or stakes, stake lists without an id removed,
 * and auth details whose bonuses come as an object turned into a list by convert.
 */
@file:JvmName("GsonConverter")

package ru.torlerel.app.api.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import retrofit2.converter.gson.GsonConverterFactory
import ru.torlerel.app.api.response.api2.Auth2Response
import ru.torlerel.app.api.response.api2.Favorites2Response
import ru.torlerel.app.api.response.api2.Matches2Response
import ru.torlerel.app.api.response.api2.Slice2Response
import ru.torlerel.app.api.response.api2.Stakes2Response

val TAG = "GsonConveter"

fun createGsonFactory(): GsonConverterFactory {
    val gsonBuilder = GsonBuilder()
    // Copies the sport info of the response onto every match
    gsonBuilder.registerTypeAdapter(
        Matches2Response::class.java,
        JsonDeserializer<Matches2Response> { json, typeOfT, context ->
            val matchesResponse: Matches2Response = Gson().fromJson(json, typeOfT)
            // fromJson returns null for a JSON null, and Gson's reflection can leave non-null
            // Kotlin fields null when keys are missing, so every level is checked.
            if (matchesResponse != null && matchesResponse.data != null && matchesResponse.data.it != null) {
                // Each match receives the response-level sid, sn and n.
                matchesResponse.data.it.forEach { it.setSport(matchesResponse.data.sid, matchesResponse.data.sn, matchesResponse.data.n) }
            }
            matchesResponse
        }
    )
    // Copies the sport id of every match onto its stakes
    gsonBuilder.registerTypeAdapter(
        Slice2Response::class.java,
        JsonDeserializer<Slice2Response> { json, typeOfT, context ->
            val slice2Response: Slice2Response = Gson().fromJson(json, typeOfT)
            if (slice2Response != null && slice2Response.champs != null) {
                slice2Response.champs.forEach {
                    if (it.it != null) {
                        it.it.forEach {
                            if (it.it != null) {
                                it.it.forEach {
                                    // Here `it` is the second-level item, because this lambda
                                    // names its parameter stake, so each stake takes the sid of
                                    // the item that contains it.
                                    stake -> stake.sport_id = it.sid
                                }
                            }
                        }
                    }
                }
            }
            slice2Response
        }
    )
    // Copies the sport id onto the stakes and drops stake lists without an id
    gsonBuilder.registerTypeAdapter(
        Stakes2Response::class.java,
        JsonDeserializer<Stakes2Response> { json, typeOfT, context ->
            val stakes2Response: Stakes2Response? = Gson().fromJson(json, typeOfT)
            if (stakes2Response != null) {
                if (stakes2Response.data != null && stakes2Response.data.it != null) {
                    stakes2Response.data.it.forEach {
                        // Entries whose i is null are skipped.
                        it.i?.forEach { item ->
                            item.sport_id = stakes2Response.data.sid
                        }
                    }
                }
                if (stakes2Response.data?.it != null)
                    // Keeps only entries with a non-null id: ids 5, null, 7 leave 5 and 7. The
                    // sport id was already copied onto the dropped entries' stakes, which does not
                    // change the result.
                    stakes2Response.data.it = ArrayList(stakes2Response.data.it.filter { it.id != null })
            }
            stakes2Response
        }
    )
    // Parses with a plain Gson, so these items ignore every adapter registered on this builder.
    gsonBuilder.registerTypeAdapter(
        Favorites2Response.FavoriteItem::class.java,
        JsonDeserializer<Favorites2Response.FavoriteItem> { json, typeOfT, context ->
            Gson().fromJson<Favorites2Response.FavoriteItem>(json, typeOfT)
        }
    )
    // Bonuses sent as an object keyed by id are turned into a list
    gsonBuilder.registerTypeAdapter(
        Auth2Response.AuthDetail::class.java,
        JsonDeserializer<Auth2Response.AuthDetail> { json, typeOfT, context ->
            if (json.isJsonObject && json.asJsonObject.get("bonuses")?.isJsonObject == true)
                // An object under bonuses cannot fill AuthDetail's list, so the JSON is parsed as
                // AuthDetailNew and flattened: {"bonuses":{"3":{…},"9":{…}}} becomes a list of two
                // bonuses in the order the map yields its values.
                convert(Gson().fromJson(json, Auth2Response.AuthDetailNew::class.java))
            else
                Gson().fromJson<Auth2Response.AuthDetail>(json, typeOfT)
        }
    )
    // create() captures the adapters registered so far, so every registration must come before it.
    val gson = gsonBuilder.create()
    return GsonConverterFactory.create(gson)
}

/**
 * Copies fields one by one, so a field added to AuthDetail must be added here and in the
 * BaseAuthDetail overload.
 */
fun convert(value: Auth2Response.AuthDetailNew): Auth2Response.AuthDetail {
    val newDetail = Auth2Response.AuthDetail()
    newDetail.session = value.session
    newDetail.message = value.message
    newDetail.l = value.l
    newDetail.fn = value.fn
    newDetail.ln = value.ln
    newDetail.s = value.s
    newDetail.cntr = value.cntr
    newDetail.b4 = value.b4
    newDetail.e = value.e
    newDetail.t = value.t
    newDetail.cur = value.cur
    newDetail.curid = value.curid
    newDetail.v1 = value.v1
    newDetail.v2 = value.v2
    newDetail.v3 = value.v3
    newDetail.v4 = value.v4
    newDetail.decimals = value.decimals
    newDetail.vip = value.vip
    newDetail.cs = value.cs
    newDetail.a = value.a
    newDetail.cps = value.cps
    newDetail.actions = value.actions
    // Missing bonuses become an empty list, so this path never yields null bonuses.
    newDetail.bonuses = value.bonuses?.let { ArrayList(it.values) } ?: ArrayList()
    return newDetail
}

fun convert(value: Auth2Response.BaseAuthDetail): Auth2Response.AuthDetail {
    val newDetail = Auth2Response.AuthDetail()
    newDetail.session = value.session
    newDetail.message = value.message
    newDetail.l = value.l
    newDetail.fn = value.fn
    newDetail.ln = value.ln
    newDetail.s = value.s
    newDetail.cntr = value.cntr
    newDetail.b4 = value.b4
    newDetail.e = value.e
    newDetail.t = value.t
    newDetail.cur = value.cur
    newDetail.curid = value.curid
    newDetail.v1 = value.v1
    newDetail.v2 = value.v2
    newDetail.v3 = value.v3
    newDetail.v4 = value.v4
    newDetail.decimals = value.decimals
    newDetail.vip = value.vip
    newDetail.cs = value.cs
    newDetail.a = value.a
    newDetail.cps = value.cps
    newDetail.actions = value.actions
    // Bonuses are always reset to an empty list, whatever the input holds.
    newDetail.bonuses = ArrayList()
    return newDetail
}
