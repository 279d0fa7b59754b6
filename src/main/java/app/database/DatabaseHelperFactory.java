/*
 * Returns a fresh favourites helper on each call. Passing the application context keeps the helper
 * from holding on to the caller's activity.
 */
package app.database;

import amodule.db.UserFavHistorySqlite;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 提供应用的数据库helper：收藏库（库名与表名同为tbFavDish，onCreate建表）
 */
public class DatabaseHelperFactory {

	public static SQLiteOpenHelper getHelper(Context context) {
		return new UserFavHistorySqlite(context.getApplicationContext(), UserFavHistorySqlite.FAV_TABLE, UserFavHistorySqlite.FAV_VERSION);
	}
}
