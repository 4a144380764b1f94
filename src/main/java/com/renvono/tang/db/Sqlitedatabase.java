/*
 * Thin wrapper over one private SQLite file. Each instance opens its own connection, which the
 * caller must close, and cursors from find belong to the caller and must be closed before it.
 */
package com.renvono.tang.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/** The app's one database file. */
public class Sqlitedatabase {

	private final SQLiteDatabase db;

	public Sqlitedatabase(Context context) {
		db = context.openOrCreateDatabase("renvono.db", Context.MODE_PRIVATE, null);
	}

	public boolean isTableExists(String table) {
		Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { table });
		boolean exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
		cursor.close();
		return exists;
	}

	public boolean createTable(String sql) {
		try {
			db.execSQL(sql);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean save(String table, ContentValues values) {
		// insert reports failure as -1 rather than throwing.
		return db.insert(table, null, values) != -1;
	}

	public boolean update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		// Also false when nothing matched the where clause, since only a changed row counts.
		return db.update(table, values, whereClause, whereArgs) > 0;
	}

	public Cursor find(String sql, String[] args) {
		return db.rawQuery(sql, args);
	}

	public void close() {
		db.close();
	}
}
