/*
 * Holds the shop type table's name, its columns and its create statement, and builds the
 * statements to run on a database upgrade. Each version threshold that an upgrade crosses adds a
 * DELETE that empties the table, so stored shop types have to be saved again afterwards. Both SQL
 * builders log what they return.
 */
package com.altaro.boss.manager.shoptype;

import android.provider.BaseColumns;

import com.altaro.boss.utils.Logger;

import java.util.ArrayList;

/**
 * 声明各个版本的表结构变化，并提供创建表/升级表结构的最新Sql语句
 */
public final class ShopTypeTable {
	
	/*表的版本*/
	static final int VERSION_1 = 10;
	private static final int VERSION_2 = 13;
		
	private static final String TABLE_NAME = "table_shoptype";
	static class SHOPTYPE {
		static final String CODE = "code";
		static final String VALUE = "value";
		static final String PARENTCODE = "parentcode";
		static final String RANK = "rank";
	}
	/**
	 * 获取版本更新时sql语句
	 * @param oldVersion
	 * @param currentVersion
	 * @return
	 */
	public static final ArrayList<String> getUpgradeSql(int oldVersion, int currentVersion) {
		ArrayList<String> upgradeSqls = new ArrayList<String>();
		// A threshold is crossed when the old version is below it and the current version is at or
		// above it. From 9 to 13 both thresholds are crossed and two DELETEs are added; from 10 to
		// 13 only the second is added; from 13 to 13 nothing is added.
		if (currentVersion >= VERSION_1 && oldVersion <= (VERSION_1 - 1)) {
			String sql = "DELETE FROM " + TABLE_NAME;
			upgradeSqls.add(sql);
		}
		if (currentVersion >= VERSION_2 && oldVersion <= (VERSION_2 - 1)) {
			String sql = "DELETE FROM " + TABLE_NAME;
			upgradeSqls.add(sql);
		}
		Logger.log("ShopTypeTable", upgradeSqls.toString());
		return upgradeSqls;
	}
	
	public static final String getCreateSql() {
		StringBuilder createSql = new StringBuilder();
		String tableName = TABLE_NAME;
		// Code has no unique constraint, so one row per code holds only through
		// ShopTypeDao.saveShopType's update-then-insert.
		createSql.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
				.append(" ( ")
				.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY autoincrement, ")
				.append(SHOPTYPE.CODE).append(" INT , ")
				.append(SHOPTYPE.VALUE).append(" TEXT , ")
				.append(SHOPTYPE.PARENTCODE).append(" INT , ")
				.append(SHOPTYPE.RANK).append(" INT")
				.append(" ) ");
		Logger.log("ShopTypeTable", createSql.toString());
		return createSql.toString();
	}
	
	public static final String getTableName() {
		return TABLE_NAME;
	}
}
