package app.oaid;

import android.content.Context;

/**
 * STAND-IN for the phone vendor's OAID identifier service (OpenIdManager), which this machine
 * has none of: it reports the service unsupported and gives no token.
 */
public class OpenIdManager {
    private static final OpenIdManager INSTANCE = new OpenIdManager();

    public ExpiringToken openIdToken = new ExpiringToken("OUID");

    public static OpenIdManager getInstance() {
        return INSTANCE;
    }

    public boolean checkSupport(Context context, boolean log) {
        return false;
    }

    public String getToken(Context context, ExpiringToken token) {
        return null;
    }
}
