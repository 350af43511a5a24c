package storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * STAND-IN for an Alipay security-SDK internal: named tables of string values, kept here in
 * SharedPreferences (one file per table).
 */
public class SecureStorage {

    public static String get(Context context, String table, String key, String defValue) {
        return context.getSharedPreferences(table, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void put(Context context, String table, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(table, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }
}
