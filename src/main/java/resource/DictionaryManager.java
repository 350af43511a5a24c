/*
 * Looks up a dictionary entry by exact word in the shengzi table. init must run before lookup or
 * close, since it opens the database both use. Before opening it, init sets a default storage path
 * if none is set and copies the file into place.
 */
package resource;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.download.AppConfig;
import app.download.AppUtils;
import app.download.DatabaseCopier;

/**
 * 离线词典：DatabaseCopier 复制到 basePath 下的 shengzi_list_db.db，表 shengzi(word, content)
 */
public class DictionaryManager {
    private SQLiteDatabase db;

    /** 未设置存储路径时按默认路径设置（同 BaseActivity.refreshData），词典库未复制时先复制 */
    public void init(Context context) {
        if (AppConfig.basePath == null)
            AppUtils.initStorage(context, false);
        DatabaseCopier.copyShengziListDb(context);
        // Opened read-only, since this class only queries.
        db = SQLiteDatabase.openDatabase(AppConfig.basePath + "/shengzi_list_db.db", null,
                SQLiteDatabase.OPEN_READONLY);
    }

    /** 无词条时返回 null */
    public SearchResult lookup(String word) {
        // Rows whose content is null are skipped, so a word with only null-content rows reads as
        // not found; when several rows match, the first one returned is used.
        Cursor c = db.rawQuery("SELECT content FROM shengzi WHERE word=? AND content IS NOT NULL",
                new String[] { word });
        try {
            return c.moveToFirst() ? new SearchResult(c.getString(0)) : null;
        } finally {
            // Closed in finally, so the cursor is released whether the result is built or
            // getString throws.
            c.close();
        }
    }

    public void close() {
        // Lookups after this fail on the closed database until init opens it again.
        db.close();
    }
}
