/*
 * Keeps one text value per integer config type in the config table, through the shared
 * DatabaseManager. saveConfig updates the row for a type and inserts one only when nothing was
 * updated. getConfig reads the content back from the first row that matches, or returns null when
 * no row matches or its content is null.
 */
package com.altaro.boss.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.altaro.boss.data.DatabaseManager;

/**
 * 配置相关表的操作
 */
public class ConfigStore {
	
	/**
	 * 获取该类的一个实例
	 * @return
	 */
	private static ConfigStore instance = null;
	/**
	 * The instance is created on the first call, and later calls return it without using their
	 * context.
	 */
	public static ConfigStore getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigStore(context);
		}
		return instance;
	}
	
	private DatabaseManager helper = null;
	public ConfigStore(Context context) {
		helper = DatabaseManager.getInstance(context);
	}
	
	/**
	 * 添加或更新配置信息
	 * @param configType
	 * @param content
	 */
	public void saveConfig(int configType, String content){

		// A null content is ignored, so saving null neither clears a stored value nor creates a
		// row.
		if (content != null) {
			ContentValues values = new ContentValues();
			values.put(ConfigTable.Config.CONFIG_CONTENT, content);
			String where = ConfigTable.Config.CONFIG_TYPE + "=" + configType;
			long num = helper.update(ConfigTable.getTableName(), values, where, null);
			// A result of zero means the type has no row yet; the type column is added only here
			// because the update already matches on it.
			if (num <= 0) {
				values.put(ConfigTable.Config.CONFIG_TYPE, configType);
				helper.insert(ConfigTable.getTableName(), null, values);
			}
		}
	}
	
	/**
	 * 根据配置类型查询并返回配置内容
	 * @return
	 */
	public String getConfig(int configType){
		String content = null;
		
		String sql = "select " + ConfigTable.Config.CONFIG_CONTENT
					+ " from " + ConfigTable.getTableName()
					+ " where " + ConfigTable.Config.CONFIG_TYPE + "=" + configType;
		Cursor cursor = helper.rawQuery(sql, null);
		// Only the first matching row is read.
		if (cursor.moveToFirst()) {
			int columnContent = cursor.getColumnIndex(ConfigTable.Config.CONFIG_CONTENT);
			if (!cursor.isNull(columnContent))
				content = cursor.getString(columnContent);
		}
		cursor.close();
		
		return content;
	}
}
