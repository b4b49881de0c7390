package com.altaro.boss.region;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.altaro.boss.R;
import com.altaro.boss.utils.cropimage.CropUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the region database from a file under the app's data path, copying it from a raw resource
 * the first time. open builds the file path and keeps what openDatabase returns, getDatabase hands
 * that handle out, and close closes it when one was opened. Copy and open failures are caught
 * inside openDatabase, which then returns null.
 */
public class RegionDatabase {

	/**
	 * With the usual data directory of /data, this path is /data/data/com.altaro.boss.
	 */
	public static final String dbPath = "/data" + Environment.getDataDirectory()
			.getAbsolutePath()
			+ "/com.altaro.boss";
	private final int bufferSize = 1024;
	private Context context;
	private File dbFile = null;
	private SQLiteDatabase database;

	RegionDatabase(Context context) {
		this.context = context;
	}

	public void open() {
		String filepath = dbPath + "/xzqh.db";

		database = openDatabase(filepath);
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	private SQLiteDatabase openDatabase(String strFilePath) {
		SQLiteDatabase database = null;

		try {
			dbFile = new File(strFilePath);

			// The resource is copied only when the file is missing, and an existing file is opened
			// as it is.
			if (!dbFile.exists()) {
				dbFile.getParentFile().mkdirs();
				// 首次使用时从资源中复制数据库文件
				InputStream stream = context.getResources().openRawResource(
						R.raw.xzqh);

				FileOutputStream outputStream = new FileOutputStream(strFilePath);

				byte[] buffer = new byte[bufferSize];
				int count;

				try {
					// read returns -1 at the end of the stream, which stops the loop.
					while ((count = stream.read(buffer)) > 0) {
						outputStream.write(buffer, 0, count);
						outputStream.flush();
					}
				} catch (IOException e) {
					// A copy cut short is removed, so the next open copies again.
					CropUtil.closeSilently(outputStream);
					CropUtil.closeSilently(stream);
					dbFile.delete();
					throw e;
				}

				outputStream.close();
				stream.close();
			}

			database = SQLiteDatabase.openOrCreateDatabase(strFilePath, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		// Any failure leaves database null, so callers receive null and not an exception.
		return database;
	}

	public void close() {
		// Calling close before open, or after a failed open, does nothing.
		if (database != null) {
			database.close();
		}
	}

}
