package com.altaro.boss.region;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.altaro.boss.model.Region2;

import java.util.ArrayList;

/**
 * Loads every row of the region table from a bundled database file into Region2 objects. Each
 * getAllRegions call opens the database through RegionDatabase, reads all rows, and closes it
 * again, so no handle is kept between calls. A null integer column becomes 0 and a null text
 * column becomes null.
 */
public class RegionDao {

	private Context context;
	private RegionDatabase helper;
	private SQLiteDatabase database;

	public RegionDao(Context context) {
		this.context = context;

		helper = new RegionDatabase(context);
	}

	public ArrayList<Region2> getAllRegions() {
		// open has to run before getDatabase; when opening fails, getDatabase returns null and the
		// rawQuery below throws.
		helper.open();
		database = helper.getDatabase();

		ArrayList<Region2> regions = new ArrayList<Region2>();
		String sql = "select * from table_xzqh";
		Cursor cursor = database.rawQuery(sql, null);

		if (cursor.moveToFirst()) {

			int Id = cursor.getColumnIndex("xzqh_id");
			int Code = cursor.getColumnIndex("xzqh_dm");
			int Name = cursor.getColumnIndex("xzqh_mc");
			int Levels = cursor.getColumnIndex("xzqh_type");
			int Status = cursor.getColumnIndex("status");
			int Rank = cursor.getColumnIndex("xzqh_rank");
			int ParentId = cursor.getColumnIndex("sj_xzqh_dm");
			int CharName = cursor.getColumnIndex("char_name");
			int Pinyin = cursor.getColumnIndex("pinyin");
			int PinyinJc = cursor.getColumnIndex("pinyin_jc");
			int BackMark1 = cursor.getColumnIndex("xzqh_mc_jc");
		
			do {

				int id = cursor.isNull(Id) ? 0 : cursor.getInt(Id);
				String code = cursor.isNull(Code) ? null : cursor
						.getString(Code);
				String name = cursor.isNull(Name) ? null : cursor
						.getString(Name);
				String levels = cursor.isNull(Levels) ? null : cursor
						.getString(Levels);
				int status = cursor.isNull(Status) ? 0 : cursor.getInt(Status);
				int rank = cursor.isNull(Rank) ? 0 : cursor.getInt(Rank);
				// The parent column is read as an integer, while the code column is read as text.
				int parentId = cursor.isNull(ParentId) ? 0 : cursor
						.getInt(ParentId);
				String chartName = cursor.isNull(CharName) ? null : cursor
						.getString(CharName);
				String pinyin = cursor.isNull(Pinyin) ? null : cursor
						.getString(Pinyin);
				String pinyinJc = cursor.isNull(PinyinJc) ? null : cursor
						.getString(PinyinJc);
				String backMark1 = cursor.isNull(BackMark1) ? null : cursor
						.getString(BackMark1);
			
				Region2 region = new Region2();
				region.setId(id);
				region.setCode(code);
				region.setName(name);
				region.setLevels(levels);
				
				region.setStatus(status);
				region.setRank(rank);
				region.setParentId(parentId);
				region.setCharName(chartName);
				region.setPinyin(pinyin);
				region.setPinyinJc(pinyinJc);
				region.setBackMark1(backMark1);
			
				regions.add(region);

			} while (cursor.moveToNext());
		}
		// Each Region2 holds the values already read into it, so the cursor and the database can
		// be closed before the list is returned.
		cursor.close();

		helper.close();

		return regions;
	}

}
