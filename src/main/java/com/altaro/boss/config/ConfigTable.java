/*
 * Holds the config table's name, its column names and its create statement for the database code.
 * There are no upgrade statements, and both SQL builders log what they return.
 */
package com.altaro.boss.config;

import android.provider.BaseColumns;

import com.altaro.boss.utils.Logger;

import java.util.ArrayList;

/**
 * 声明各个版本的表结构变化，并提供创建表/升级表结构的最新Sql语句
 */
public final class ConfigTable {
	
	private static final String TABLE_NAME = "table_config";
	/**
	 * 表的字段名
	 */
	static class Config {
		public static final String CONFIG_TYPE = "config_type";
		public static final String CONFIG_CONTENT = "config_content";
	}
	
	/**
	 * Both versions are ignored, so an upgrade never changes this table.
	 */
	public static ArrayList<String> getUpgradeSql(int oldVersion, int newVersion) {
		// 当前没有需要执行的升级语句
		ArrayList<String> upgradeSqls = new ArrayList<String>();
		Logger.log("ConfigInfoTable", upgradeSqls.toString());
		return upgradeSqls;
	}
	
	public static String getCreateSql() {
		// config_type has no unique constraint, so one row per type holds only while writes go
		// through ConfigStore.saveConfig's update-then-insert.
		String createSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( "
				+ BaseColumns._ID + " INTEGER PRIMARY KEY autoincrement, "
				+ Config.CONFIG_TYPE + " INT , "
				+ Config.CONFIG_CONTENT + " TEXT"
				+ ")";
		Logger.log("ConfigInfoTable", createSql);
		return createSql;
	}
	
	/*****************************************************************/
	/**************以下是操作对应表时用到的TableName************/
	/*****************************************************************/
	
	/**
	 * 获取配置表的TableName
	 * @return
	 */
	public static String getTableName() {
		return TABLE_NAME;
	}
}
