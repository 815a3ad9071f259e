package ru.torlerel.app.database;

import ru.torlerel.app.api.response.api2.Favorites2Response;

/**
 * A favourite match as it is kept on the device (table "favorites"). type is 2 for a live match.
 */
public class FavoriteItem {
    public long match_id;
    public long sport_id;
    public String sport_name;
    public String match_name;
    public int type;

    public static FavoriteItem fromItem(Favorites2Response.FavoriteItem item) {
        FavoriteItem favorite = new FavoriteItem();
        favorite.match_id = item.id;
        favorite.sport_id = item.sport_id;
        favorite.sport_name = item.sport_name;
        favorite.match_name = item.name;
        favorite.type = item.type;
        return favorite;
    }
}
