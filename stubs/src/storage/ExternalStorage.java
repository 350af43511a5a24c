package storage;

import android.os.Environment;

/**
 * STAND-IN for an Alipay security-SDK internal: whether external storage is mounted.
 */
public class ExternalStorage {

    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
