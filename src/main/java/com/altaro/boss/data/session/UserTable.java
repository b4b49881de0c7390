/*
 * Defines the schema of the cached-user table: its name, its column names, the CREATE statement
 * used for a fresh database and the ALTER statements that bring an older database up to date.
 * getCreateSql lists every column constant, while getUpgradeStatements adds only the columns
 * introduced at later schema steps. A new column must therefore appear in both methods and in
 * UserDao's read and write paths. Both methods log the SQL they return.
 */
package com.altaro.boss.data.session;

import android.provider.BaseColumns;

import com.altaro.boss.utils.Logger;

import java.util.ArrayList;

/**
 * 用户信息表
 * 
 */
public final class UserTable {
	/**
	 * Log tag for the SQL that both builders log.
	 */
	private static final String TAG = "UserTable";

	/**
	 * Returns the ALTER statements for every schema step crossed between oldVersion and
	 * newVersion, in ascending step order. A block fires when oldVersion is below its step and
	 * newVersion is at or above it. Upgrading from 10 to 18 runs the 11, 17 and 18 blocks for 15
	 * statements; it skips the 5 block because 10 is above 4, and the 19 block because 18 is below
	 * 19. If oldVersion is not below newVersion no block can fire, and the list is empty.
	 */
	public static ArrayList<String> getUpgradeStatements(int oldVersion,
			int newVersion) {
		ArrayList<String> stmts = new ArrayList<String>();
		if (newVersion >= 5 && oldVersion <= 4) {
			stmts.add("ALTER TABLE " + getTableName() + " ADD COLUMN "
					+ Columns.IS_EXTEND + " INT");
		}
		// Twelve columns for the user-type flags and the account arrive together at step 11. The
		// REAL ones hold the amounts that UserDao reads with getDouble.
		if (newVersion >= 11 && oldVersion <= 10) {
			stmts.add("ALTER TABLE " + getTableName() + " ADD COLUMN "
					+ Columns.IS_VIP_SHOP + " INT");

			stmts.add("ALTER TABLE " + getTableName() + " ADD COLUMN "
					+ Columns.IS_PERSON + " INT");

			stmts.add("ALTER TABLE " + getTableName() + " ADD COLUMN "
					+ Columns.IS_ENTERPRICE + " INT");

			stmts.add("ALTER TABLE " + getTableName() + " ADD COLUMN "
					+ Columns.HAS_ACCOUNT + " INT");

			stmts.add("ALTER TABLE " + getTableName() + " ADD COLUMN "
					+ Columns.ACCOUNT_ID + " INT");

			stmts.add("ALTER TABLE " + getTableName() + " ADD COLUMN "
					+ Columns.ACCOUNT_STATUS + " INT");

			stmts.add("ALTER TABLE " + getTableName() + " ADD COLUMN "
					+ Columns.ACCOUNT_NEED_MODIFY_PAYPSW + " INT");

			stmts.add("ALTER TABLE " + getTableName() + " ADD COLUMN "
					+ Columns.ACCOUNT_BALANCE + " REAL");

			stmts.add("ALTER TABLE " + getTableName() + " ADD COLUMN "
					+ Columns.ACCOUNT_DEPOSIT + " REAL");

			stmts.add("ALTER TABLE " + getTableName() + " ADD COLUMN "
					+ Columns.ACCOUNT_WITH_DRAWALS + " REAL");

			stmts.add("ALTER TABLE " + getTableName() + " ADD COLUMN "
					+ Columns.ACCOUNT_GRADE + " INT");

			stmts.add("ALTER TABLE " + getTableName() + " ADD COLUMN "
					+ Columns.ACCOUNT_IS_CANCEL_DEPOSIT + " INT");

		}
		
		// Columns added by these statements start as NULL in existing rows, which is why UserDao
		// gives is_receive, is_message and sex their own defaults.
		if (newVersion >= 17 && oldVersion <= 16) {
			stmts.add("ALTER TABLE " + getTableName() + " ADD COLUMN "
					+ Columns.IS_RECEIVE + " INT");
		}
		if (newVersion >= 18 && oldVersion <= 17) {
			stmts.add("ALTER TABLE " + getTableName() + " ADD COLUMN "
					+ Columns.SEX + " INT");
			
			stmts.add("ALTER TABLE " + getTableName() + " ADD COLUMN "
					+ Columns.BORN_DATE + " TEXT");
		}

		if (newVersion >= 19 && oldVersion <= 18) {
			stmts.add("ALTER TABLE " + getTableName() + " ADD COLUMN "
					+ Columns.IS_MESSAGE + " INT");
		}
		Logger.log(TAG, stmts.toString());
		return stmts;
	}

	/**
	 * Builds the statement for a fresh database with every current column, so no upgrade
	 * statements are needed after it. IF NOT EXISTS makes it a no-op on an existing table, so it
	 * never adds columns to an old one. Pieces are joined with " , " and the last column has no
	 * separator before the closing bracket, so a column appended at the end needs that separator
	 * added.
	 */
	public static String getCreateSql() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(getTableName());
		sql.append(" ( ");
		sql.append(Columns._ID);
		// _ID comes from BaseColumns and is the autoincrement key; UserDao never writes or reads
		// it.
		sql.append(" INTEGER PRIMARY KEY autoincrement, ");

		sql.append(Columns.USER_ID);
		sql.append(" INT , ");
		sql.append(Columns.TOKEN);
		sql.append(" INT , ");
		sql.append(Columns.MOBILE);
		sql.append(" TEXT , ");
		sql.append(Columns.USERNAME);
		sql.append(" TEXT , ");
		sql.append(Columns.NICKNAME);
		sql.append(" TEXT , ");
		sql.append(Columns.HEAD_IMAGE);
		sql.append(" TEXT , ");
		sql.append(Columns.XZQH_DM);
		sql.append(" TEXT , ");
		sql.append(Columns.IS_RECEIVE);
		sql.append(" INT , ");
		sql.append(Columns.IS_MESSAGE);
		sql.append(" INT , ");
		sql.append(Columns.IS_EXTEND);
		sql.append(" INT , ");
		sql.append(Columns.IS_VIP_SHOP);
		sql.append(" INT , ");
		sql.append(Columns.IS_PERSON);
		sql.append(" INT , ");
		sql.append(Columns.IS_ENTERPRICE);
		sql.append(" INT , ");
		sql.append(Columns.SEX);
		sql.append(" INT , ");
		sql.append(Columns.BORN_DATE);
		sql.append(" TEXT , ");

		sql.append(Columns.HAS_ACCOUNT);
		sql.append(" INT , ");
		sql.append(Columns.ACCOUNT_ID);
		sql.append(" INT , ");
		sql.append(Columns.ACCOUNT_STATUS);
		sql.append(" INT , ");
		sql.append(Columns.ACCOUNT_NEED_MODIFY_PAYPSW);
		sql.append(" INT , ");
		sql.append(Columns.ACCOUNT_BALANCE);
		sql.append(" REAL , ");
		sql.append(Columns.ACCOUNT_DEPOSIT);
		sql.append(" REAL , ");
		sql.append(Columns.ACCOUNT_WITH_DRAWALS);
		sql.append(" REAL , ");
		sql.append(Columns.ACCOUNT_GRADE);
		sql.append(" INT , ");
		sql.append(Columns.ACCOUNT_IS_CANCEL_DEPOSIT);
		sql.append(" INT , ");

		sql.append(Columns.COMPANY_ID);
		sql.append(" INT , ");
		sql.append(Columns.COMPANY_NAME);
		sql.append(" TEXT , ");
		sql.append(Columns.COMPANY_XZQH_DM);
		sql.append(" TEXT , ");
		sql.append(Columns.COMPANY_ADDR);
		sql.append(" TEXT , ");
		sql.append(Columns.COMPANY_DETAIL_ADDR);
		sql.append(" TEXT , ");
		sql.append(Columns.CONTACT);
		sql.append(" TEXT , ");
		sql.append(Columns.CONTACT_XZQH_DM);
		sql.append(" TEXT , ");
		sql.append(Columns.CONTACT_ADDR);
		sql.append(" TEXT , ");
		sql.append(Columns.CONTACT_DETAIL_ADDR);
		sql.append(" TEXT");
		sql.append(" ) ");
		Logger.log(TAG, sql.toString());
		return sql.toString();
	}

	// 表名
	public static String getTableName() {
		return "table_user";
	}

	/**
	 * Column name constants shared by getCreateSql, getUpgradeStatements and UserDao; _ID is
	 * inherited from BaseColumns.
	 */
	public final class Columns implements BaseColumns {
		// 表字段
		public static final String USER_ID = "user_id"; // 用户id
		public static final String TOKEN = "token"; // 认证
		public static final String SEX = "sex"; // 性别
		public static final String BORN_DATE = "born_date"; // 出生日期
		public static final String IS_VIP_SHOP = "is_vip_shop"; // 是否是VIP店
		public static final String MOBILE = "mobile"; // 手机
		public static final String USERNAME = "username"; // 用户名
		public static final String NICKNAME = "nickname"; // 昵称
		public static final String HEAD_IMAGE = "head_image"; // 头像
		public static final String XZQH_DM = "xzqh_dm"; // 区域代码
		public static final String IS_EXTEND = "is_extend";
		public static final String IS_PERSON = "is_person"; // 是否是个人用户
		public static final String IS_ENTERPRICE = "is_enterPrice"; // 是否是企业用户
		public static final String IS_RECEIVE = "is_receive"; // 是否接收派利
		public static final String IS_MESSAGE = "is_message"; // 是否接收信息

		public static final String HAS_ACCOUNT = "has_account"; // 是否有账户
		public static final String ACCOUNT_ID = "account_id"; // 账户id
		public static final String ACCOUNT_STATUS = "account_status"; // 账号状态
		public static final String ACCOUNT_NEED_MODIFY_PAYPSW = "account_need_modify_paypsw"; // 是否需要更换支付密码
		public static final String ACCOUNT_BALANCE = "account_balance"; // 账号余额
		public static final String ACCOUNT_DEPOSIT = "account_deposit"; // 担保费
		public static final String ACCOUNT_WITH_DRAWALS = "account_with_drawals"; // 可提现金额
		public static final String ACCOUNT_GRADE = "account_grade"; // 账号等级
		public static final String ACCOUNT_IS_CANCEL_DEPOSIT = "account_is_cancel_deposit";

		public static final String COMPANY_ID = "company_id"; // 所属企业id
		public static final String COMPANY_NAME = "company_name"; // 所属企业
		public static final String COMPANY_XZQH_DM = "company_xzqh_dm"; // 所属企业区域
		public static final String COMPANY_ADDR = "company_addr"; // 所属企业地址
		public static final String COMPANY_DETAIL_ADDR = "company_detail_addr"; // 所属企业详细地址
		public static final String CONTACT = "contact"; // 联系姓名
		public static final String CONTACT_XZQH_DM = "contact_xzqh_dm"; // 联系区域
		public static final String CONTACT_ADDR = "contact_addr"; // 联系地址
		public static final String CONTACT_DETAIL_ADDR = "contact_detail_addr"; // 联系详细地址
	}
}
