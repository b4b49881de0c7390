package com.altaro.boss.manager.shoptype;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.altaro.boss.data.DatabaseManager;
import com.altaro.boss.model.ShopType;

import java.util.ArrayList;

/**
 * Reads and writes shop type rows (code, value, parent code, rank) through the shared
 * DatabaseManager. saveShopType updates the row whose code matches and inserts a row when none was
 * updated, and saveAll runs a batch of those saves inside one transaction. The three readers
 * differ only in their filter and map each row into a new ShopType, with 0 for a null integer
 * column and null for a null value. Each reader returns an empty list when nothing matches.
 */
public class ShopTypeDao {
	
	/**
	 * 获取该类的一个实例
	 * @return
	 */
	private static ShopTypeDao instance = null;
	/**
	 * The instance is created on the first call, and later calls return it and ignore their
	 * context.
	 */
	public static ShopTypeDao getInstance(Context context) {
		if (instance == null) {
			instance = new ShopTypeDao(context);
		}
		return instance;
	}
	
	private DatabaseManager helper = null;
	public ShopTypeDao(Context context) {
		helper = DatabaseManager.getInstance(context);
	}
	
	/**
	 * 添加或更新店铺类型
	 */
	public void saveShopType(ShopType shopType){

		// Code is among the updated values, so an update rewrites it with the same number it
		// matched on.
		ContentValues values = new ContentValues();
		values.put(ShopTypeTable.SHOPTYPE.CODE, shopType.getCode());
		values.put(ShopTypeTable.SHOPTYPE.VALUE, shopType.getValue());
		values.put(ShopTypeTable.SHOPTYPE.PARENTCODE, shopType.getParentCode());
		values.put(ShopTypeTable.SHOPTYPE.RANK, shopType.getRank());
		
		// The integer code is joined into the clause, so code 5 gives "code = 5".
		String where = ShopTypeTable.SHOPTYPE.CODE + " = " + shopType.getCode();
		
		long num = helper.update(ShopTypeTable.getTableName(), values, where, null);
		// On the first save of code 5 the update changes 0 rows and a row is inserted; a second
		// save of code 5 updates that row in place.
		if (num <= 0) {
			helper.insert(ShopTypeTable.getTableName(), null, values);
		}
	}
	
	/**
	 * 批量保存
	 * @param list
	 */
	public void saveAll(ArrayList<ShopType> list) {
		// A null or empty list returns at once, and no transaction is begun.
		if (list != null && list.size() > 0) {
			helper.beginTransaction();

			try {
				for (ShopType shopType : list) {
					saveShopType(shopType);
				}

				// The success mark is set only after every shop type is saved; if a save throws,
				// this line is skipped.
				helper.setTransactionSuccessful();
			} finally {
				// The transaction is ended in finally, so it is closed on an exception as well as
				// on success.
				helper.endTransaction();
			}
		}
	}
	
	/**
	 * 返回所有店铺类型
	 * @return
	 */
	public ArrayList<ShopType> getAll(){
		ArrayList<ShopType> list = new ArrayList<ShopType>();
		// No filter is passed in the place where getByParentCode passes its selection, so every
		// row is read.
		Cursor cursor = helper.query(ShopTypeTable.getTableName(), null, null, null);
		// moveToFirst is false on an empty result, and the empty list is returned.
		if (cursor.moveToFirst()) {
			// Column indexes are looked up once, before the loop.
			int columnCode = cursor.getColumnIndex(ShopTypeTable.SHOPTYPE.CODE);
			int columnValue = cursor.getColumnIndex(ShopTypeTable.SHOPTYPE.VALUE);
			int columnParentCode = cursor.getColumnIndex(ShopTypeTable.SHOPTYPE.PARENTCODE);
			int columnRank = cursor.getColumnIndex(ShopTypeTable.SHOPTYPE.RANK);
			do {
				int code = 0;
				if (!cursor.isNull(columnCode))
					code = cursor.getInt(columnCode);
				String value = null;
				if (!cursor.isNull(columnValue))
					value = cursor.getString(columnValue);
				int parentCode = 0;
				if (!cursor.isNull(columnParentCode))
					parentCode = cursor.getInt(columnParentCode);
				int rank = 0;
				if (!cursor.isNull(columnRank))
					rank = cursor.getInt(columnRank);
				
				ShopType shopType = new ShopType();
				shopType.setCode(code);
				shopType.setValue(value);
				shopType.setParentCode(parentCode);
				shopType.setRank(rank);
				
				list.add(shopType);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return list;
	}
	
	/**
	 * 根据父级代码返回店铺类型
	 * @param parentCode
	 * @return
	 */
	public ArrayList<ShopType> getByParentCode(int parentCode) {
		ArrayList<ShopType> list = new ArrayList<ShopType>();
		
		// A parent code of 3 gives the filter "parentcode = 3".
		String selection = ShopTypeTable.SHOPTYPE.PARENTCODE + " = " + parentCode;
		Cursor cursor = helper.query(ShopTypeTable.getTableName(), selection, null, 
				null);
		
		if (cursor.moveToFirst()) {
			int columnCode = cursor.getColumnIndex(ShopTypeTable.SHOPTYPE.CODE);
			int columnValue = cursor.getColumnIndex(ShopTypeTable.SHOPTYPE.VALUE);
			int columnParentCode = cursor.getColumnIndex(ShopTypeTable.SHOPTYPE.PARENTCODE);
			int columnRank = cursor.getColumnIndex(ShopTypeTable.SHOPTYPE.RANK);
			do {
				int code = 0;
				if (!cursor.isNull(columnCode))
					code = cursor.getInt(columnCode);
				String value = null;
				if (!cursor.isNull(columnValue))
					value = cursor.getString(columnValue);
				int parentcode = 0;
				if (!cursor.isNull(columnParentCode))
					parentcode = cursor.getInt(columnParentCode);
				int rank = 0;
				if (!cursor.isNull(columnRank))
					rank = cursor.getInt(columnRank);
				
				ShopType shopType = new ShopType();
				shopType.setCode(code);
				shopType.setValue(value);
				shopType.setParentCode(parentcode);
				shopType.setRank(rank);
				
				list.add(shopType);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return list;
	}
	
	/**
	 * 根据级别返回店铺类型
	 * @param rank
	 * @return
	 */
	public ArrayList<ShopType> getByRank(int rank) {
		ArrayList<ShopType> list = new ArrayList<ShopType>();
		
		// A rank of 2 gives the filter "rank = 2".
		String selection = ShopTypeTable.SHOPTYPE.RANK + " = " + rank;
		Cursor cursor = helper.query(ShopTypeTable.getTableName(), selection, null, 
				null);
		
		if (cursor.moveToFirst()) {
			int columnCode = cursor.getColumnIndex(ShopTypeTable.SHOPTYPE.CODE);
			int columnValue = cursor.getColumnIndex(ShopTypeTable.SHOPTYPE.VALUE);
			int columnParentCode = cursor.getColumnIndex(ShopTypeTable.SHOPTYPE.PARENTCODE);
			int columnRank = cursor.getColumnIndex(ShopTypeTable.SHOPTYPE.RANK);
			do {
				int code = 0;
				if (!cursor.isNull(columnCode))
					code = cursor.getInt(columnCode);
				String value = null;
				if (!cursor.isNull(columnValue))
					value = cursor.getString(columnValue);
				int parentcode = 0;
				if (!cursor.isNull(columnParentCode))
					parentcode = cursor.getInt(columnParentCode);
				// The value read back is kept apart from the rank parameter, which holds the
				// filter.
				int rankv = 0;
				if (!cursor.isNull(columnRank))
					rankv = cursor.getInt(columnRank);
				
				ShopType shopType = new ShopType();
				shopType.setCode(code);
				shopType.setValue(value);
				shopType.setParentCode(parentcode);
				shopType.setRank(rankv);
				
				list.add(shopType);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return list;
	}
}
