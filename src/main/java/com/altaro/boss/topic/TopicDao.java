/*
 * Stores topics in table_topic and reads them all back as Topic objects. saveTopic upserts one
 * topic keyed by its topicId, trying an update first and inserting only when no row matched.
 * saveTopics runs that upsert for a whole list inside one transaction. loadTopics maps every row
 * back, turning NULL columns into 0 or null, and clear deletes every row. All of them share the
 * DatabaseManager handle obtained in the constructor.
 */
package com.altaro.boss.topic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.altaro.boss.data.DatabaseManager;
import com.altaro.boss.model.Topic;

import java.util.ArrayList;

public class TopicDao {

	private static TopicDao instance = null;
	private DatabaseManager dbHelper = null;

	public TopicDao(Context context) {
		dbHelper = DatabaseManager.getInstance(context);
	}

	/**
	 * The context only matters on the first call; later calls return the instance built then.
	 */
	public static TopicDao getInstance(Context context) {
		if (instance == null) {
			instance = new TopicDao(context);
		}
		return instance;
	}

	/**
	 * Upserts by topicId. Saving topic 7 when a row with topic_id 7 exists updates that row; the
	 * update result is positive, so no insert runs. Saving topic 9 with no such row gets a result
	 * of 0 and inserts. A topicId repeated within one saveTopics list ends as one row holding the
	 * later item's values.
	 */
	public void saveTopic(Topic item) {
		ContentValues values = new ContentValues();
		values.put(TopicTable.Columns.TOPIC_ID, item.getTopicId());

		values.put(TopicTable.Columns.TOPIC_NAME, item.getTopicName());

		values.put(TopicTable.Columns.TOPIC_PHOTO, item.getTopicPhoto());

		values.put(TopicTable.Columns.TOPIC_MEMO, item.getTopicMemo());

		values.put(TopicTable.Columns.CREATE_TIME, item.getCreateTime());

		values.put(TopicTable.Columns.MODIFY_TIME, item.getModifyTime());

		values.put(TopicTable.Columns.CREATER, item.getCreater());

		values.put(TopicTable.Columns.SORT_NUM, item.getSortNum());

		values.put(TopicTable.Columns.NOTICE_TIMES, item.getNoticeTimes());

		values.put(TopicTable.Columns.STATUS, item.getStatus());

		values.put(TopicTable.Columns.URL, item.getUrl());

		// The update also rewrites topic_id with the same value, so the row stays findable by the
		// same key.
		String where = TopicTable.Columns.TOPIC_ID + " = " + item.getTopicId();
		int result = dbHelper.update(TopicTable.getTableName(), values, where,
				null);
		if (result <= 0) {
			dbHelper.insert(TopicTable.getTableName(), null, values);
		}
	}

	public void clear() {
		dbHelper.delete(TopicTable.getTableName(), null, null);
	}

	public void saveTopics(ArrayList<Topic> items) {
		// A null or empty list returns before any transaction is opened.
		if (items == null || items.size() <= 0)
			return;

		// If any saveTopic throws, setTransactionSuccessful is skipped and endTransaction still
		// runs from finally, so the batch is not marked successful.
		dbHelper.beginTransaction();
		try {
			for (Topic item : items) {
				saveTopic(item);
			}

			dbHelper.setTransactionSuccessful();
		} finally {
			dbHelper.endTransaction();
		}
	}

	/**
	 * Returns an empty list, never null, when the table has no rows.
	 */
	public ArrayList<Topic> loadTopics() {
		dbHelper.beginTransaction();
		ArrayList<Topic> list = new ArrayList<Topic>();

		Cursor cursor = dbHelper.query(TopicTable.getTableName(), null, null,
				null);

		if (cursor.moveToFirst()) {
			// Column indexes are resolved once and reused for every row in the do-while loop
			// below.
			int topicIdIdx = cursor.getColumnIndex(TopicTable.Columns.TOPIC_ID);
			int topicNameIdx = cursor
					.getColumnIndex(TopicTable.Columns.TOPIC_NAME);
			int topicPhotoIdx = cursor
					.getColumnIndex(TopicTable.Columns.TOPIC_PHOTO);
			int topicMemoIdx = cursor
					.getColumnIndex(TopicTable.Columns.TOPIC_MEMO);
			int createTimeIdx = cursor
					.getColumnIndex(TopicTable.Columns.CREATE_TIME);
			int modifyTimeIdx = cursor
					.getColumnIndex(TopicTable.Columns.MODIFY_TIME);
			int createrIdx = cursor.getColumnIndex(TopicTable.Columns.CREATER);
			int sortNumIdx = cursor.getColumnIndex(TopicTable.Columns.SORT_NUM);
			int noticeTimesIdx = cursor
					.getColumnIndex(TopicTable.Columns.NOTICE_TIMES);
			int statusIdx = cursor.getColumnIndex(TopicTable.Columns.STATUS);
			int urlIdx = cursor.getColumnIndex(TopicTable.Columns.URL);
			do {
				int topicIdTemp;
				if (cursor.isNull(topicIdIdx)) {
					topicIdTemp = 0;
				} else {
					topicIdTemp = cursor.getInt(topicIdIdx);
				}

				String topicNameTemp;
				if (cursor.isNull(topicNameIdx)) {
					topicNameTemp = null;
				} else {
					topicNameTemp = cursor.getString(topicNameIdx);
				}

				String topicPhotoTemp;
				if (cursor.isNull(topicPhotoIdx)) {
					topicPhotoTemp = null;
				} else {
					topicPhotoTemp = cursor.getString(topicPhotoIdx);
				}

				String topicMemoTemp;
				if (cursor.isNull(topicMemoIdx)) {
					topicMemoTemp = null;
				} else {
					topicMemoTemp = cursor.getString(topicMemoIdx);
				}

				// Both time columns are read with getLong, so values beyond the int range survive;
				// a NULL gives 0.
				long createTimeTemp;
				if (cursor.isNull(createTimeIdx)) {
					createTimeTemp = 0;
				} else {
					createTimeTemp = cursor.getLong(createTimeIdx);
				}

				long modifyTimeTemp;
				if (cursor.isNull(modifyTimeIdx)) {
					modifyTimeTemp = 0;
				} else {
					modifyTimeTemp = cursor.getLong(modifyTimeIdx);
				}

				int createrTemp;
				if (cursor.isNull(createrIdx)) {
					createrTemp = 0;
				} else {
					createrTemp = cursor.getInt(createrIdx);
				}

				int sortNumTemp;
				if (cursor.isNull(sortNumIdx)) {
					sortNumTemp = 0;
				} else {
					sortNumTemp = cursor.getInt(sortNumIdx);
				}

				int noticeTimesTemp;
				if (cursor.isNull(noticeTimesIdx)) {
					noticeTimesTemp = 0;
				} else {
					noticeTimesTemp = cursor.getInt(noticeTimesIdx);
				}

				int statusTemp;
				if (cursor.isNull(statusIdx)) {
					statusTemp = 0;
				} else {
					statusTemp = cursor.getInt(statusIdx);
				}

				String urlTemp;
				if (cursor.isNull(urlIdx)) {
					urlTemp = null;
				} else {
					urlTemp = cursor.getString(urlIdx);
				}

				Topic item = new Topic();
				item.setTopicId(topicIdTemp);
				item.setTopicName(topicNameTemp);
				item.setTopicPhoto(topicPhotoTemp);
				item.setTopicMemo(topicMemoTemp);
				item.setCreateTime(createTimeTemp);
				item.setModifyTime(modifyTimeTemp);
				item.setCreater(createrTemp);
				item.setSortNum(sortNumTemp);
				item.setNoticeTimes(noticeTimesTemp);
				item.setStatus(statusTemp);
				item.setUrl(urlTemp);

				list.add(item);
			} while (cursor.moveToNext());
		}

		cursor.close();
		dbHelper.setTransactionSuccessful();
		dbHelper.endTransaction();
		return list;
	}
}
