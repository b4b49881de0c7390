/*
 * Supplies the name, create statement and upgrade statements for table_bankwithdraw, which has the
 * same columns as the activity type table.
 */
package com.altaro.boss.database.bank;

import com.altaro.boss.utils.Logger;

import java.util.ArrayList;

public final class BankTable {
	
	
	/**
	 * Always returns an empty list after logging it, whatever the versions.
	 */
	public static final ArrayList<String> upgradeStatements(int oldVersion, int newVersion) {
		ArrayList<String> upgradeStatements = new ArrayList<String>();
		

		Logger.log("BankTable", upgradeStatements.toString());

		return upgradeStatements;
	}

	/**
	 * Yields an autoincrement _id plus an INT code column and a TEXT value column; IF NOT EXISTS
	 * keeps a second run from failing on an existing table.
	 */
	public static final String createTableSql() {
		StringBuilder value = new StringBuilder();
		value.append("CREATE TABLE IF NOT EXISTS ")
		.append(tableName())
		.append(" ( ")
		.append("_id")
		.append(" INTEGER PRIMARY KEY autoincrement, ");
			value.append("code")
			.append(" INT , ");
			value.append("value")
			.append(" TEXT");
		value.append(" ) ");

		Logger.log("BankTable", value.toString());

		return value.toString();
	}

	public static final String tableName() {
		return "table_bankwithdraw";
	}
}
