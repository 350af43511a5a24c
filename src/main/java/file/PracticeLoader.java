/*
 * Reads practice questions and removes entries from the error book. init only keeps the context.
 * setup opens the database lazily on the first query or removal, after setting a default storage
 * path if none is set and copying the database file into place. Both loaders go through query,
 * which maps each row's question columns into a Question.
 */
package file;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.download.AppConfig;
import app.download.AppUtils;
import app.download.DatabaseCopier;

import java.util.ArrayList;

/**
 * 读取练习数据库（DatabaseCopier 复制到 basePath 下的 chinese_practice_01_4.db）：
 * 课后题 question，错题本 error_book
 */
public class PracticeLoader {
    private Context context;
    private SQLiteDatabase db;

    /** 只记下 context，首次复制之前也可调用 */
    public void init(Context context) {
        this.context = context;
    }

    /** 打开数据库：未设置存储路径时按默认路径设置（同 BaseActivity.refreshData），未复制时先复制 */
    public void setup(Context context) {
        // basePath must be set before it is joined into the path below; otherwise the path would
        // begin with "null".
        if (AppConfig.basePath == null)
            AppUtils.initStorage(context, false);
        // Runs on every setup and must finish before openDatabase, which fails on a missing file
        // because no create flag is passed.
        DatabaseCopier.copyChinesePracticeDb(context);
        // Opened read-write because removeQuestion deletes rows.
        db = SQLiteDatabase.openDatabase(AppConfig.basePath + "/chinese_practice_01_4.db", null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    /** 一课的全部题目 */
    public ArrayList<Question> loadQuestions(int term, int unit) {
        return query("SELECT * FROM question WHERE term=? AND unit=? ORDER BY id", term, unit);
    }

    /** 一课的错题 */
    public ArrayList<Question> loadErrorQuestions(int term, int unit) {
        // The join keeps only questions listed in error_book, and selecting question.* keeps the
        // column names unprefixed for query.
        return query("SELECT question.* FROM question JOIN error_book ON error_book.question_id=question.id"
                + " WHERE term=? AND unit=? ORDER BY question.id", term, unit);
    }

    /** 从错题本移除 */
    public void removeQuestion(int id) {
        // A removal before any query opens the database first, so init must already have supplied
        // a non-null context.
        if (db == null)
            setup(context);
        // Deletes every error_book row for that question id; an id that is not present changes
        // nothing.
        db.delete("error_book", "question_id=?", new String[] { String.valueOf(id) });
    }

    private ArrayList<Question> query(String sql, int term, int unit) {
        if (db == null)
            setup(context);
        ArrayList<Question> list = new ArrayList<Question>();
        // The two placeholders are filled in order, so any sql passed here must take term first
        // and unit second.
        Cursor c = db.rawQuery(sql, new String[] { String.valueOf(term), String.valueOf(unit) });
        try {
            while (c.moveToNext()) {
                Question q = new Question();
                // getColumnIndexOrThrow throws if a column is missing; the exception propagates
                // after the finally block closes the cursor.
                q.id = c.getInt(c.getColumnIndexOrThrow("id"));
                q.title = c.getString(c.getColumnIndexOrThrow("title"));
                q.optionA = c.getString(c.getColumnIndexOrThrow("option_a"));
                q.optionB = c.getString(c.getColumnIndexOrThrow("option_b"));
                q.optionC = c.getString(c.getColumnIndexOrThrow("option_c"));
                q.optionD = c.getString(c.getColumnIndexOrThrow("option_d"));
                q.answerIndex = c.getInt(c.getColumnIndexOrThrow("answer"));
                q.explanation = c.getString(c.getColumnIndexOrThrow("explanation"));
                list.add(q);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
