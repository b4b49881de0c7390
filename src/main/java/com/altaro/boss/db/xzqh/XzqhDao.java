/*
 * Stores and reads administrative region rows (Region2) in the table named by XzqhTable through
 * the shared DatabaseManager. save updates the row whose xzqh_id matches and inserts when nothing
 * was updated, and saveAll repeats save for a list inside one transaction. Each of the four query
 * methods opens a transaction and selects rows: all of them, or those matching a code, a parent
 * code or a rank. It maps each cursor row to a Region2, reading NULL ints as 0 and NULL text as
 * null, then closes the cursor and ends the transaction. Text filters pass through escapeSql
 * before being quoted into the clause.
 */
package com.altaro.boss.db.xzqh;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.altaro.boss.data.DatabaseManager;
import com.altaro.boss.model.Region2;

import java.util.ArrayList;

/**
 * 行政区划表数据操作管理类
 */
public class XzqhDao {

	/** 数据操作接口 */
	private DatabaseManager dbManager = null;

	/**
	 * Shared instance handed out by getInstance; it stays null until the first call.
	 */
	private static XzqhDao instance = null;

	public XzqhDao(Context mContext) {
		super();
		// Each instance uses DatabaseManager.getInstance for the Context given, including
		// instances made directly with this public constructor.
		dbManager = DatabaseManager.getInstance(mContext);
	}

	/* 获取单例类接口 */
	public static XzqhDao getInstance(Context context) {
		// Only the first call builds the DAO; the context of later calls is not used.
		if (instance == null) {
			instance = new XzqhDao(context);
		}

		return instance;
	}

	/* 转义条件值中的单引号 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value can sit between quotes in a selection, e.g. a'b
		// becomes a''b; a null stays null, and the callers' string concatenation then places the
		// text null between the quotes, which matches only that literal text, not SQL NULL.
		return value == null ? null : value.replace("'", "''");
	}

	/* 保存行政区划对象 */
	public void save(Region2 xzqh) {
		// 先根据行政区划编号修改，如果修改不成功再写数据表
		ContentValues values = new ContentValues();
		// 行政区划编号
		values.put(XzqhTable.XZQHID, xzqh.getXzqhId());
		// 行政区划代码
		values.put(XzqhTable.XZQH_DM, xzqh.getXzqhDm());
		// 行政区划名称
		values.put(XzqhTable.XZQH_MC, xzqh.getXzqhMc());
		// 上级行政区划代码
		values.put(XzqhTable.SJXZQH_DM, xzqh.getSjXzqhDm());
		// 状态
		values.put(XzqhTable.STATUS, xzqh.getStatus());
		// 行政区划分类
		values.put(XzqhTable.XZQH_TYPE, xzqh.getXzqhType());
		// 行政区划级别（等级）
		values.put(XzqhTable.XZQH_RANK, xzqh.getXzqhRank());
		// 行政区划中文名称
		values.put(XzqhTable.CHAR_NAME, xzqh.getCharName());
		// 行政区划名称拼音
		values.put(XzqhTable.PINYIN, xzqh.getPinyin());
		// 行政区划名称拼音简称
		values.put(XzqhTable.PINYIN_JC, xzqh.getPinyinJc());
		// 行政区划名称简称
		values.put(XzqhTable.XZQH_MC_JC, xzqh.getXzqhMcJc());

		// The id goes in unquoted, e.g. id 42 gives "xzqh_id = 42"; rows are identified for
		// updates by xzqh_id, not by the region code.
		String condition = XzqhTable.XZQHID + " = " + xzqh.getXzqhId();

		// A result of 0 or less is read as no row matched, which sends the same values to insert;
		// with duplicate ids every matching row is overwritten.
		long ret = dbManager.update(XzqhTable.getTableName(), values, condition, null);

		if (ret <= 0) {
			dbManager.insert(XzqhTable.getTableName(), null, values);
		}
	}

	/* 保存批量行政区划对象 */
	public void saveAll(ArrayList<Region2> xzqhs) {
		// A null or empty list returns before a transaction is opened.
		if (xzqhs == null || xzqhs.size() <= 0) {
			return;
		}

		// All saves share one transaction; endTransaction sits in finally, so it runs even when a
		// save throws, and in that case setTransactionSuccessful has not been reached.
		dbManager.beginTransaction();

		try {
			for (Region2 xzqh : xzqhs) {
				save(xzqh);
			}

			dbManager.setTransactionSuccessful();
		} finally {
			dbManager.endTransaction();
		}
	}

	/* 查询所有行政区划 */
	public ArrayList<Region2> queryAll() {
		// The read runs between this beginTransaction and the setTransactionSuccessful and
		// endTransaction calls after the cursor is closed; these calls must stay paired within the
		// method.
		dbManager.beginTransaction();

		// Starts empty, so an empty table yields an empty list, never null.
		ArrayList<Region2> xzqhs = new ArrayList<Region2>();
		Region2 xzqh = null;

		// A null selection applies no filter, so every row in the table is read.
		Cursor cursor = dbManager.query(XzqhTable.getTableName(), null, null, null);

		// Column indexes are resolved once on the first row and reused for every row; an empty
		// table skips the loop entirely.
		if (cursor.moveToFirst()) {
			int columnXzqhid = cursor.getColumnIndex(XzqhTable.XZQHID);
			int columnXzqh_dm = cursor.getColumnIndex(XzqhTable.XZQH_DM);
			int columnXzqh_mc = cursor.getColumnIndex(XzqhTable.XZQH_MC);
			int columnSjxzqh_dm = cursor.getColumnIndex(XzqhTable.SJXZQH_DM);
			int columnStatus = cursor.getColumnIndex(XzqhTable.STATUS);
			int columnXzqhtype = cursor.getColumnIndex(XzqhTable.XZQH_TYPE);
			int columnXzqhrank = cursor.getColumnIndex(XzqhTable.XZQH_RANK);
			int columnCharName = cursor.getColumnIndex(XzqhTable.CHAR_NAME);
			int columnPinYin = cursor.getColumnIndex(XzqhTable.PINYIN);
			int columnPinYinJc = cursor.getColumnIndex(XzqhTable.PINYIN_JC);
			int columnXzqhMcJc = cursor.getColumnIndex(XzqhTable.XZQH_MC_JC);

			// Each column is NULL-checked first: NULL in an int column becomes 0 and NULL in a
			// text column becomes null, so a missing status or rank cannot be told apart from a
			// stored 0.
			do {
				// 行政区划编号
				int _xzqhid = cursor.isNull(columnXzqhid) ? 0 : cursor.getInt(columnXzqhid);
				// 行政区划代码
				String _xzqh_dm = cursor.isNull(columnXzqh_dm) ? null : cursor.getString(columnXzqh_dm);
				// 行政区划名称
				String _xzqh_mc = cursor.isNull(columnXzqh_mc) ? null : cursor.getString(columnXzqh_mc);
				// 上级行政区划代码
				String _sjxzqh_dm = cursor.isNull(columnSjxzqh_dm) ? null : cursor.getString(columnSjxzqh_dm);
				// 状态
				int _status = cursor.isNull(columnStatus) ? 0 : cursor.getInt(columnStatus);
				// 行政区划分类
				int _xzqhtype = cursor.isNull(columnXzqhtype) ? 0 : cursor.getInt(columnXzqhtype);
				// 行政区划级别（等级）
				int _xzqhrank = cursor.isNull(columnXzqhrank) ? 0 : cursor.getInt(columnXzqhrank);
				// 行政区划中文名称
				String _charName = cursor.isNull(columnCharName) ? null : cursor.getString(columnCharName);
				// 行政区划名称拼音
				String _pinYin = cursor.isNull(columnPinYin) ? null : cursor.getString(columnPinYin);
				// 行政区划名称拼音简称
				String _pinYinJc = cursor.isNull(columnPinYinJc) ? null : cursor.getString(columnPinYinJc);
				// 行政区划名称简称
				String _xzqhMcJc = cursor.isNull(columnXzqhMcJc) ? null : cursor.getString(columnXzqhMcJc);

				// A fresh Region2 per row, added to the list below, so each list element is a
				// distinct object.
				xzqh = new Region2();

				// 行政区划编号
				xzqh.setXzqhId(_xzqhid);
				// 行政区划代码
				xzqh.setXzqhDm(_xzqh_dm);
				// 行政区划名称
				xzqh.setXzqhMc(_xzqh_mc);
				// 上级行政区划代码
				xzqh.setSjXzqhDm(_sjxzqh_dm);
				// 状态
				xzqh.setStatus(_status);
				// 行政区划分类
				xzqh.setXzqhType(_xzqhtype);
				// 行政区划级别（等级）
				xzqh.setXzqhRank(_xzqhrank);
				// 行政区划中文名称
				xzqh.setCharName(_charName);
				// 行政区划名称拼音
				xzqh.setPinyin(_pinYin);
				// 行政区划名称拼音简称
				xzqh.setPinyinJc(_pinYinJc);
				// 行政区划名称简称
				xzqh.setXzqhMcJc(_xzqhMcJc);

				xzqhs.add(xzqh);

			} while (cursor.moveToNext());
		}

		cursor.close();

		// Ends the transaction opened at the start of this method; it is reached only after the
		// cursor has been closed.
		dbManager.setTransactionSuccessful();
		dbManager.endTransaction();

		return xzqhs;
	}

	/* 根据行政区划代码查询单个行政区划 */
	public Region2 queryByDm(String xzqh_dm) {
		// Same transaction pairing as queryAll: begun here and ended after the cursor closes.
		dbManager.beginTransaction();

		Region2 xzqh = null;

		// 查询条件
		String selection = XzqhTable.XZQH_DM + " = " + "'" + escapeSql(xzqh_dm) + "'";

		Cursor cursor = dbManager.query(XzqhTable.getTableName(), selection, null, null);

		if (cursor.moveToFirst()) {
			int columnXzqhid = cursor.getColumnIndex(XzqhTable.XZQHID);
			int columnXzqh_dm = cursor.getColumnIndex(XzqhTable.XZQH_DM);
			int columnXzqh_mc = cursor.getColumnIndex(XzqhTable.XZQH_MC);
			int columnSjxzqh_dm = cursor.getColumnIndex(XzqhTable.SJXZQH_DM);
			int columnStatus = cursor.getColumnIndex(XzqhTable.STATUS);
			int columnXzqhtype = cursor.getColumnIndex(XzqhTable.XZQH_TYPE);
			int columnXzqhrank = cursor.getColumnIndex(XzqhTable.XZQH_RANK);
			int columnCharName = cursor.getColumnIndex(XzqhTable.CHAR_NAME);
			int columnPinYin = cursor.getColumnIndex(XzqhTable.PINYIN);
			int columnPinYinJc = cursor.getColumnIndex(XzqhTable.PINYIN_JC);
			int columnXzqhMcJc = cursor.getColumnIndex(XzqhTable.XZQH_MC_JC);

			// Each row replaces xzqh, so if several rows share the code the last one read is
			// returned; with no match, xzqh stays null and null is returned.
			do {
				// 行政区划编号
				int _xzqhid = cursor.isNull(columnXzqhid) ? 0 : cursor.getInt(columnXzqhid);
				// 行政区划代码
				String _xzqh_dm = cursor.isNull(columnXzqh_dm) ? null : cursor.getString(columnXzqh_dm);
				// 行政区划名称
				String _xzqh_mc = cursor.isNull(columnXzqh_mc) ? null : cursor.getString(columnXzqh_mc);
				// 上级行政区划代码
				String _sjxzqh_dm = cursor.isNull(columnSjxzqh_dm) ? null : cursor.getString(columnSjxzqh_dm);
				// 状态
				int _status = cursor.isNull(columnStatus) ? 0 : cursor.getInt(columnStatus);
				// 行政区划分类
				int _xzqhtype = cursor.isNull(columnXzqhtype) ? 0 : cursor.getInt(columnXzqhtype);
				// 行政区划级别（等级）
				int _xzqhrank = cursor.isNull(columnXzqhrank) ? 0 : cursor.getInt(columnXzqhrank);
				// 行政区划中文名称
				String _charName = cursor.isNull(columnCharName) ? null : cursor.getString(columnCharName);
				// 行政区划名称拼音
				String _pinYin = cursor.isNull(columnPinYin) ? null : cursor.getString(columnPinYin);
				// 行政区划名称拼音简称
				String _pinYinJc = cursor.isNull(columnPinYinJc) ? null : cursor.getString(columnPinYinJc);
				// 行政区划名称简称
				String _xzqhMcJc = cursor.isNull(columnXzqhMcJc) ? null : cursor.getString(columnXzqhMcJc);

				xzqh = new Region2();

				// 行政区划编号
				xzqh.setXzqhId(_xzqhid);
				// 行政区划代码
				xzqh.setXzqhDm(_xzqh_dm);
				// 行政区划名称
				xzqh.setXzqhMc(_xzqh_mc);
				// 上级行政区划代码
				xzqh.setSjXzqhDm(_sjxzqh_dm);
				// 状态
				xzqh.setStatus(_status);
				// 行政区划分类
				xzqh.setXzqhType(_xzqhtype);
				// 行政区划级别（等级）
				xzqh.setXzqhRank(_xzqhrank);
				// 行政区划中文名称
				xzqh.setCharName(_charName);
				// 行政区划名称拼音
				xzqh.setPinyin(_pinYin);
				// 行政区划名称拼音简称
				xzqh.setPinyinJc(_pinYinJc);
				// 行政区划名称简称
				xzqh.setXzqhMcJc(_xzqhMcJc);

			} while (cursor.moveToNext());
		}

		cursor.close();

		dbManager.setTransactionSuccessful();
		dbManager.endTransaction();

		return xzqh;
	}

	/* 根据上级行政区划代码查询子行政区划 */
	public ArrayList<Region2> queryByParentDm(String parentDm) {
		// Begun here and ended after the cursor closes, as in the other query methods.
		dbManager.beginTransaction();

		ArrayList<Region2> xzqhs = new ArrayList<Region2>();
		Region2 xzqh = null;

		// 查询条件
		String selection = XzqhTable.SJXZQH_DM + " = " + "'" + escapeSql(parentDm) + "'";

		Cursor cursor = dbManager.query(XzqhTable.getTableName(), selection, null, null);

		// A parent with no children leaves the list empty rather than null.
		if (cursor.moveToFirst()) {
			int columnXzqhid = cursor.getColumnIndex(XzqhTable.XZQHID);
			int columnXzqh_dm = cursor.getColumnIndex(XzqhTable.XZQH_DM);
			int columnXzqh_mc = cursor.getColumnIndex(XzqhTable.XZQH_MC);
			int columnSjxzqh_dm = cursor.getColumnIndex(XzqhTable.SJXZQH_DM);
			int columnStatus = cursor.getColumnIndex(XzqhTable.STATUS);
			int columnXzqhtype = cursor.getColumnIndex(XzqhTable.XZQH_TYPE);
			int columnXzqhrank = cursor.getColumnIndex(XzqhTable.XZQH_RANK);
			int columnCharName = cursor.getColumnIndex(XzqhTable.CHAR_NAME);
			int columnPinYin = cursor.getColumnIndex(XzqhTable.PINYIN);
			int columnPinYinJc = cursor.getColumnIndex(XzqhTable.PINYIN_JC);
			int columnXzqhMcJc = cursor.getColumnIndex(XzqhTable.XZQH_MC_JC);

			do {
				// 行政区划编号
				int _xzqhid = cursor.isNull(columnXzqhid) ? 0 : cursor.getInt(columnXzqhid);
				// 行政区划代码
				String _xzqh_dm = cursor.isNull(columnXzqh_dm) ? null : cursor.getString(columnXzqh_dm);
				// 行政区划名称
				String _xzqh_mc = cursor.isNull(columnXzqh_mc) ? null : cursor.getString(columnXzqh_mc);
				// 上级行政区划代码
				String _sjxzqh_dm = cursor.isNull(columnSjxzqh_dm) ? null : cursor.getString(columnSjxzqh_dm);
				// 状态
				int _status = cursor.isNull(columnStatus) ? 0 : cursor.getInt(columnStatus);
				// 行政区划分类
				int _xzqhtype = cursor.isNull(columnXzqhtype) ? 0 : cursor.getInt(columnXzqhtype);
				// 行政区划级别（等级）
				int _xzqhrank = cursor.isNull(columnXzqhrank) ? 0 : cursor.getInt(columnXzqhrank);
				// 行政区划中文名称
				String _charName = cursor.isNull(columnCharName) ? null : cursor.getString(columnCharName);
				// 行政区划名称拼音
				String _pinYin = cursor.isNull(columnPinYin) ? null : cursor.getString(columnPinYin);
				// 行政区划名称拼音简称
				String _pinYinJc = cursor.isNull(columnPinYinJc) ? null : cursor.getString(columnPinYinJc);
				// 行政区划名称简称
				String _xzqhMcJc = cursor.isNull(columnXzqhMcJc) ? null : cursor.getString(columnXzqhMcJc);

				xzqh = new Region2();

				// 行政区划编号
				xzqh.setXzqhId(_xzqhid);
				// 行政区划代码
				xzqh.setXzqhDm(_xzqh_dm);
				// 行政区划名称
				xzqh.setXzqhMc(_xzqh_mc);
				// 上级行政区划代码
				xzqh.setSjXzqhDm(_sjxzqh_dm);
				// 状态
				xzqh.setStatus(_status);
				// 行政区划分类
				xzqh.setXzqhType(_xzqhtype);
				// 行政区划级别（等级）
				xzqh.setXzqhRank(_xzqhrank);
				// 行政区划中文名称
				xzqh.setCharName(_charName);
				// 行政区划名称拼音
				xzqh.setPinyin(_pinYin);
				// 行政区划名称拼音简称
				xzqh.setPinyinJc(_pinYinJc);
				// 行政区划名称简称
				xzqh.setXzqhMcJc(_xzqhMcJc);

				xzqhs.add(xzqh);

			} while (cursor.moveToNext());
		}

		cursor.close();

		dbManager.setTransactionSuccessful();
		dbManager.endTransaction();

		return xzqhs;
	}

	/* 根据等级id查询行政区划 */
	public ArrayList<Region2> queryByRank(int rankId) {
		// Same transaction pairing as the other query methods.
		dbManager.beginTransaction();

		ArrayList<Region2> xzqhs = new ArrayList<Region2>();
		Region2 xzqh = null;

		// 查询条件
		String selection = XzqhTable.XZQH_RANK + " = " + rankId;

		Cursor cursor = dbManager.query(XzqhTable.getTableName(), selection, null, null);

		if (cursor.moveToFirst()) {
			int columnXzqhid = cursor.getColumnIndex(XzqhTable.XZQHID);
			int columnXzqh_dm = cursor.getColumnIndex(XzqhTable.XZQH_DM);
			int columnXzqh_mc = cursor.getColumnIndex(XzqhTable.XZQH_MC);
			int columnSjxzqh_dm = cursor.getColumnIndex(XzqhTable.SJXZQH_DM);
			int columnStatus = cursor.getColumnIndex(XzqhTable.STATUS);
			int columnXzqhtype = cursor.getColumnIndex(XzqhTable.XZQH_TYPE);
			int columnXzqhrank = cursor.getColumnIndex(XzqhTable.XZQH_RANK);
			int columnCharName = cursor.getColumnIndex(XzqhTable.CHAR_NAME);
			int columnPinYin = cursor.getColumnIndex(XzqhTable.PINYIN);
			int columnPinYinJc = cursor.getColumnIndex(XzqhTable.PINYIN_JC);
			int columnXzqhMcJc = cursor.getColumnIndex(XzqhTable.XZQH_MC_JC);

			do {
				// 行政区划编号
				int _xzqhid = cursor.isNull(columnXzqhid) ? 0 : cursor.getInt(columnXzqhid);
				// 行政区划代码
				String _xzqh_dm = cursor.isNull(columnXzqh_dm) ? null : cursor.getString(columnXzqh_dm);
				// 行政区划名称
				String _xzqh_mc = cursor.isNull(columnXzqh_mc) ? null : cursor.getString(columnXzqh_mc);
				// 上级行政区划代码
				String _sjxzqh_dm = cursor.isNull(columnSjxzqh_dm) ? null : cursor.getString(columnSjxzqh_dm);
				// 状态
				int _status = cursor.isNull(columnStatus) ? 0 : cursor.getInt(columnStatus);
				// 行政区划分类
				int _xzqhtype = cursor.isNull(columnXzqhtype) ? 0 : cursor.getInt(columnXzqhtype);
				// 行政区划级别（等级）
				int _xzqhrank = cursor.isNull(columnXzqhrank) ? 0 : cursor.getInt(columnXzqhrank);
				// 行政区划中文名称
				String _charName = cursor.isNull(columnCharName) ? null : cursor.getString(columnCharName);
				// 行政区划名称拼音
				String _pinYin = cursor.isNull(columnPinYin) ? null : cursor.getString(columnPinYin);
				// 行政区划名称拼音简称
				String _pinYinJc = cursor.isNull(columnPinYinJc) ? null : cursor.getString(columnPinYinJc);
				// 行政区划名称简称
				String _xzqhMcJc = cursor.isNull(columnXzqhMcJc) ? null : cursor.getString(columnXzqhMcJc);

				xzqh = new Region2();

				// 行政区划编号
				xzqh.setXzqhId(_xzqhid);
				// 行政区划代码
				xzqh.setXzqhDm(_xzqh_dm);
				// 行政区划名称
				xzqh.setXzqhMc(_xzqh_mc);
				// 上级行政区划代码
				xzqh.setSjXzqhDm(_sjxzqh_dm);
				// 状态
				xzqh.setStatus(_status);
				// 行政区划分类
				xzqh.setXzqhType(_xzqhtype);
				// 行政区划级别（等级）
				xzqh.setXzqhRank(_xzqhrank);
				// 行政区划中文名称
				xzqh.setCharName(_charName);
				// 行政区划名称拼音
				xzqh.setPinyin(_pinYin);
				// 行政区划名称拼音简称
				xzqh.setPinyinJc(_pinYinJc);
				// 行政区划名称简称
				xzqh.setXzqhMcJc(_xzqhMcJc);

				xzqhs.add(xzqh);

			} while (cursor.moveToNext());
		}

		// Closed before the transaction is marked successful and ended, matching the order used by
		// the other queries.
		cursor.close();

		dbManager.setTransactionSuccessful();
		dbManager.endTransaction();

		return xzqhs;
	}

}
