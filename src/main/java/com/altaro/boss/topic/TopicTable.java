/*
 * Defines table_topic: its name, its column names, the CREATE statement for a fresh database and
 * the ALTER statement for older ones. The create statement already contains url, so only databases
 * crossing schema step 14 need the upgrade.
 */
package com.altaro.boss.topic;

import android.provider.BaseColumns;

import com.altaro.boss.utils.Logger;

import java.util.ArrayList;

/**
 * 主题数据表
 * 
 */
public final class TopicTable {
	/**
	 * Adds the url column only when oldVersion is 13 or lower and newVersion is 14 or higher.
	 * Upgrading from 14 to 20, for example, returns an empty list.
	 */
	public static final ArrayList<String> getUpgradeStatements(int oldVersion,
			int newVersion) {
		ArrayList<String> stmts = new ArrayList<String>();
		if (newVersion >= 14 && oldVersion <= 13) {
			stmts.add("ALTER TABLE " + getTableName() + " ADD COLUMN "
					+ Columns.URL + " TEXT");
		}
		Logger.log(TAG, stmts.toString());
		return stmts;
	}

	/**
	 * IF NOT EXISTS leaves an existing table untouched, so new columns for old installs must come
	 * from getUpgradeStatements. The last column, status, has no trailing separator.
	 */
	public static final String getCreateSql() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(getTableName());
		sql.append(" ( ");
		sql.append(Columns._ID);
		sql.append(" INTEGER PRIMARY KEY autoincrement, ");

		sql.append(Columns.TOPIC_ID);
		sql.append(" INT , ");
		sql.append(Columns.TOPIC_NAME);
		sql.append(" TEXT , ");
		sql.append(Columns.TOPIC_PHOTO);
		sql.append(" TEXT , ");
		sql.append(Columns.TOPIC_MEMO);
		sql.append(" TEXT , ");
		sql.append(Columns.URL);
		sql.append(" TEXT , ");
		sql.append(Columns.CREATE_TIME);
		sql.append(" INT , ");
		sql.append(Columns.MODIFY_TIME);
		sql.append(" INT , ");
		sql.append(Columns.CREATER);
		sql.append(" INT , ");
		sql.append(Columns.SORT_NUM);
		sql.append(" INT , ");
		sql.append(Columns.NOTICE_TIMES);
		sql.append(" INT , ");
		sql.append(Columns.STATUS);
		sql.append(" INT");
		sql.append(" ) ");
		Logger.log(TAG, sql.toString());
		return sql.toString();
	}

	private static final String TAG = "TopicTable";

	// 表名
	public static final String getTableName() {
		return "table_topic";
	}

	// 表字段
	public final class Columns implements BaseColumns {
		public static final String TOPIC_ID = "topic_id";
		public static final String TOPIC_NAME = "topic_name";
		public static final String TOPIC_PHOTO = "topic_photo";
		public static final String TOPIC_MEMO = "topic_memo";
		public static final String CREATE_TIME = "create_time";
		public static final String MODIFY_TIME = "modify_time";
		public static final String CREATER = "creater";
		public static final String SORT_NUM = "sort_num";
		public static final String NOTICE_TIMES = "notice_times";
		public static final String STATUS = "status";
		public static final String URL = "url";
	}
}
