/*
 * Stores and reads cached response JSON in one SQLite table, one row per hash. Every call goes
 * through a single helper, built lazily and shared by all callers, which creates the table the
 * first time the database is opened. Saving a hash that already exists replaces its row, so the
 * table only holds the latest data for each hash.
 */
package com.solvolin.t.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvolin.t.app.App;

/**
 * A response JSON kept in the local database under its request's hash, for BaseClient's offline cache.
 */
public class OfflineDataField {

	private static final String TABLE = "offline_data";
	private static SQLiteOpenHelper helper;

	private String hash;
	private String data;

	public OfflineDataField(String hash, String data) {
		this.hash = hash;
		this.data = data;
	}

	public String getData() {
		return data;
	}

	/**
	 * synchronized so that concurrent first calls build only one helper. The helper is built on
	 * the application instance rather than on a caller's context.
	 */
	private static synchronized SQLiteDatabase db() {
		if (helper == null) {
			helper = new SQLiteOpenHelper(App.getInstance(), "offline.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE " + TABLE + " (hash TEXT PRIMARY KEY, data TEXT)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return helper.getWritableDatabase();
	}

	/**
	 * @return the cached response for the hash, or null when there is none
	 */
	public static OfflineDataField getOffline(String hash) {
		Cursor cursor = db().query(TABLE, new String[] { "data" }, "hash = ?", new String[] { hash }, null, null, null);
		try {
			// moveToFirst is false when no row matches, which gives null. The cursor is closed in
			// finally even when reading the row throws.
			return cursor.moveToFirst() ? new OfflineDataField(hash, cursor.getString(0)) : null;
		} finally {
			cursor.close();
		}
	}

	public static void create(OfflineDataField field) {
		ContentValues values = new ContentValues();
		values.put("hash", field.hash);
		values.put("data", field.data);
		db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
