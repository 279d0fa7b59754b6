/*
 * Stores dish records (code, name, image, fav flag) in a single SQLite table whose name is also
 * the database file name, and reads them back as maps or UserFavHistoryData objects. Reads come
 * paged newest-first, paged oldest-first in fixed pages of 30, by code, or all at once. On the way
 * out, a non-empty fav value is turned into one of two icon strings. When maxRows is positive,
 * insert trims the table after each successful insert. Every method opens the database through the
 * helper and closes it before returning, so each call stands alone.
 */
package amodule.db;

import acore.tools.Tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户收藏history数据库访问工具类
 *
 */
public class UserFavHistorySqlite extends SQLiteOpenHelper {
	public static final int FAV_VERSION = 1;
	public static final String FAV_TABLE = "tbFavDish";
	public static final int HISTORY_VERSION = 1;
	public static final String HISTORY_TABLE = "tbHistoryDish";
	/**
	 * createSql is built by initTable and used only by onCreate; tableName names both the database
	 * and its one table.
	 */
	private String createSql, tableName;
	/**
	 * Row cap applied by insert; -1 (the three-argument constructor) or any value of 0 or less
	 * turns trimming off.
	 */
	private int maxRows;

	/**
	 * tbName is passed to the helper as the database file name and reused as the table name, so
	 * each table lives in its own database file.
	 */
	public UserFavHistorySqlite(Context context, String tbName, int version) {
		super(context, tbName, null, version);
		initTable(tbName, -1);
	}

	public UserFavHistorySqlite(Context context, String tbName, int version, int maxRows) {
		super(context, tbName, null, version);
		initTable(tbName, maxRows);
	}

	private void initTable(String tbName, int maxRows) {
		this.tableName = tbName;
		this.maxRows = maxRows;
		// Columns: autoincrement id plus four text columns; every reader below depends on these
		// names.
		createSql = "create table " + tbName + "(id integer primary key autoincrement,code text,name text,img  text,fav text)";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createSql);
	}

	/**
	 * Version changes run no statements, so the existing table and rows stay as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized ArrayList<Map<String, String>> getDataInDB(int pagetime, int pageNum) {
		SQLiteDatabase sd = null;
		Cursor c = null;
		ArrayList<Map<String, String>> al;
		try {
			al = new ArrayList<>();
			sd = getWritableDatabase();
			// Pages are 1-based: pagetime=2, pageNum=10 gives offset 10, so rows 11–20 counted
			// from the newest id.
			int startTime = (pagetime - 1) * pageNum;
			String selectStr = "select * from " + tableName + " order by id desc  limit " + startTime + "," + pageNum;
			Tools.showLog("selectStr:  " + selectStr);

			c = sd.rawQuery(selectStr, new String[]{});
			if (c.moveToFirst()) {
				do {
					Map<String, String> m = new HashMap<>();
					int id = c.getInt(c.getColumnIndex("id"));
					String name = c.getString(c.getColumnIndex("name"));
					String code = c.getString(c.getColumnIndex("code"));
					String img = c.getString(c.getColumnIndex("img"));
					String fav = c.getString(c.getColumnIndex("fav"));
					// A fav of "2" maps to one icon string, any other non-empty value to the
					// other; null or empty stays unchanged.
					if (!TextUtils.isEmpty(fav)) {
						if ("2".equals(fav)) {
							fav = "ico2130837642";
						} else {
							fav = "ico2130837641";
						}
					}
					m.put("dishId", String.valueOf(id));
					m.put("dishCode", code);
					m.put("dishName", name);
					m.put("dishImg", img);
					m.put("dishFav", fav);
					al.add(m);
				} while (c.moveToNext());
			}
			Tools.showLog("select numser:" + al.size());
		} catch (Exception e) {
			// Any failure gives an empty list, the same result as an empty table.
			return new ArrayList<>();
		} finally {
			if (sd != null) {
				closeCursorAndDb(c, sd);
			}
		}
		return al;
	}

	public UserFavHistoryData getDataByCode(String code) {
		Cursor c = null;
		UserFavHistoryData data = new UserFavHistoryData();
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			c = db.query(tableName, null, "code=?", new String[]{code}, null, null, null);
			// If several rows share the code, the last row of the cursor is used; with no match
			// the returned object is blank, never null.
			if (c.moveToLast()) {
				data.setDsId(c.getString(c.getColumnIndex("id")));
				data.setDsImg(c.getString(c.getColumnIndex("img")));
				data.setDsName(c.getString(c.getColumnIndex("name")));
				data.setDsFav(c.getString(c.getColumnIndex("fav")));
				data.setDsCode(c.getString(c.getColumnIndex("code")));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (db != null) {
				closeCursorAndDb(c, db);
			}
		}
		return data;
	}

	public ArrayList<UserFavHistoryData> getSynchronizeData(int page) {
		Cursor c = null;
		ArrayList<UserFavHistoryData> al = new ArrayList<>();
		SQLiteDatabase db = null;
		try {
			// Fixed page size of 30 in ascending id order: page 3 gives offset 60, rows 61–90.
			String str = "select * from " + tableName + " order by id limit " + (page - 1) * 30 + ",30";
			db = getReadableDatabase();
			c = db.rawQuery(str, new String[]{});
			if (c.moveToFirst()) {
				do {
					UserFavHistoryData data = new UserFavHistoryData();
					int id = c.getInt(c.getColumnIndex("id"));
					String name = c.getString(c.getColumnIndex("name"));
					String code = c.getString(c.getColumnIndex("code"));
					String img = c.getString(c.getColumnIndex("img"));
					String fav = c.getString(c.getColumnIndex("fav"));
					if (!TextUtils.isEmpty(fav)) {
						if ("2".equals(fav)) {
							fav = "ico2130837642";
						} else {
							fav = "ico2130837641";
						}
					}
					data.setDsId(String.valueOf(id));
					data.setDsCode(code);
					data.setDsFav(fav);
					data.setDsImg(img);
					data.setDsName(name);
					al.add(data);
				} while (c.moveToNext());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (db != null) {
				closeCursorAndDb(c, db);
			}
		}
		return al;
	}

	public ArrayList<UserFavHistoryData> getAllData() {
		Cursor c = null;
		ArrayList<UserFavHistoryData> al = new ArrayList<>();
		SQLiteDatabase db = null;
		try {
			// Newest first, with the same fav-to-icon mapping as the paged readers.
			String str = "select * from " + tableName + " order by id desc";
			db = getReadableDatabase();
			c = db.rawQuery(str, new String[]{});
			if (c.moveToFirst()) {
				do {
					UserFavHistoryData data = new UserFavHistoryData();
					int id = c.getInt(c.getColumnIndex("id"));
					String name = c.getString(c.getColumnIndex("name"));
					String code = c.getString(c.getColumnIndex("code"));
					String img = c.getString(c.getColumnIndex("img"));
					String fav = c.getString(c.getColumnIndex("fav"));
					if (!TextUtils.isEmpty(fav)) {
						if ("2".equals(fav)) {
							fav = "ico2130837642";
						} else {
							fav = "ico2130837641";
						}
					}
					data.setDsId(String.valueOf(id));
					data.setDsCode(code);
					data.setDsFav(fav);
					data.setDsImg(img);
					data.setDsName(name);
					al.add(data);
				} while (c.moveToNext());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (db != null) {
				closeCursorAndDb(c, db);
			}
		}
		return al;
	}

	/**
	 * 获取表中所有数据行数
	 */
	public int getCount() {
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getReadableDatabase();
			String selectStr = "select * from " + tableName;
			c = db.rawQuery(selectStr, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// getCount walks the whole result set. An exception counts as 0 rows.
		int count = (c == null ? 0 : c.getCount());
		closeCursorAndDb(c, db);
		return count;
	}

	/**
	 * 当前表是否有数据 true无数据
	 */
	public boolean isEmpty() {
		// Runs the full select via getCount, so a read failure also reports the table as empty.
		return getCount() == 0;
	}

	// 插入数据
	public int insert(UserFavHistoryData info) {
		// Stays -1 if the insert fails or throws; otherwise it holds the new row id, cast to int
		// on return.
		long id = -1L;
		ContentValues value = new ContentValues();
		value.put("code", info.getDsCode());
		value.put("name", info.getDsName());
		value.put("img", info.getDsImg());
		value.put("fav", info.getDsFav());
		try {
			SQLiteDatabase db = getWritableDatabase();
			id = db.insert(tableName, null, value);
			// 判断是否超过了最大储存条数，如果超出需要删除多余的数据
			if (id > -1 && maxRows > 0) {// 有旧数据的话直接删除，
				SQLiteDatabase cdb = getWritableDatabase();
				Cursor c = cdb.rawQuery("select * from " + tableName, null);
				if (c.moveToFirst()) {
					// Removes a single row per insert, so a table already more than one row over
					// the cap shrinks by only one each time.
					if (c.getCount() > maxRows) {
						// Takes the first row the unordered query returns and deletes it by id
						// through deleteById, which closes the database itself.
						Cursor cDelete = cdb.rawQuery("select * from " + tableName + " limit 0,1", null);
						if (cDelete.moveToFirst()) {
							int deleteId = cDelete.getInt(cDelete.getColumnIndex("id"));
							deleteById(deleteId);
						}
						cDelete.close();
					}
				}
				c.close();
			}
			// Reopens the helper's database if deleteById closed it, then closes it so the method
			// ends with no open connection.
			getWritableDatabase().close();
		} catch (Exception e) {
		}
		return (int) id;
	}

	/**
	 * 删除数据，
	 *
	 * @return 删除成功返回true，失败false
	 */
	public boolean deleteById(int id) {
		int deletId = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			// The id is an int, so concatenating it into the where clause gives a plain numeric
			// match.
			deletId = db.delete(tableName, "id=" + id, null);
			db.close();
		} catch (Exception e) {
		}
		// True only when at least one row was removed; an exception or a missing id gives false.
		return deletId > 0;
	}

	public boolean deleteByCode(String code) {
		int deletId = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			deletId = db.delete(tableName, "code=?", new String[]{code});
			db.close();
		} catch (Exception e) {
		}
		return deletId > 0;
	}

	/**
	 * 删除表所有数据
	 *
	 * @return 删除成功返回true，失败false
	 */
	public boolean deleteAll() {
		int deletId = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Passing a null where clause removes every row and returns the number removed.
			deletId = db.delete(tableName, null, null);
			db.close();
		} catch (Exception e) {
		}
		// An already-empty table reports false, the same as a failure.
		return deletId > 0;
	}

	/**
	 * 更新fav数据
	 *
	 * @param cid 收藏id
	 * @param fav 是否收藏
	 */
	public synchronized int update(int cid, String fav) {
		SQLiteDatabase db = null;
		int update = -1;
		ContentValues values = new ContentValues();
		values.put("fav", fav);
		try {
			db = getWritableDatabase();
			String where = "id=?";
			String[] whereValues = {String.valueOf(cid)};
			// Changes only the fav column of the row with this id; other columns keep their
			// values.
			update = db.update(tableName, values, where, whereValues);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursorAndDb(null, db);
		}
		// Rows changed, 0 if no row has that id, or -1 if the update threw.
		return update;
	}

	/**
	 * Either argument may be null; both are closed if present.
	 */
	private void closeCursorAndDb(Cursor cursor, SQLiteDatabase db) {
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
	}

}
