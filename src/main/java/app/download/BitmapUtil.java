package app.download;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers for the WeChat share (the thumbnail bytes of WXMediaMessage.thumbData).
 */
public class BitmapUtil {

    /** The bitmap as PNG bytes; recycle frees the bitmap afterwards. */
    public static byte[] toByteArray(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (recycle) {
            // The bitmap is recycled only after compress has read its pixels. The caller must not
            // draw it afterwards.
            bitmap.recycle();
        }
        return output.toByteArray();
    }
}
