/*
 * Holds the column names, table name, creation statement and version upgrade statements for the
 * industry category table that WorkTypeDao reads and writes.
 */
package com.altaro.boss.data.local;

import com.altaro.boss.utils.Logger;

import java.util.ArrayList;

/**
 * 行业类别表结构
 */
public final class WorkTypeTable {

	public final static String WORKTYPE_CODE = "code";
	public final static String WORKTYPE_VALUE = "value";
	public final static String WORKTYPE_PARENT_CODE = "parentcode";
	public final static String WORKTYPE_RANK = "rank";
	public final static String WORKTYPE_GROUPING = "grouping";

	/** 获取行业类别表表名 */
	public final static String getTableName() {
		return "table_worktype";
	}

	/** 创建行业类别表语句 */
	public final static String getCreateSql() {
		StringBuilder sbSql = new StringBuilder();

		sbSql.append("CREATE TABLE IF NOT EXISTS ");
		sbSql.append(getTableName());
		sbSql.append(" ( ");
		// The autoincrement _id is the only key; code is not declared unique, so one row per code
		// depends on WorkTypeDao.save updating before it inserts.
		sbSql.append("_id INTEGER PRIMARY KEY autoincrement, ");
		sbSql.append(WORKTYPE_CODE);
		sbSql.append(" INT , ");
		sbSql.append(WORKTYPE_VALUE);
		sbSql.append(" TEXT , ");
		sbSql.append(WORKTYPE_PARENT_CODE);
		sbSql.append(" INT , ");
		sbSql.append(WORKTYPE_RANK);
		sbSql.append(" INT , ");
		sbSql.append(WORKTYPE_GROUPING);
		sbSql.append(" INT");
		sbSql.append(" ) ");

		Logger.log("WorkTypeTable", sbSql.toString());

		return sbSql.toString();
	}

	/** 数据库版本升级需要执行的sql */
	public final static ArrayList<String> getUpgradeSqls(int oldVersion, int newVersion) {
		ArrayList<String> upgradeSqls = new ArrayList<String>();

		// Each block fires when the upgrade crosses its version, so one call can collect several;
		// e.g. old 9 to new 16 yields three DELETEs followed by the ALTER, four statements in that
		// order.
		if (newVersion >= 10 && oldVersion <= 9) {
			String sql = "DELETE FROM " + getTableName();
			upgradeSqls.add(sql);
		}

		if (newVersion >= 13 && oldVersion <= 12) {
			String sql = "DELETE FROM " + getTableName();
			upgradeSqls.add(sql);
		}

		if (newVersion >= 16 && oldVersion <= 15) {
			String sql = "DELETE FROM " + getTableName();
			upgradeSqls.add(sql);

			// Added after this block's DELETE, for databases at version 15 or lower, which reach
			// this point without the grouping column.
			sql = "ALTER TABLE " + getTableName() + " ADD COLUMN " + WORKTYPE_GROUPING + " INT";
			upgradeSqls.add(sql);
		}

		Logger.log("WorkTypeTable", upgradeSqls.toString());

		return upgradeSqls;
	}

}
