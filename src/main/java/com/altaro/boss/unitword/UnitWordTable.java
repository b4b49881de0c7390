/*
 * Defines table_unitword, with an autoincrement _id, an INT code and a TEXT value, along with the
 * SQL that creates it.
 */
package com.altaro.boss.unitword;

import android.provider.BaseColumns;

import com.altaro.boss.utils.Logger;

import java.util.ArrayList;

/**
 * 计量单位表
 * 
 */
public final class UnitWordTable {
	/**
	 * Returns an empty list for every pair of versions after logging it, so upgrades never alter
	 * this table.
	 */
	public static final ArrayList<String> getUpgradeStatements(int oldVersion,
			int newVersion) {
		ArrayList<String> stmts = new ArrayList<String>();
		Logger.log(TAG, stmts.toString());
		return stmts;
	}

	/**
	 * Same format as the other tables: value is the last column and has no trailing separator.
	 */
	public static final String getCreateSql() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(getTableName());
		sql.append(" ( ");
		sql.append(Columns._ID);
		sql.append(" INTEGER PRIMARY KEY autoincrement, ");

		sql.append(Columns.CODE);
		sql.append(" INT , ");
		sql.append(Columns.VALUE);
		sql.append(" TEXT");
		sql.append(" ) ");
		Logger.log(TAG, sql.toString());
		return sql.toString();
	}

	private static final String TAG = "UnitWordTable";

	// 表名
	public static final String getTableName() {
		return "table_unitword";
	}

	public final class Columns implements BaseColumns {
		// 表字段
		public static final String CODE = "code"; // 代码
		public static final String VALUE = "value"; // 名称
	}
}
