/*
 * Caches one user's profile in a single SQLite table and reads it back as a UserInfo. saveUser
 * flattens the UserInfo and its optional AccountInfo into one row of UserTable columns, calling
 * delete on the table before the insert so that a save replaces what was there. loadUser reads
 * only the first row and rebuilds both objects, substituting defaults for NULL columns. clear
 * removes the cached row. All three use the DatabaseManager handle obtained in the constructor,
 * and every column name comes from UserTable.Columns, so the two files must change together.
 */
package com.altaro.boss.data.session;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.altaro.boss.data.DatabaseManager;
import com.altaro.boss.model.AccountInfo;
import com.altaro.boss.model.UserInfo;

/**
 * 用户信息缓存类
 * 
 */
public class UserDao {

	/**
	 * Shared instance returned by getInstance; it is created on the first call and then kept in
	 * this static field for the life of the process.
	 */
	private static UserDao instance = null;
	/**
	 * Database handle used by every method here; it is set once in the constructor.
	 */
	private DatabaseManager dbHelper = null;

	/**
	 * The constructor is public, so code may also build its own UserDao; each one still takes its
	 * handle from DatabaseManager.getInstance.
	 */
	public UserDao(Context context) {
		dbHelper = DatabaseManager.getInstance(context);
	}

	/**
	 * Lazily creates the shared instance. The context only matters on the first call; later calls
	 * return the existing instance whatever context they pass.
	 */
	public static UserDao getInstance(Context context) {
		if (instance == null) {
			instance = new UserDao(context);
		}
		return instance;
	}

	/**
	 * 缓存用户信息
	 * 
	 * @param user
	 *            　用户信息
	 */
	public void saveUser(UserInfo user) {
		// Every field is put, including null strings, so the new row carries exactly this user's
		// values. The booleans further down are stored as 1 or 0 because their columns are INT.
		ContentValues values = new ContentValues();
		values.put(UserTable.Columns.USER_ID, user.getUserId());

		values.put(UserTable.Columns.TOKEN, user.getToken());

		values.put(UserTable.Columns.MOBILE, user.getMobile());

		values.put(UserTable.Columns.USERNAME, user.getUsername());

		values.put(UserTable.Columns.NICKNAME, user.getNickname());

		values.put(UserTable.Columns.HEAD_IMAGE, user.getHeadImage());

		values.put(UserTable.Columns.XZQH_DM, user.getXzqhDm());

		values.put(UserTable.Columns.IS_RECEIVE, user.getIsReceive());

		values.put(UserTable.Columns.IS_MESSAGE, user.getIsMessage());

		values.put(UserTable.Columns.IS_EXTEND, user.getIsExtend());

		// Stored as 1 for true and 0 for false; loadUser treats only 1 as true.
		values.put(UserTable.Columns.IS_VIP_SHOP, user.isVipShop() ? 1 : 0);

		values.put(UserTable.Columns.IS_PERSON, user.isPerson() ? 1 : 0);

		values.put(UserTable.Columns.IS_ENTERPRICE, user.isEnterPrice() ? 1 : 0);

		// HAS_ACCOUNT records whether an AccountInfo was attached. When it is 0 the account
		// columns are not put at all, so they are left out of the insert, and loadUser then skips
		// rebuilding the account whatever those columns hold.
		if (user.getAccount() != null) {

			values.put(UserTable.Columns.HAS_ACCOUNT, 1);

			values.put(UserTable.Columns.ACCOUNT_ID, user.getAccount().getAccountId());

			values.put(UserTable.Columns.ACCOUNT_STATUS, user.getAccount().getStatus());

			values.put(UserTable.Columns.ACCOUNT_NEED_MODIFY_PAYPSW, user.getAccount()
					.getNeedModifyPayPsw());

			values.put(UserTable.Columns.ACCOUNT_BALANCE, user.getAccount().getBalance());

			values.put(UserTable.Columns.ACCOUNT_DEPOSIT, user.getAccount().getDeposit());

			values.put(UserTable.Columns.ACCOUNT_WITH_DRAWALS, user.getAccount().getWithDrawals());

			values.put(UserTable.Columns.ACCOUNT_GRADE, user.getAccount().getGrade());

			values.put(UserTable.Columns.ACCOUNT_IS_CANCEL_DEPOSIT, user.getAccount()
					.getIsCancelDeposit());
		} else {
			values.put(UserTable.Columns.HAS_ACCOUNT, 0);
		}

		values.put(UserTable.Columns.COMPANY_ID, user.getCompanyId());

		values.put(UserTable.Columns.COMPANY_NAME, user.getCompanyName());

		values.put(UserTable.Columns.COMPANY_XZQH_DM, user.getCompanyXzqhDm());

		values.put(UserTable.Columns.COMPANY_ADDR, user.getCompanyAddr());

		values.put(UserTable.Columns.COMPANY_DETAIL_ADDR, user.getCompanyDetailAddr());

		values.put(UserTable.Columns.CONTACT, user.getContact());

		values.put(UserTable.Columns.CONTACT_XZQH_DM, user.getContactXzqhDm());

		values.put(UserTable.Columns.CONTACT_ADDR, user.getContactAddr());

		values.put(UserTable.Columns.CONTACT_DETAIL_ADDR, user.getContactDetailAddr());

		values.put(UserTable.Columns.SEX, user.getSex());

		values.put(UserTable.Columns.BORN_DATE, user.getBornDate());

		// The delete with no where clause runs first, so after the insert the table holds only
		// this row and loadUser's moveToFirst reads it. Reversing the two calls would remove the
		// row that was just written.
		dbHelper.delete(UserTable.getTableName(), null, null);
		dbHelper.insert(UserTable.getTableName(), null, values);
	}

	/**
	 * 清除用户信息
	 * */
	public void clear() {
		// Uses the same unconditional delete as saveUser. A later loadUser then finds no row and
		// returns a UserInfo on which no setter has been called.
		dbHelper.delete(UserTable.getTableName(), null, null);

	}

	/**
	 * 从数据库获取用户信息
	 * 
	 * @return 用户信息
	 */
	public UserInfo loadUser() {
		// Never returns null. If the table has no row, the fresh UserInfo is returned with none of
		// its setters called.
		UserInfo value = new UserInfo();
		Cursor cursor = dbHelper.query(UserTable.getTableName(), null, null,
				null);

		// Only the first row is read, since saveUser keeps at most one. Column indexes are looked
		// up by name, so they do not depend on the column order in the create statement or on
		// columns appended by upgrades.
		if (cursor.moveToFirst()) {
			int userIdIdx = cursor.getColumnIndex(UserTable.Columns.USER_ID);

			int tokenIdx = cursor.getColumnIndex(UserTable.Columns.TOKEN);

			int mobileIdx = cursor.getColumnIndex(UserTable.Columns.MOBILE);

			int usernameIdx = cursor.getColumnIndex(UserTable.Columns.USERNAME);

			int nicknameIdx = cursor.getColumnIndex(UserTable.Columns.NICKNAME);

			int headImageIdx = cursor
					.getColumnIndex(UserTable.Columns.HEAD_IMAGE);

			int xzqhDmIdx = cursor.getColumnIndex(UserTable.Columns.XZQH_DM);
			int isReceiveIdx = cursor.getColumnIndex(UserTable.Columns.IS_RECEIVE);
			int isMessageIdx = cursor.getColumnIndex(UserTable.Columns.IS_MESSAGE);
			int isExtendIdx = cursor.getColumnIndex(UserTable.Columns.IS_EXTEND);

			int isVipShopIdx = cursor
					.getColumnIndex(UserTable.Columns.IS_VIP_SHOP);

			int isPersonIdx = cursor.getColumnIndex(UserTable.Columns.IS_PERSON);

			int isEnterpriceIdx = cursor
					.getColumnIndex(UserTable.Columns.IS_ENTERPRICE);

			int hasAccountIdx = cursor
					.getColumnIndex(UserTable.Columns.HAS_ACCOUNT);

			int accountIdIdx = cursor
					.getColumnIndex(UserTable.Columns.ACCOUNT_ID);

			int accountStatusIdx = cursor
					.getColumnIndex(UserTable.Columns.ACCOUNT_STATUS);

			int accountNeedModifyPaypswIdx = cursor
					.getColumnIndex(UserTable.Columns.ACCOUNT_NEED_MODIFY_PAYPSW);

			int accountBalanceIdx = cursor
					.getColumnIndex(UserTable.Columns.ACCOUNT_BALANCE);

			int accountDepositIdx = cursor
					.getColumnIndex(UserTable.Columns.ACCOUNT_DEPOSIT);

			int accountWithDrawalsIdx = cursor
					.getColumnIndex(UserTable.Columns.ACCOUNT_WITH_DRAWALS);

			int accountGradeIdx = cursor
					.getColumnIndex(UserTable.Columns.ACCOUNT_GRADE);

			int accountIsCancelDepositIdx = cursor
					.getColumnIndex(UserTable.Columns.ACCOUNT_IS_CANCEL_DEPOSIT);

			int companyIdIdx = cursor
					.getColumnIndex(UserTable.Columns.COMPANY_ID);

			int companyNameIdx = cursor
					.getColumnIndex(UserTable.Columns.COMPANY_NAME);

			int companyXzqhDmIdx = cursor
					.getColumnIndex(UserTable.Columns.COMPANY_XZQH_DM);

			int companyAddrIdx = cursor
					.getColumnIndex(UserTable.Columns.COMPANY_ADDR);

			int companyDetailAddrIdx = cursor
					.getColumnIndex(UserTable.Columns.COMPANY_DETAIL_ADDR);

			int contactIdx = cursor.getColumnIndex(UserTable.Columns.CONTACT);

			int contactXzqhDmIdx = cursor
					.getColumnIndex(UserTable.Columns.CONTACT_XZQH_DM);

			int contactAddrIdx = cursor
					.getColumnIndex(UserTable.Columns.CONTACT_ADDR);

			int contactDetailAddrIdx = cursor
					.getColumnIndex(UserTable.Columns.CONTACT_DETAIL_ADDR);

			int sexIdx = cursor.getColumnIndex(UserTable.Columns.SEX);

			int bornDateIdx = cursor.getColumnIndex(UserTable.Columns.BORN_DATE);

			// Each column is checked with isNull before it is read, because rows written before an
			// upgrade added a column hold NULL there. Numbers then default to 0 and strings to
			// null, unless noted otherwise.
			int userIdTemp;
			if (cursor.isNull(userIdIdx)) {
				userIdTemp = 0;
			} else {
				userIdTemp = cursor.getInt(userIdIdx);
			}

			int tokenTemp;
			if (cursor.isNull(tokenIdx)) {
				tokenTemp = 0;
			} else {
				tokenTemp = cursor.getInt(tokenIdx);
			}

			String mobileTemp;
			if (cursor.isNull(mobileIdx)) {
				mobileTemp = null;
			} else {
				mobileTemp = cursor.getString(mobileIdx);
			}

			String usernameTemp;
			if (cursor.isNull(usernameIdx)) {
				usernameTemp = null;
			} else {
				usernameTemp = cursor.getString(usernameIdx);
			}

			String nicknameTemp;
			if (cursor.isNull(nicknameIdx)) {
				nicknameTemp = null;
			} else {
				nicknameTemp = cursor.getString(nicknameIdx);
			}

			String headImageTemp;
			if (cursor.isNull(headImageIdx)) {
				headImageTemp = null;
			} else {
				headImageTemp = cursor.getString(headImageIdx);
			}

			String xzqhDmTemp;
			if (cursor.isNull(xzqhDmIdx)) {
				xzqhDmTemp = null;
			} else {
				xzqhDmTemp = cursor.getString(xzqhDmIdx);
			}
			int isExtendTemp;
			if (cursor.isNull(isExtendIdx)) {
				isExtendTemp = 0;
			} else {
				isExtendTemp = cursor.getInt(isExtendIdx);
			}
			
			// Unlike the other flags, a NULL here reads as 1. For example, a row saved before the
			// upgrade to version 17 added is_receive comes back with isReceive set to 1.
			int isReceiveTemp;//是否接收分享派利
			if (cursor.isNull(isReceiveIdx)) {
				isReceiveTemp = 1;
			} else {
				isReceiveTemp = cursor.getInt(isReceiveIdx);
			}
			// The same default of 1 applies to a NULL is_message, the column added when upgrading
			// to version 19.
			int isMessageTemp;//是否接收信息
			if (cursor.isNull(isMessageIdx)) {
				isMessageTemp = 1;
			} else {
				isMessageTemp = cursor.getInt(isMessageIdx);
			}
			// saveUser stores this as 1 or 0; any other non-NULL value, such as 2, reads as false.
			boolean isVipShopTemp;
			if (cursor.isNull(isVipShopIdx)) {
				isVipShopTemp = false;
			} else {
				isVipShopTemp = cursor.getInt(isVipShopIdx) == 1;
			}
			boolean isPersonTemp;
			if (cursor.isNull(isPersonIdx)) {
				isPersonTemp = false;
			} else {
				isPersonTemp = cursor.getInt(isPersonIdx) == 1;
			}
			boolean isEnterPriceTemp;
			if (cursor.isNull(isEnterpriceIdx)) {
				isEnterPriceTemp = false;
			} else {
				isEnterPriceTemp = cursor.getInt(isEnterpriceIdx) == 1;
			}

			// A NULL has_account, as in rows from before the version 11 upgrade, counts as 0, so
			// no account is rebuilt.
			int hasAccountTemp;
			if (cursor.isNull(hasAccountIdx)) {
				hasAccountTemp = 0;
			} else {
				hasAccountTemp = cursor.getInt(hasAccountIdx);
			}

			int accountIdTemp;
			if (cursor.isNull(accountIdIdx)) {
				accountIdTemp = 0;
			} else {
				accountIdTemp = cursor.getInt(accountIdIdx);
			}

			int accountStatusTemp;
			if (cursor.isNull(accountStatusIdx)) {
				accountStatusTemp = 0;
			} else {
				accountStatusTemp = cursor.getInt(accountStatusIdx);
			}

			int accountNeedModifyPaypswTemp;
			if (cursor.isNull(accountNeedModifyPaypswIdx)) {
				accountNeedModifyPaypswTemp = 0;
			} else {
				accountNeedModifyPaypswTemp = cursor
						.getInt(accountNeedModifyPaypswIdx);
			}

			double accountBalanceTemp;
			if (cursor.isNull(accountBalanceIdx)) {
				accountBalanceTemp = 0;
			} else {
				accountBalanceTemp = cursor.getDouble(accountBalanceIdx);
			}

			double accountDepositTemp;
			if (cursor.isNull(accountDepositIdx)) {
				accountDepositTemp = 0;
			} else {
				accountDepositTemp = cursor.getDouble(accountDepositIdx);
			}

			double accountWithDrawalsTemp;
			if (cursor.isNull(accountWithDrawalsIdx)) {
				accountWithDrawalsTemp = 0;
			} else {
				accountWithDrawalsTemp = cursor.getDouble(accountWithDrawalsIdx);
			}

			int accountGradeTemp;
			if (cursor.isNull(accountGradeIdx)) {
				accountGradeTemp = 0;
			} else {
				accountGradeTemp = cursor.getInt(accountGradeIdx);
			}

			int accountIsCancelDepositTemp;
			if (cursor.isNull(accountIsCancelDepositIdx)) {
				accountIsCancelDepositTemp = 0;
			} else {
				accountIsCancelDepositTemp = cursor
						.getInt(accountIsCancelDepositIdx);
			}

			int companyIdTemp;
			if (cursor.isNull(companyIdIdx)) {
				companyIdTemp = 0;
			} else {
				companyIdTemp = cursor.getInt(companyIdIdx);
			}

			String companyNameTemp;
			if (cursor.isNull(companyNameIdx)) {
				companyNameTemp = null;
			} else {
				companyNameTemp = cursor.getString(companyNameIdx);
			}

			String companyXzqhDmTemp;
			if (cursor.isNull(companyXzqhDmIdx)) {
				companyXzqhDmTemp = null;
			} else {
				companyXzqhDmTemp = cursor.getString(companyXzqhDmIdx);
			}

			String companyAddrTemp;
			if (cursor.isNull(companyAddrIdx)) {
				companyAddrTemp = null;
			} else {
				companyAddrTemp = cursor.getString(companyAddrIdx);
			}

			String companyDetailAddrTemp;
			if (cursor.isNull(companyDetailAddrIdx)) {
				companyDetailAddrTemp = null;
			} else {
				companyDetailAddrTemp = cursor.getString(companyDetailAddrIdx);
			}

			String contactTemp;
			if (cursor.isNull(contactIdx)) {
				contactTemp = null;
			} else {
				contactTemp = cursor.getString(contactIdx);
			}

			String contactXzqhDmTemp;
			if (cursor.isNull(contactXzqhDmIdx)) {
				contactXzqhDmTemp = null;
			} else {
				contactXzqhDmTemp = cursor.getString(contactXzqhDmIdx);
			}

			String contactAddrTemp;
			if (cursor.isNull(contactAddrIdx)) {
				contactAddrTemp = null;
			} else {
				contactAddrTemp = cursor.getString(contactAddrIdx);
			}

			String contactDetailAddrTemp;
			if (cursor.isNull(contactDetailAddrIdx)) {
				contactDetailAddrTemp = null;
			} else {
				contactDetailAddrTemp = cursor.getString(contactDetailAddrIdx);
			}

			// A NULL sex reads as -1 rather than 0; rows from before the version 18 upgrade get
			// this value.
			int sexTemp;
			if (cursor.isNull(sexIdx)) {
				sexTemp = -1;
			} else {
				sexTemp = cursor.getInt(sexIdx);
			}

			String bornDateTemp;
			if (cursor.isNull(bornDateIdx)) {
				bornDateTemp = null;
			} else {
				bornDateTemp = cursor.getString(bornDateIdx);
			}

			value.setUserId(userIdTemp);
			value.setToken(tokenTemp);
			value.setMobile(mobileTemp);
			value.setUsername(usernameTemp);
			value.setNickname(nicknameTemp);
			value.setHeadImage(headImageTemp);
			value.setXzqhDm(xzqhDmTemp);
			value.setIsReceive(isReceiveTemp);
			value.setIsMessage(isMessageTemp);
			value.setIsExtend(isExtendTemp);
			value.setVipShop(isVipShopTemp);
			value.setPerson(isPersonTemp);
			value.setEnterPrice(isEnterPriceTemp);

			// Only an exact 1 rebuilds an AccountInfo. Otherwise setAccount is never called, and
			// the account stays whatever a new UserInfo starts with.
			if (hasAccountTemp == 1) {
				AccountInfo account = new AccountInfo();
				account.setAccountId(accountIdTemp);
				account.setStatus(accountStatusTemp);
				account.setNeedModifyPayPsw(accountNeedModifyPaypswTemp);
				account.setBalance(accountBalanceTemp);
				account.setDeposit(accountDepositTemp);
				account.setWithDrawals(accountWithDrawalsTemp);
				account.setGrade(accountGradeTemp);
				account.setIsCancelDeposit(accountIsCancelDepositTemp);

				value.setAccount(account);
			}

			value.setCompanyId(companyIdTemp);
			value.setCompanyName(companyNameTemp);
			value.setCompanyXzqhDm(companyXzqhDmTemp);
			value.setCompanyAddr(companyAddrTemp);
			value.setCompanyDetailAddr(companyDetailAddrTemp);
			value.setContact(contactTemp);
			value.setContactXzqhDm(contactXzqhDmTemp);
			value.setContactAddr(contactAddrTemp);
			value.setContactDetailAddr(contactDetailAddrTemp);
			value.setSex(sexTemp);
			value.setBornDate(bornDateTemp);
		}

		// Reached both with and without a row; by now the UserInfo has copied every value it needs
		// out of the cursor.
		cursor.close();

		return value;
	}
}
