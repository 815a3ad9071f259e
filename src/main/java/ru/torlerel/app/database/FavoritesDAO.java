/*
 * Writes favourite matches into the favorites table through the helper's writable database; only
 * code in this package can build it, and DatabaseHelper passes itself in.
 */
package ru.torlerel.app.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

/**
 * The favourite matches kept on the device. Database faults come out as java.sql.SQLException.
 */
public class FavoritesDAO {
    static final String TABLE = "favorites";

    private final DatabaseHelper mHelper;

    FavoritesDAO(DatabaseHelper helper) {
        mHelper = helper;
    }

    public void clearFavorites() throws SQLException {
        try {
            // A null where-clause deletes every row.
            mHelper.getWritableDatabase().delete(TABLE, null, null);
        } catch (android.database.SQLException e) {
            // Turns the platform's unchecked exception into the checked java.sql one, so callers
            // are forced to handle it.
            throw new SQLException(e);
        }
    }

    /** Replaces a stored favourite with the same match_id. */
    public void addFavorite(FavoriteItem item) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("match_id", item.match_id);
        values.put("sport_id", item.sport_id);
        values.put("sport_name", item.sport_name);
        values.put("match_name", item.match_name);
        values.put("type", item.type);
        try {
            // Two rows with the same match_id never coexist; the old row gives way to the new one.
            // getWritableDatabase() is inside the try, so a failure to open the database is
            // wrapped too.
            mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }
}
