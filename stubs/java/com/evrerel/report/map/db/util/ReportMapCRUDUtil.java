/*
 * Stand-in for ReportMapCRUDUtil of the maker's report-map library (com.evrerel.report.map.db),
 * which can't be had: keeps TDownload rows in the SQLite database reportmap.db of a folder.
 */
package com.evrerel.report.map.db.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evrerel.report.map.db.bean.TDownload;

import java.io.File;
import java.lang.reflect.Field;

public class ReportMapCRUDUtil {

	public static final String DB_NAME = "reportmap.db";
	public static final String TABLE = "TDownload";

	private static ReportMapCRUDUtil instance;
	private final File dbFile;
	private SQLiteDatabase db;

	private ReportMapCRUDUtil(File dbFile) {
		this.dbFile = dbFile;
	}

	/** dir null: the context's database folder. */
	public static synchronized ReportMapCRUDUtil getInstance(Context context, String dir) {
		File dbFile = dir == null ? context.getDatabasePath(DB_NAME) : new File(dir, DB_NAME);
		if (instance == null || !instance.dbFile.equals(dbFile)) {
			if (instance != null) {
				instance.close();
			}
			instance = new ReportMapCRUDUtil(dbFile);
		}
		return instance;
	}

	private SQLiteDatabase open() {
		if (db == null) {
			dbFile.getParentFile().mkdirs();
			db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + TABLE + " (id TEXT PRIMARY KEY");
			for (Field field : TDownload.class.getFields()) {
				if (!field.getName().equals("id")) {
					sql.append(", ").append(field.getName());
				}
			}
			db.execSQL(sql.append(")").toString());
		}
		return db;
	}

	/** replace: a row with the same id is overwritten; otherwise it is kept and data is dropped. */
	public synchronized long insert(TDownload data, boolean replace) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : TDownload.class.getFields()) {
				Object value = field.get(data);
				values.put(field.getName(), value == null ? null : value.toString());
			}
		} catch (IllegalAccessException e) {
			return -1;
		}
		return open().insertWithOnConflict(TABLE, null, values,
				replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
	}

	public synchronized void close() {
		if (db != null) {
			db.close();
			db = null;
		}
		if (instance == this) {
			instance = null;
		}
	}
}
