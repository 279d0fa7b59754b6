/*
 * Shares one writable SQLite connection among callers through a lazily created singleton.
 * getInstance builds the instance and gets the helper from DatabaseHelperFactory on the first
 * call, openDatabase counts opens, and closeDatabase counts releases. Every method is
 * synchronized, so the counters, the stored connection and the singleton change under a lock, and
 * callers must call openDatabase before the matching closeDatabase.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据库管理类。<br>
 * 用引用计数在多个使用者之间共享同一个可写的数据库连接
 */
class DatabaseManager {
	private static SQLiteOpenHelper helper;
	private static DatabaseManager instance;
	private AtomicInteger openCount, releaseCount;
	private SQLiteDatabase database;

	static {
		instance = null;
	}

	DatabaseManager() {
		openCount = new AtomicInteger();
		releaseCount = new AtomicInteger();
	}

	private synchronized static void init(Context context) {
		if (instance == null) {
			instance = new DatabaseManager();
			helper = DatabaseHelperFactory.getHelper(context);
		}
	}

	public synchronized static DatabaseManager getInstance(Context context) {
		if (instance == null)
			init(context);
		return instance;

	}

	/**
	 * @return 读写的数据库连接对象
	 */
	public synchronized SQLiteDatabase openDatabase() {
		// Only the first open, when the count goes from 0 to 1, asks the helper for a connection;
		// later opens return the same stored object without reopening it.
		if (openCount.incrementAndGet() == 1) {
			// Opening new database
			database = helper.getWritableDatabase();
		}
		return database;
	}

	/**
	 * 释放一次连接，计数归零时关闭数据库
	 */
	public synchronized void closeDatabase() {
		if (openCount.decrementAndGet() == 0) {
			// Closing database
			database.close();

		}
		if (releaseCount.decrementAndGet() == 0) {
			// Closing database
			database.close();
		}
	}

}
