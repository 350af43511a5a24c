/*
 * Keeps encrypted string values in two stores: a table-and-key store reached through a Context,
 * and a JSON object whose text is read through SystemProps and written as a JVM system property
 * named by filename. Writers encrypt with CryptoUtil.getKey() and readers decrypt with the same
 * key, so a value read back is the plaintext that was written. The two property methods share the
 * class lock, so a read cannot interleave with an update's read-modify-write. Each method swallows
 * any Throwable: a failed read yields null and a failed write is dropped silently.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import crypto.CryptoUtil;
import storage.ExternalStorage;
import storage.SecureStorage;
import storage.SystemProps;
import textutil.StringUtils;

import org.json.JSONObject;

public class a_2 {

    /**
     * Returns null when context is null, table or key is empty, nothing is stored, or decryption
     * throws.
     */
    public static String a(Context context, String table, String key) {
        String result = null;
        if (context != null) {
            if (!StringUtils.isEmpty(table) && !StringUtils.isEmpty(key)) {
                try {
                    // The empty default stands for a missing key, so a missing value and an empty
                    // one both fall through to null without decrypting.
                    String value = SecureStorage.get(context, table, key, "");
                    if (!StringUtils.isEmpty(value)) {
                        result = CryptoUtil.decrypt(CryptoUtil.getKey(), value);
                    }
                } catch (Throwable th) {
                }
            }
        }
        return result;
    }

    /**
     * Parses the JSON text for filename, takes the entry for key and decrypts it. getString throws
     * when key is absent, and the catch turns that into null, as it does for malformed JSON.
     */
    public static String a(String filename, String key) {
        String ret = null;
        // Holding the class lock keeps this read from seeing a half-finished update from the
        // four-argument writer.
        synchronized (a_2.class) {
            if (!StringUtils.isEmpty(filename)) {
                if (!StringUtils.isEmpty(key)) {
                    try {
                        String json = SystemProps.get(filename);
                        if (!StringUtils.isEmpty(json)) {
                            String data = new JSONObject(json).getString(key);
                            if (!StringUtils.isEmpty(data)) {
                                ret = CryptoUtil.decrypt(CryptoUtil.getKey(), data);
                            }
                        }
                    } catch (Throwable th) {
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Encrypts value and hands SecureStorage a one-entry map of key to ciphertext. Nothing is
     * written when context is null or table or key is empty, and an encryption or storage failure
     * is swallowed.
     */
    public static void a(Context context, String table, String key, String value) {
        if (!StringUtils.isEmpty(table) && !StringUtils.isEmpty(key) && context != null) {
            try {
                String encrypted = CryptoUtil.encrypt(CryptoUtil.getKey(), value);
                Map<String, String> map = new HashMap<>();
                map.put(key, encrypted);
                SecureStorage.put(context, table, map);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Runs under the same class lock as the property reader. The current JSON is parsed, or
     * replaced by an empty object if it is unreadable, so one bad entry does not block the update.
     * The old property and file are cleared, then the updated JSON is stored as the property.
     */
    public static void a(String filename, String key, String value) {
        synchronized (a_2.class) {
            if (!StringUtils.isEmpty(filename)) {
                if (!StringUtils.isEmpty(key)) {
                    try {
                        // A missing or empty text starts a fresh object, so the first write for a
                        // filename creates JSON with one entry.
                        String text = SystemProps.get(filename);
                        JSONObject content = new JSONObject();
                        if (StringUtils.isNotEmpty(text)) {
                            try {
                                content = new JSONObject(text);
                            } catch (Exception e) {
                                content = new JSONObject();
                            }
                        }
                        // put replaces any earlier entry for key and keeps the other keys.
                        // Example: {"a":x} updated with key b becomes {"a":x,"b":encrypted value}.
                        content.put(key, CryptoUtil.encrypt(CryptoUtil.getKey(), value));
                        String json = content.toString();
                        // 清除旧的系统属性与外部存储中的配置文件
                        try {
                            System.clearProperty(filename);
                        } catch (Throwable th) {
                        }
                        if (ExternalStorage.isMounted()) {
                            // The file sits at .SystemConfig/filename under the external storage
                            // root. It is removed only if it exists as a regular file, so a
                            // directory with that name is left alone.
                            String path = ".SystemConfig" + File.separator + filename;
                            try {
                                if (ExternalStorage.isMounted()) {
                                    File file = new File(Environment.getExternalStorageDirectory(), path);
                                    if (file.exists() && file.isFile()) {
                                        file.delete();
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        // The whole updated object is written back as one string, so the property
                        // holds every key written so far for this filename.
                        System.setProperty(filename, json);
                    } catch (Throwable th) {
                    }
                }
            }
        }
    }
}
