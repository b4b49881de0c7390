/*
 * Defines the boss.db file at schema version 19 and builds or migrates its tables.
 * SQLiteOpenHelper calls onCreate when the file has no schema yet, and onUpgrade when the stored
 * version is older than 19. Both delegate to static routines that walk the same fixed list of
 * table classes in the same order, and each table class supplies its own SQL, so a new table has
 * to be added to both routines. createTables is public and static so DatabaseManager can run it
 * again on an open connection after a missing-table error.
 */
package com.altaro.boss.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altaro.boss.database.activitytype.ActivityTypeTable;
import com.altaro.boss.database.bank.BankTable;
import com.altaro.boss.config.ConfigTable;
import com.altaro.boss.data.local.WorkTypeTable;
import com.altaro.boss.data.session.UserTable;
import com.altaro.boss.manager.shoptype.ShopTypeTable;
import com.altaro.boss.topic.TopicTable;
import com.altaro.boss.unitword.UnitWordTable;
import com.altaro.boss.db.xzqh.XzqhTable;

import java.util.ArrayList;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
	private static String databaseName = "boss.db";
	/**
	 * Raising this number makes existing installs run onUpgrade, with their stored version passed
	 * as oldVersion.
	 */
	private static int databaseVersion = 19;

	public DatabaseOpenHelper(Context context) {
		super(context, databaseName, null, databaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		upgradeTables(db, oldVersion, newVersion);
	}

	/**
	 * A null statement from a table class is skipped, and that table is then not created. Tables
	 * whose SQL uses IF NOT EXISTS, such as BankTable and ActivityTypeTable, are left unchanged
	 * when this runs on an existing database.
	 */
	public static void createTables(SQLiteDatabase db) {

		String sql = null;

		sql = ConfigTable.getCreateSql();
		if (sql != null) {
			db.execSQL(sql);
		}

		sql = UserTable.getCreateSql();
		if (sql != null) {
			db.execSQL(sql);
		}

		sql = XzqhTable.getCreateSql();
		if (sql != null) {
			db.execSQL(sql);
		}

		sql = WorkTypeTable.getCreateSql();
		if (sql != null) {
			db.execSQL(sql);
		}

		sql = TopicTable.getCreateSql();
		if (sql != null) {
			db.execSQL(sql);
		}
		
		sql = ShopTypeTable.getCreateSql();
		if(sql != null){
			db.execSQL(sql);
		}
		
		sql = UnitWordTable.getCreateSql();
		if(sql != null){
			db.execSQL(sql);
		}
		
		sql = BankTable.createTableSql();
		if (sql != null) {
			db.execSQL(sql);
		}
		
		sql = ActivityTypeTable.createTableSql();
		if (sql != null) {
			db.execSQL(sql);
		}

	}

	/**
	 * Each table class returns its own statements for the version range, and they run in list
	 * order; a null or empty list skips that table. For example, BankTable and ActivityTypeTable
	 * always return empty lists, so an upgrade runs nothing for them.
	 */
	private static void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {

		ArrayList<String> sqls = null;
		sqls = ConfigTable.getUpgradeSql(oldVersion, newVersion);
		if (sqls != null && sqls.size() > 0) {
			for (int i = 0; i < sqls.size(); i++) {
				db.execSQL(sqls.get(i));
			}
		}

		sqls = UserTable.getUpgradeStatements(oldVersion, newVersion);
		if (sqls != null && sqls.size() > 0) {
			for (int i = 0; i < sqls.size(); i++) {
				db.execSQL(sqls.get(i));
			}
		}

		sqls = XzqhTable.getUpgradeSqls(oldVersion, newVersion);
		if (sqls != null && sqls.size() > 0) {
			for (int i = 0; i < sqls.size(); i++) {
				db.execSQL(sqls.get(i));
			}
		}

		sqls = WorkTypeTable.getUpgradeSqls(oldVersion, newVersion);
		if (sqls != null && sqls.size() > 0) {
			for (int i = 0; i < sqls.size(); i++) {
				db.execSQL(sqls.get(i));
			}
		}

		sqls = TopicTable.getUpgradeStatements(oldVersion, newVersion);
		if (sqls != null && sqls.size() > 0) {
			for (int i = 0; i < sqls.size(); i++) {
				db.execSQL(sqls.get(i));
			}
		}

		
		sqls = ShopTypeTable.getUpgradeSql(oldVersion, newVersion);
		if(sqls != null && sqls.size() > 0){
			for (int i = 0; i < sqls.size(); i++) {
				db.execSQL(sqls.get(i));
			}
		}

		sqls = UnitWordTable.getUpgradeStatements(oldVersion, newVersion);
		if(sqls != null && sqls.size() > 0){
			for (int i = 0; i < sqls.size(); i++) {
				db.execSQL(sqls.get(i));
			}
		}
		
		sqls = BankTable.upgradeStatements(oldVersion, newVersion);
		if(sqls != null && sqls.size() > 0){
			for (int i = 0; i < sqls.size(); i++) {
				db.execSQL(sqls.get(i));
			}
		}
		
		sqls = ActivityTypeTable.upgradeStatements(oldVersion, newVersion);
		if(sqls != null && sqls.size() > 0){
			for (int i = 0; i < sqls.size(); i++) {
				db.execSQL(sqls.get(i));
			}
		}
	}

}
