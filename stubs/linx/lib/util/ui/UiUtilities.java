// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.util.ui;

import android.content.Context;

public final class UiUtilities {

    public static int getScreenWidth(Context contexto) {
        return contexto.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context contexto) {
        return contexto.getResources().getDisplayMetrics().heightPixels;
    }
}
