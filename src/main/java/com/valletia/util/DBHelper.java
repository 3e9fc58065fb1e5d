/*
 * Creates and fills the station table from a bundled comma-separated asset. onCreate and onUpgrade
 * do nothing, so the table exists only after createDataBase has run. That method creates the table
 * if it is missing, returns early when the table already holds rows, and otherwise inserts lines
 * inside one transaction.
 */
package com.valletia.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 始发站数据库，数据来自assets/station.txt（站名,编号,排班天数）
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "station.db";
	private Context context;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	public void createDataBase() throws IOException {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("create table if not exists station (CZMC TEXT, CZBH TEXT, PBTS TEXT)");
		Cursor cursor = db.rawQuery("select count(*) from station", null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		// A non-empty table means the import already ran. The table has no key, so running it
		// again would duplicate every row.
		if (count > 0) {
			return;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				context.getAssets().open("station.txt"), "UTF-8"));
		db.beginTransaction();
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line is trimmed and split on commas. Fields past the third are ignored, and
				// lines with fewer than three are skipped; a blank line splits into one empty
				// item, for example.
				String[] items = line.trim().split(",");
				if (items.length < 3) {
					continue;
				}
				db.execSQL("insert into station (CZMC, CZBH, PBTS) values (?, ?, ?)",
						new Object[] { items[0], items[1], items[2] });
			}
			// The transaction is marked successful only after the last line is read. If an
			// exception occurs, it stays unmarked and endTransaction rolls back every insert.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			reader.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
