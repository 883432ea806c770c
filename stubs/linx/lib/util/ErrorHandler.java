// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.util;

import android.app.FragmentManager;

import linx.lib.util.ui.DialogHelper;

public final class ErrorHandler {

    public static void handle(FragmentManager fm, Exception e) {
        String mensagem = e.getMessage() != null ? e.getMessage() : e.toString();
        DialogHelper.showOkDialog(fm, "Erro!", mensagem, null);
    }
}
