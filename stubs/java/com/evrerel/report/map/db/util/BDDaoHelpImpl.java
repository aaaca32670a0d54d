/*
 * Stand-in for BDDaoHelpImpl of the maker's report-map library (com.evrerel.report.map.db), which
 * can't be had: reads the map messages kept in the table BDMapMessage of the context's database
 * reportmap.db; none when there is no such table.
 */
package com.evrerel.report.map.db.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrerel.report.map.db.bean.BDMapMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BDDaoHelpImpl {

	private final File dbFile;
	private SQLiteDatabase db;

	public BDDaoHelpImpl(Context context) {
		dbFile = context.getDatabasePath(ReportMapCRUDUtil.DB_NAME);
	}

	public List<BDMapMessage> findAll() {
		List<BDMapMessage> list = new ArrayList<BDMapMessage>();
		if (!dbFile.exists()) {
			return list;
		}
		db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { "BDMapMessage" });
		boolean hasTable = cursor.moveToFirst();
		cursor.close();
		if (hasTable) {
			cursor = db.rawQuery("SELECT * FROM BDMapMessage", null);
			while (cursor.moveToNext()) {
				list.add(new BDMapMessage());
			}
			cursor.close();
		}
		return list;
	}

	public void closeDB() {
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
