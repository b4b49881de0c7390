/*
 * Stores ActivityType code and value pairs in table_activitytype through the shared
 * DatabaseManager and reads them back. save updates the row with the same code and inserts one
 * when no row changed, so code acts as the key. saveAll runs many saves in one transaction, and
 * getAll maps every row to a new object.
 */
package com.altaro.boss.database.activitytype;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.altaro.boss.data.DatabaseManager;
import com.altaro.boss.model.ActivityType;

import java.util.ArrayList;

public class ActivityTypeDao {
	private static ActivityTypeDao instance = null;
	private DatabaseManager databaseManager = null;

	public ActivityTypeDao(Context context) {
		databaseManager = DatabaseManager.getInstance(context);
	}

	public static ActivityTypeDao getInstance(final Context context) {
		if (instance == null) {
			instance = new ActivityTypeDao(context);
		}
		return instance;
	}

	/**
	 * The code is joined directly into the where clause. An update result of 0 or -1 falls through
	 * to insert.
	 */
	public void save(final ActivityType shopType) {

		ContentValues values = new ContentValues();

		values.put("code", shopType.getCode());
		values.put("value", shopType.getValue());

		String whereClause = "code = "
				+ shopType.getCode();

		long rowId = databaseManager.update(ActivityTypeTable.tableName(),
				values, whereClause, null);

		if (rowId <= 0) {
			databaseManager.insert(ActivityTypeTable.tableName(), null, values);
		}
	}

	/**
	 * endTransaction in finally closes the transaction even if a save throws, and without
	 * setTransactionSuccessful the writes are rolled back. A null or empty list does nothing.
	 */
	public void saveAll(ArrayList<ActivityType> shopTypes) {
		if(shopTypes != null &&  shopTypes.size() > 0){
			databaseManager.beginTransaction();
			try {
				for (ActivityType shopType : shopTypes) {
					save(shopType);
				}
				databaseManager.setTransactionSuccessful();
			} finally {
				databaseManager.endTransaction();
			}
		}
	}

	public ArrayList<ActivityType> getAll() {

		ArrayList<ActivityType> result = new ArrayList<ActivityType>();

		Cursor cursor = databaseManager.query(
				ActivityTypeTable.tableName(),
				null, null, null);

		if (cursor.moveToFirst()) {

			int CODE = cursor.getColumnIndex("code");
			int VALUE = cursor.getColumnIndex("value");

			do {

				// A null code becomes 0, and a null value stays null.
				int code = cursor.isNull(CODE) ? 0:cursor.getInt(CODE);
				String value = cursor.isNull(VALUE)? null:cursor.getString(VALUE);

				ActivityType temp = new ActivityType();
				
				temp.setCode(code);
				temp.setValue(value);
				result.add(temp);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return result;
	}
}
