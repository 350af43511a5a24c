package file;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.download.AppConfig;

/**
 * The list of characters and words that have a stroke animation: the table shengzi of
 * shengzi_list_db.db, which DatabaseCopier.copyShengziListDb copies to the storage root.
 */
public class OfflineStore {
	private SQLiteDatabase database;

	public void init(Context context) {
		try {
			// This opens without copying. If the file is absent, database stays null and
			// isAvailable returns false.
			database = SQLiteDatabase.openDatabase(AppConfig.basePath + "/shengzi_list_db.db", null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {
			database = null;
		}
	}

	/** True when the word has a row; false without the database. */
	public boolean isAvailable(String word) {
		if (database == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			// The word is bound as a parameter, so quotes in it are matched literally.
			cursor = database.rawQuery("SELECT 1 FROM shengzi WHERE word=?", new String[] { word });
			// True when at least one row matches.
			return cursor.moveToFirst();
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
