/*
 * Gets the running Application by calling ActivityThread.currentApplication through reflection,
 * caching the Method in a static field. It then asks the OpenIdManager singleton whether the
 * device is supported. getOpenId asks the same singleton for its open-id token, using the caller's
 * application context.
 */
package app.oaid;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class OpenIdHelper {
    public static Method currentApplicationMethod;

    /**
     * Returns false without asking the manager when reflection fails or yields no application; the
     * failure is only logged.
     */
    public static final boolean isSupported() {
        Context context = null;
        try {
            if (currentApplicationMethod == null) {
                Class<?> clz = Class.forName("android.app.ActivityThread");
                currentApplicationMethod = clz.getMethod("currentApplication");
                currentApplicationMethod.setAccessible(true);
            }
            context = (Context) currentApplicationMethod.invoke(null);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("ActivityThread:currentApplication --> ");
            sb.append(e.toString());
            Log.e("OpenIdHelper", sb.toString());
        }
        if (context == null) {
            return false;
        }
        return OpenIdManager.getInstance().checkSupport(context, false);
    }

    public static String getOpenId(Context context) {
        OpenIdManager manager = OpenIdManager.getInstance();
        return manager.getToken(context.getApplicationContext(), manager.openIdToken);
    }
}
