// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.util.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

import linx.lib.util.PreferenceHelper;

public final class ActionBarManager {

    public static void help(FragmentManager fm, String texto) {
        DialogHelper.showOkDialog(fm, "Ajuda", texto, null);
    }

    public static void config(Class<?> classe, Activity activity, boolean finalizar) {
        activity.startActivity(new Intent(activity, classe));
        if (finalizar) {
            activity.finish();
        }
    }

    public static void exit(Class<?> classe, Activity activity) {
        PreferenceHelper.getPreferences(activity).edit().remove(PreferenceHelper.KEY_CODIGO_USUARIO).apply();
        Intent intent = new Intent(activity, classe);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
