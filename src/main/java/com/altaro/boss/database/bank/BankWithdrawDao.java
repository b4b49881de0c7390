/*
 * Persists BankItem code and value pairs in table_bankwithdraw through the shared DatabaseManager,
 * with the same update-then-insert pattern as ActivityTypeDao. save keys rows by code, saveAll
 * groups saves in one transaction, and getAll rebuilds one BankItem for each row.
 */
package com.altaro.boss.database.bank;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.altaro.boss.data.DatabaseManager;
import com.altaro.boss.model.BankItem;

import java.util.ArrayList;

public class BankWithdrawDao {
	private static BankWithdrawDao instance = null;
	private DatabaseManager databaseManager = null;

	/**
	 * The constructor is public, so extra instances can exist, but all of them share the one
	 * DatabaseManager.
	 */
	public BankWithdrawDao(Context context) {
		databaseManager = DatabaseManager.getInstance(context);
	}

	public static BankWithdrawDao getInstance(final Context context) {
		if (instance == null) {
			instance = new BankWithdrawDao(context);
		}
		return instance;
	}

	public void save(final BankItem shopType) {

		ContentValues values = new ContentValues();

		values.put("code", shopType.getCode());
		values.put("value", shopType.getValue());

		String whereClause = "code = "
				+ shopType.getCode();

		long rowId = databaseManager.update(BankTable.tableName(),
				values, whereClause, null);

		// update reports rows changed, not a row id. A result of 0 means no row had this code, and
		// -1 means the update did not run.
		if (rowId <= 0) {
			databaseManager.insert(BankTable.tableName(), null, values);
		}
	}

	/**
	 * If any save throws, finally still ends the transaction, and because no success mark was set,
	 * the batch is rolled back.
	 */
	public void saveAll(ArrayList<BankItem> shopTypes) {
		if(shopTypes != null &&  shopTypes.size() > 0){
			databaseManager.beginTransaction();
			try {
				for (BankItem shopType : shopTypes) {
					save(shopType);
				}
				databaseManager.setTransactionSuccessful();
			} finally {
				databaseManager.endTransaction();
			}
		}
	}

	public ArrayList<BankItem> getAll() {

		ArrayList<BankItem> result = new ArrayList<BankItem>();

		Cursor cursor = databaseManager.query(
				BankTable.tableName(),
				null, null, null);

		if (cursor.moveToFirst()) {

			int CODE = cursor.getColumnIndex("code");
			int VALUE = cursor.getColumnIndex("value");

			do {

				// Missing codes read as 0, and missing values read as null.
				int code = cursor.isNull(CODE) ? 0:cursor.getInt(CODE);
				String value = cursor.isNull(VALUE)? null:cursor.getString(VALUE);

				BankItem temp = new BankItem();
				
				temp.setCode(code);
				temp.setValue(value);
				result.add(temp);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return result;
	}
}
