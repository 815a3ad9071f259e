/*
 * Keeps the server's list of favorite matches in an in-memory map keyed by match id and mirrors it
 * into a local database table. Construction starts a background thread that fetches the list. Add,
 * remove and toggle send a request and, when the reply's error code is zero, replace the map and
 * the table with the reply's list. The mutating methods lock the instance, so these requests run
 * one at a time, while the map also has its own lock for readers.
 */
package ru.torlerel.app.helpers

import java.sql.SQLException
import ru.torlerel.app.api.TorlerelApi
import ru.torlerel.app.api.response.api2.Favorites2Response
import ru.torlerel.app.database.FavoriteItem
import ru.torlerel.app.database.HelperFactory

class FavoriteHelper (api: TorlerelApi){
    val mApi = api
    private var mFavorites = HashMap<Long, FavoriteItem>()

    init{
        Thread{updateFavorites()}.start()
    }

    @Synchronized
    fun toggleFavorite(matchid:Long, sportid: Long): Boolean{
        // Example: if id 42 is in the map, toggleFavorite(42, 1) sends a removal, and the result
        // is true only when the server accepts it.
        return if (isFavorite(matchid)) removeFromFavorite(matchid) else addToFavorite(matchid,sportid)
    }

    @Synchronized
    fun addToFavorite(matchid: Long, sportid: Long): Boolean{
        val response = mApi.call.addToFavorite(matchid, sportid)
        return updateFavoritesInternal(response)
    }

    @Synchronized
    fun removeFromFavorite(matchid:Long): Boolean{
        val response = mApi.call.removeFromFavorite(matchid)
        return updateFavoritesInternal(response)
    }

    /**
     * Returns the map instance this helper keeps mutating, so callers see later updates to it.
     */
    fun getFavorites(fromNetwork:Boolean): HashMap<Long, FavoriteItem>{
        return mFavorites
    }

    @Synchronized
    fun updateFavorites(): Boolean{
        return updateFavoritesInternal(mApi.call.getFavorites())
    }

    // Locks the map alone, not this object, so the UI thread never waits for a toggle's request.
    fun isFavorite(matchid: Long): Boolean{
        return synchronized(mFavorites) { mFavorites.containsKey(matchid) }
    }

    @Synchronized
    private fun updateFavoritesInternal(response: Favorites2Response?): Boolean{
        // A null response or missing error yields null and counts as failure. Any non-zero code,
        // such as 5, returns false and leaves the map and the table untouched.
        val err_code = response?.error?.err_code;
        if(err_code != null && err_code == 0){
            // The reply's list fully replaces the cache and the stored list instead of being merged into it.
            synchronized(mFavorites) {
                clearFavorites()
                // If the reply has no data, the map and the table end up empty. A duplicate id in
                // the reply overwrites the earlier map entry.
                response?.data?.map { f -> addFavorite(f) }
            }
            return true
        }
        return false
    }

    private fun clearFavorites(){
        mFavorites.clear()
        // Database errors are printed and swallowed, so the table can lag behind the map.
        try {
            HelperFactory.getHelper().favoritesDAO.clearFavorites()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    private fun addFavorite(item: Favorites2Response.FavoriteItem ){
        val favItem = FavoriteItem.fromItem(item)
        mFavorites.put(item.id, favItem)
        try {
            HelperFactory.getHelper().favoritesDAO.addFavorite(favItem)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }
}
