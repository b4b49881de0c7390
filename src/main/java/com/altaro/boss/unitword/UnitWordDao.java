/*
 * Caches unit words as code and value pairs in table_unitword. saveUnitWord upserts by code,
 * updating first and inserting when nothing matched. saveUnitWords runs that for a list in one
 * transaction and returns at once on a null or empty list. loadUnitWords reads every row, mapping
 * a NULL code to 0 and a NULL value to null, and returns an empty list for an empty table.
 */
package com.altaro.boss.unitword;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.altaro.boss.data.DatabaseManager;
import com.altaro.boss.model.UnitWord;

import java.util.ArrayList;

public class UnitWordDao {

	private static UnitWordDao instance = null;
	private DatabaseManager dbHelper = null;

	public UnitWordDao(Context context) {
		dbHelper = DatabaseManager.getInstance(context);
	}

	public static UnitWordDao getInstance(Context context) {
		if (instance == null) {
			instance = new UnitWordDao(context);
		}
		return instance;
	}

	/**
	 * Saving code 3 twice leaves one row, because the second call's update finds the first row and
	 * returns a positive count.
	 */
	public void saveUnitWord(UnitWord item) {
		ContentValues values = new ContentValues();
		values.put(UnitWordTable.Columns.CODE, item.getCode());

		values.put(UnitWordTable.Columns.VALUE, item.getValue());

		String where = UnitWordTable.Columns.CODE + " = " + item.getCode();
		int result = dbHelper.update(UnitWordTable.getTableName(), values,
				where, null);
		if (result <= 0) {
			dbHelper.insert(UnitWordTable.getTableName(), null, values);
		}
	}

	public void saveUnitWords(ArrayList<UnitWord> items) {
		if (items == null || items.size() <= 0)
			return;

		dbHelper.beginTransaction();
		try {
			for (UnitWord item : items) {
				saveUnitWord(item);
			}

			// Reached only if every save succeeded; endTransaction runs from finally either way.
			dbHelper.setTransactionSuccessful();
		} finally {
			dbHelper.endTransaction();
		}
	}

	public ArrayList<UnitWord> loadUnitWords() {
		ArrayList<UnitWord> list = new ArrayList<UnitWord>();

		Cursor cursor = dbHelper.query(UnitWordTable.getTableName(), null,
				null, null);

		if (cursor.moveToFirst()) {
			int codeIdx = cursor.getColumnIndex(UnitWordTable.Columns.CODE);
			int valueIdx = cursor.getColumnIndex(UnitWordTable.Columns.VALUE);
			do {
				int codeTemp;
				if (cursor.isNull(codeIdx)) {
					codeTemp = 0;
				} else {
					codeTemp = cursor.getInt(codeIdx);
				}

				String valueTemp;
				if (cursor.isNull(valueIdx)) {
					valueTemp = null;
				} else {
					valueTemp = cursor.getString(valueIdx);
				}

				UnitWord item = new UnitWord();
				item.setCode(codeTemp);
				item.setValue(valueTemp);

				list.add(item);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return list;
	}
}
