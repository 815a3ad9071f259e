/*
 * Reads favorites and adds or removes a match, each returning a nullable Favorites2Response; only
 * getFavorites declares reflection exceptions.
 */
package ru.torlerel.app.api.services.impl

import ru.torlerel.app.api.response.api2.Favorites2Response

interface FavoritesApi {
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun getFavorites(): Favorites2Response?

    fun addToFavorite(matchid: Long, sportid: Long): Favorites2Response?

    fun removeFromFavorite(matchid: Long): Favorites2Response?
}
