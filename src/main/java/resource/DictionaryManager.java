package resource;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.download.AppConfig;

/**
 * 离线词典：DatabaseCopier 复制到 basePath 下的 shengzi_list_db.db，表 shengzi(word, content)
 */
public class DictionaryManager {
    private SQLiteDatabase db;

    public void init(Context context) {
        db = SQLiteDatabase.openDatabase(AppConfig.basePath + "/shengzi_list_db.db", null,
                SQLiteDatabase.OPEN_READONLY);
    }

    /** 无词条时返回 null */
    public SearchResult lookup(String word) {
        Cursor c = db.rawQuery("SELECT content FROM shengzi WHERE word=? AND content IS NOT NULL",
                new String[] { word });
        try {
            return c.moveToFirst() ? new SearchResult(c.getString(0)) : null;
        } finally {
            c.close();
        }
    }

    public void close() {
        db.close();
    }
}
