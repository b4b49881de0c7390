/*
 * Holds one writable SQLite connection for the app, opened through DatabaseOpenHelper when the
 * shared instance is first requested. Each data method forwards to SQLiteDatabase inside a try
 * block. On an exception it asks handleError whether a missing table was just created and, if so,
 * makes the same call again by recursion. When the connection is null or the error is not
 * recovered, results fall back to null for cursors and -1 for counts and row ids.
 */
package com.altaro.boss.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.altaro.boss.utils.Logger;

public class DatabaseManager {

	/**
	 * Shared by every caller; getInstance creates it lazily with the first Context given, and
	 * later contexts are ignored.
	 */
	static DatabaseManager instance = null;
	private String logTag = "InfoStorage";

	private DatabaseOpenHelper helper = null;
	private SQLiteDatabase database = null;
	Context context = null;

	public static DatabaseManager getInstance(Context c) {
		if (instance == null) {
			instance = new DatabaseManager(c);
		}
		return instance;
	}

	private DatabaseManager(Context context) {
		helper = new DatabaseOpenHelper(context);
		// Opening the writable database here makes SQLiteOpenHelper run onCreate or onUpgrade at
		// once, before any query.
		database = helper.getWritableDatabase();
		this.context = context;

	}

	/**
	 * selectionArgs, groupBy and having are always passed as null, so selection must carry its
	 * values inline; a null projectList returns all columns.
	 */
	public Cursor query(String table, String selection, String[] projectList,
			String sortOrder) {
		Cursor result = null;

		try {
			if (database != null) {
				result = database.query(table, projectList, selection, null,
						null, null, sortOrder);
			} else {
				Logger.log(logTag, "query failed:  [" + table + "]"
						+ " mSQLiteDatabase == null");
			}
		} catch (Exception ex) {
			// 出错时补建缺失的表后重试
			ex.printStackTrace();
			if (handleError(ex)) {
				result = query(table, selection, projectList, sortOrder);
			}
		}

		return result;
	}

	/**
	 * Only an error whose text contains "no such table" triggers the create statements, and only
	 * then does it return true for the caller to retry; any other error leaves the schema as it is.
	 */
	private boolean handleError(Exception ex) {
		String errMsg = ex.toString();
		if (errMsg != null) {
			if (errMsg.contains("no such table")) {
				DatabaseOpenHelper.createTables(database);
				return true;
			}

		}
		return false;
	}

	/**
	 * Returns null without logging when the connection is null.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		Cursor result = null;
		try {
			if (database != null) {
				result = database.rawQuery(sql, selectionArgs);
			}
		} catch (Exception ex) {
			// 出错时补建缺失的表后重试
			ex.printStackTrace();
			if (handleError(ex)) {
				result = rawQuery(sql, selectionArgs);
			}
		}
		return result;
	}

	/**
	 * Returns the number of rows removed, or -1 when nothing ran.
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		int result = -1;
		try {
			if (database != null) {
				result = database.delete(table, whereClause, whereArgs);
			} else {
				Logger.log(logTag, "delete failed: [" + table + "]"
						+ " mSQLiteDatabase == null");
			}

		} catch (Exception ex) {
			// 出错时补建缺失的表后重试
			ex.printStackTrace();
			if (handleError(ex)) {
				result = delete(table, whereClause, whereArgs);
			}
		}

		return result;
	}

	/**
	 * Returns the row id from SQLiteDatabase.insert, or -1; unlike the other methods, the catch
	 * block retries whatever handleError returns.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		long result = -1;
		try {
			if (database != null) {
				result = database.insert(table, nullColumnHack, values);
			} else {
				Logger.log(logTag, "insert failed: [" + table + "]"
						+ " mSQLiteDatabase == null");
			}

		} catch (Exception ex) {
			// 出错时补建缺失的表后重试
			ex.printStackTrace();
			handleError(ex);
			result = insert(table, nullColumnHack, values);
		}
		return result;
	}
	
	public void beginTransaction(){
		if(database != null){
			database.beginTransaction();
		}
	}
	
	public void endTransaction(){
		if(database != null){
			database.endTransaction();
		}
	}
	
	/**
	 * The inTransaction check turns a call made outside beginTransaction into a no-op.
	 */
	public void setTransactionSuccessful(){
		if(database != null && database.inTransaction()){
			database.setTransactionSuccessful();
		}
	}

	/**
	 * Returns the count of rows changed, which both DAOs use to decide whether to insert instead.
	 */
	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		int result = -1;
		try {
			if (database != null) {
				result = database.update(table, values, whereClause, whereArgs);
			} else {
				Logger.log(logTag, "update failed: [" + table + "]"
						+ " mSQLiteDatabase == null");
			}
		} catch (Exception ex) {
			// 出错时补建缺失的表后重试
			ex.printStackTrace();
			if (handleError(ex)) {
				result = update(table, values, whereClause, whereArgs);
			}
		}

		return result;
	}

	@Override
	protected final void finalize() {

		// Clearing the field makes any later call take the null branch and log a failure.
		if (database != null) {
			database.close();
			database = null;
		}
	}
}
