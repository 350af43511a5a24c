package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DownloadDatabase {

	private Context context = null;

	private SQLiteDatabase database = null;

	public long insert(int term, int nUnit) {
		try {
			if (exists(term, nUnit)) {
				return 200;
			}

			ContentValues values = new ContentValues();
			values.put("term", term);
			values.put("unit", nUnit);

			return database.insert("download", "_id", values);

		} catch (Exception e) {
			return -1;
		}
	}

	public void open(Context context) {
		try {
			database = SQLiteDatabase.openDatabase(AppConfig.sysPath + "/downloaded.db", null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
		}
	}

	public void close() {
		if (database != null)
			database.close();
	}

	public boolean exists(int term, int nUnit) {
		try {
			String strSQL = "select * ";
			strSQL += "from download ";
			strSQL += "where term=" + term + " and unit=" + nUnit + " ";
			strSQL += "limit 1";

			Cursor cursor = database.rawQuery(strSQL, null);
			if (cursor.getCount() == 0) {
				cursor.close();
				return false;
			}
			cursor.close();

			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
