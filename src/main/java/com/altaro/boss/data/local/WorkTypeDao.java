/*
 * Stores and reads industry category rows in the table named by WorkTypeTable, through the shared
 * DatabaseManager. save writes one WorkType as an update keyed on its code and falls back to an
 * insert when no row changed. saveAll runs save for a whole list inside one transaction. Each of
 * the three query methods builds a WHERE clause from an int, walks the resulting cursor and maps
 * columns to WorkType objects, turning NULL ints into 0 and NULL text into null.
 */
package com.altaro.boss.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.altaro.boss.data.DatabaseManager;
import com.altaro.boss.model.WorkType;

import java.util.ArrayList;

/**
 * 行业类别表数据操作管理类
 */
public class WorkTypeDao {

	/** 数据操作接口 */
	private DatabaseManager dbManager = null;

	/**
	 * Shared instance handed out by getInstance; it stays null until the first call.
	 */
	private static WorkTypeDao instance = null;

	public WorkTypeDao(Context mContext) {
		super();
		// Every instance, whether built by getInstance or directly through this public
		// constructor, works through DatabaseManager.getInstance for the given Context.
		dbManager = DatabaseManager.getInstance(mContext);
	}

	/** 获取单例类接口 */
	public static WorkTypeDao getInstance(Context context) {
		// Only the first call builds the DAO; later calls return that same object and do not use
		// their context argument.
		if (instance == null) {
			instance = new WorkTypeDao(context);
		}

		return instance;
	}

	/** 保存行业类别对象 */
	public void save(WorkType workType) {
		// 先根据行业类别代码修改，如果修改不成功再写数据表
		ContentValues values = new ContentValues();
		// 行业类别代码
		values.put(WorkTypeTable.WORKTYPE_CODE, workType.getCode());
		// 行业类别名称
		values.put(WorkTypeTable.WORKTYPE_VALUE, workType.getValue());
		// 父级类别代码
		values.put(WorkTypeTable.WORKTYPE_PARENT_CODE, workType.getParentCode());
		// 行业类别等级
		values.put(WorkTypeTable.WORKTYPE_RANK, workType.getRank());
		// 行业分组
		values.put(WorkTypeTable.WORKTYPE_GROUPING, workType.getGrouping());

		// The code is concatenated into the clause without quotes, e.g. code 1203 gives "code =
		// 1203", and no whereArgs are passed.
		String condition = WorkTypeTable.WORKTYPE_CODE + " = " + workType.getCode();

		// A result of 0 or less is taken to mean no row matched, which sends the same values to
		// insert below; if several rows share the code, every one of them is overwritten.
		long ret = dbManager.update(WorkTypeTable.getTableName(), values, condition, null);

		if (ret <= 0) {
			dbManager.insert(WorkTypeTable.getTableName(), null, values);
		}
	}

	/** 保存批量行业类别对象 */
	public void saveAll(ArrayList<WorkType> models) {
		// A null or empty list returns before any transaction is opened.
		if (models == null || models.size() <= 0) {
			return;
		}

		// All saves share one transaction; endTransaction sits in finally, so it runs even when a
		// save throws, and in that case setTransactionSuccessful has not been reached.
		dbManager.beginTransaction();

		try {
			for (WorkType model : models) {
				save(model);
			}

			dbManager.setTransactionSuccessful();
		} finally {
			dbManager.endTransaction();
		}
	}

	/** 根据行业类别代码查询单个行业类别 */
	public WorkType queryByCode(int code) {
		WorkType model = null;

		// 查询条件
		String selection = WorkTypeTable.WORKTYPE_CODE + " = " + code;

		// Only the selection is passed, with the caller's int concatenated directly, e.g. code 7
		// gives "code = 7".
		Cursor cursor = dbManager.query(WorkTypeTable.getTableName(), selection, null, null);

		// Column indexes are looked up once, after the first row is known to exist; an empty
		// result skips straight to close and returns null.
		if (cursor.moveToFirst()) {
			int columnCode = cursor.getColumnIndex(WorkTypeTable.WORKTYPE_CODE);
			int columnValue = cursor.getColumnIndex(WorkTypeTable.WORKTYPE_VALUE);
			int columnParentCode = cursor.getColumnIndex(WorkTypeTable.WORKTYPE_PARENT_CODE);
			int columnRank = cursor.getColumnIndex(WorkTypeTable.WORKTYPE_RANK);
			int columnGrouping = cursor.getColumnIndex(WorkTypeTable.WORKTYPE_GROUPING);

			// Each row overwrites model, so with duplicate codes the last row read is the one
			// returned.
			do {
				// 行业类别代码
				int _code = cursor.isNull(columnCode) ? 0 : cursor.getInt(columnCode);
				// 行业类别名称
				String _value = cursor.isNull(columnValue) ? null : cursor.getString(columnValue);
				// 父级类别代码
				int _parentCode = cursor.isNull(columnParentCode) ? 0 : cursor.getInt(columnParentCode);
				// 行业类别等级
				int _rank = cursor.isNull(columnRank) ? 0 : cursor.getInt(columnRank);
				// 行业分组
				int _grouping = cursor.isNull(columnGrouping) ? 0 : cursor.getInt(columnGrouping);

				model = new WorkType();
				// 行业类别代码
				model.setCode(_code);
				// 行业类别名称
				model.setValue(_value);
				// 父级类别代码
				model.setParentCode(_parentCode);
				// 行业类别等级
				model.setRank(_rank);
				// 行业分组
				model.setGrouping(_grouping);

			} while (cursor.moveToNext());
		}

		cursor.close();

		return model;
	}

	/** 根据父级类别代码查询子行业类别 */
	public ArrayList<WorkType> queryByParentCode(int parentCode) {
		// Starts empty, so a parent with no children yields an empty list rather than null.
		ArrayList<WorkType> models = new ArrayList<WorkType>();
		WorkType model = null;

		// 查询条件
		String selection = WorkTypeTable.WORKTYPE_PARENT_CODE + " = " + parentCode;

		Cursor cursor = dbManager.query(WorkTypeTable.getTableName(), selection, null, null);

		if (cursor.moveToFirst()) {
			int columnCode = cursor.getColumnIndex(WorkTypeTable.WORKTYPE_CODE);
			int columnValue = cursor.getColumnIndex(WorkTypeTable.WORKTYPE_VALUE);
			int columnParentCode = cursor.getColumnIndex(WorkTypeTable.WORKTYPE_PARENT_CODE);
			int columnRank = cursor.getColumnIndex(WorkTypeTable.WORKTYPE_RANK);
			int columnGrouping = cursor.getColumnIndex(WorkTypeTable.WORKTYPE_GROUPING);

			do {
				// 行业类别代码
				int _code = cursor.isNull(columnCode) ? 0 : cursor.getInt(columnCode);
				// 行业类别名称
				String _value = cursor.isNull(columnValue) ? null : cursor.getString(columnValue);
				// 父级类别代码
				int _parentCode = cursor.isNull(columnParentCode) ? 0 : cursor.getInt(columnParentCode);
				// 行业类别等级
				int _rank = cursor.isNull(columnRank) ? 0 : cursor.getInt(columnRank);
				// 行业分组
				int _grouping = cursor.isNull(columnGrouping) ? 0 : cursor.getInt(columnGrouping);

				model = new WorkType();
				// 行业类别代码
				model.setCode(_code);
				// 行业类别名称
				model.setValue(_value);
				// 父级类别代码
				model.setParentCode(_parentCode);
				// 行业类别等级
				model.setRank(_rank);
				// 行业分组
				model.setGrouping(_grouping);

				models.add(model);

			} while (cursor.moveToNext());
		}

		cursor.close();

		return models;
	}

	/** 根据行业类别等级查询行业类别 */
	public ArrayList<WorkType> queryByRank(int rank) {
		// Same row-to-WorkType mapping as queryByParentCode, filtered on rank instead, e.g. rank 2
		// selects "rank = 2"; a rank with no rows returns an empty list.
		ArrayList<WorkType> models = new ArrayList<WorkType>();
		WorkType model = null;

		// 查询条件
		String selection = WorkTypeTable.WORKTYPE_RANK + " = " + rank;

		Cursor cursor = dbManager.query(WorkTypeTable.getTableName(), selection, null, null);

		if (cursor.moveToFirst()) {
			int columnCode = cursor.getColumnIndex(WorkTypeTable.WORKTYPE_CODE);
			int columnValue = cursor.getColumnIndex(WorkTypeTable.WORKTYPE_VALUE);
			int columnParentCode = cursor.getColumnIndex(WorkTypeTable.WORKTYPE_PARENT_CODE);
			int columnRank = cursor.getColumnIndex(WorkTypeTable.WORKTYPE_RANK);
			int columnGrouping = cursor.getColumnIndex(WorkTypeTable.WORKTYPE_GROUPING);

			do {
				// 行业类别代码
				int _code = cursor.isNull(columnCode) ? 0 : cursor.getInt(columnCode);
				// 行业类别名称
				String _value = cursor.isNull(columnValue) ? null : cursor.getString(columnValue);
				// 父级类别代码
				int _parentCode = cursor.isNull(columnParentCode) ? 0 : cursor.getInt(columnParentCode);
				// 行业类别等级
				int _rank = cursor.isNull(columnRank) ? 0 : cursor.getInt(columnRank);
				// 行业分组
				int _grouping = cursor.isNull(columnGrouping) ? 0 : cursor.getInt(columnGrouping);

				model = new WorkType();
				// 行业类别代码
				model.setCode(_code);
				// 行业类别名称
				model.setValue(_value);
				// 父级类别代码
				model.setParentCode(_parentCode);
				// 行业类别等级
				model.setRank(_rank);
				// 行业分组
				model.setGrouping(_grouping);

				models.add(model);

			} while (cursor.moveToNext());
		}

		cursor.close();

		return models;
	}

}
