// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.util.net;

import android.content.Context;

import linx.lib.util.PreferenceHelper;

public final class NetworkHelper {

    public static String url(Context contexto, Service.Operation op) {
        return PreferenceHelper.getBaseUrl(contexto) + op.getPath();
    }
}
