/*
 * Creates and opens the device database, which holds a single favourites table, and hands out one
 * FavoritesDAO per helper, made on first request.
 */
package ru.torlerel.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database on the device.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "torlerel.db";
    /**
     * Raising this number runs onUpgrade, which drops and recreates the table, so every stored
     * favourite is lost.
     */
    private static final int DATABASE_VERSION = 1;

    private FavoritesDAO mFavoritesDAO;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // match_id is the primary key, which addFavorite's replace-on-conflict relies on to keep
        // one row per match.
        db.execSQL("CREATE TABLE " + FavoritesDAO.TABLE + " (match_id INTEGER PRIMARY KEY, sport_id INTEGER,"
                + " sport_name TEXT, match_name TEXT, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + FavoritesDAO.TABLE);
        onCreate(db);
    }

    /**
     * synchronized so that threads calling at the same time still share a single DAO.
     */
    public synchronized FavoritesDAO getFavoritesDAO() {
        if (mFavoritesDAO == null) mFavoritesDAO = new FavoritesDAO(this);
        return mFavoritesDAO;
    }
}
