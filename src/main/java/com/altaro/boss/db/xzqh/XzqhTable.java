/*
 * Holds the column names, table name, creation statement and version upgrade statements for the
 * administrative region table used by XzqhDao. getUpgradeSqls returns statements for the caller to
 * run, and while building them it also deletes a region database file on disk. That file removal
 * therefore happens when the list is built, before any of the returned SQL executes.
 */
package com.altaro.boss.db.xzqh;

import android.os.Environment;

import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.Logger;

import java.util.ArrayList;

/**
 * 行政区划表结构
 */
public final class XzqhTable {

	/** 行政区划编号 */
	public final static String XZQHID = "xzqh_id";
	/** 行政区划代码 */
	public final static String XZQH_DM = "xzqh_dm";
	/** 行政区划名称 */
	public final static String XZQH_MC = "xzqh_mc";
	/** 上级行政区划代码 */
	public final static String SJXZQH_DM = "sj_xzqh_dm";
	/** 状态 */
	public final static String STATUS = "status";
	/** 行政区划分类 */
	public final static String XZQH_TYPE = "xzqh_type";
	/** 行政区划级别（等级） */
	public final static String XZQH_RANK = "xzqh_rank";
	/** 行政区划中文名称 */
	public final static String CHAR_NAME = "char_name";
	/** 行政区划名称拼音 */
	public final static String PINYIN = "pinyin";
	/** 行政区划名称拼音简称 */
	public final static String PINYIN_JC = "pinyin_jc";
	/** 行政区划名称简称 */
	public final static String XZQH_MC_JC = "xzqh_mc_jc";

	/** 获取行政区划表表名 */
	public final static String getTableName() {
		return "table_xzqh";
	}

	/** 创建行政区划表语句 */
	public final static String getCreateSql() {
		StringBuilder sbSql = new StringBuilder();

		sbSql.append("CREATE TABLE IF NOT EXISTS ");
		sbSql.append(getTableName());
		sbSql.append(" ( ");
		// The autoincrement _id is the primary key; neither xzqh_id nor xzqh_dm carries a unique
		// constraint, so one row per id relies on XzqhDao.save updating before it inserts.
		sbSql.append("_id INTEGER PRIMARY KEY autoincrement, ");
		sbSql.append(XZQHID);
		sbSql.append(" INT , ");
		sbSql.append(XZQH_DM);
		sbSql.append(" TEXT , ");
		sbSql.append(XZQH_MC);
		sbSql.append(" TEXT , ");
		sbSql.append(SJXZQH_DM);
		sbSql.append(" TEXT , ");
		sbSql.append(STATUS);
		sbSql.append(" INT , ");
		sbSql.append(XZQH_TYPE);
		sbSql.append(" INT , ");
		sbSql.append(CHAR_NAME);
		sbSql.append(" TEXT , ");
		sbSql.append(PINYIN);
		sbSql.append(" TEXT , ");
		sbSql.append(PINYIN_JC);
		sbSql.append(" TEXT , ");
		sbSql.append(XZQH_MC_JC);
		sbSql.append(" TEXT , ");
		// xzqh_rank is placed last here; XzqhDao reads columns by name through getColumnIndex, so
		// this order does not affect it.
		sbSql.append(XZQH_RANK);
		sbSql.append(" INT");
		sbSql.append(" ) ");

		Logger.log("XzqhTable", sbSql.toString());

		return sbSql.toString();
	}

	/** 数据库版本升级需要执行的sql */
	public final static ArrayList<String> getUpgradeSqls(int oldVersion, int newVersion) {
		ArrayList<String> upgradeSqls = new ArrayList<String>();

		// Each block fires when the upgrade crosses its version, so several can apply in one call;
		// e.g. old 3 to new 7 yields four ALTERs and a DELETE, then a second DELETE, six
		// statements in all, and deletes the file twice.
		if (newVersion >= 4 && oldVersion <= 3) {
			String sql = "ALTER TABLE " + getTableName() + " ADD COLUMN " + CHAR_NAME + " TEXT";
			upgradeSqls.add(sql);

			sql = "ALTER TABLE " + getTableName() + " ADD COLUMN " + PINYIN + " TEXT";
			upgradeSqls.add(sql);

			sql = "ALTER TABLE " + getTableName() + " ADD COLUMN " + PINYIN_JC + " TEXT";
			upgradeSqls.add(sql);

			sql = "ALTER TABLE " + getTableName() + " ADD COLUMN " + XZQH_MC_JC + " TEXT";
			upgradeSqls.add(sql);

			// 清空表数据
			sql = "DELETE FROM " + getTableName();
			upgradeSqls.add(sql);

			// 删除缓存的行政区划数据库
			String filePath = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/com.altaro.boss/xzqh.db";
			AppUtils.deleteFile(filePath);

		}

		if (newVersion >= 7 && oldVersion <= 6) {
			// 清空表数据
			String sql = "DELETE FROM " + getTableName();
			upgradeSqls.add(sql);

			// 删除缓存的行政区划数据库
			String filePath = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/com.altaro.boss/xzqh.db";
			AppUtils.deleteFile(filePath);

		}

		// e.g. old 6 to new 16 runs this block and the version-7 block, giving two DELETEs and two
		// file deletions.
		if (newVersion >= 16 && oldVersion <= 15) {
			// 清空表数据
			String sql = "DELETE FROM " + getTableName();
			upgradeSqls.add(sql);

			// 删除缓存的行政区划数据库
			String filePath = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/com.altaro.boss/xzqh.db";
			AppUtils.deleteFile(filePath);

		}

		Logger.log("XzqhTable", upgradeSqls.toString());

		return upgradeSqls;
	}

}
