// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.util.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public final class DialogHelper {

    private static final String TAG_PROGRESSO = "progresso";

    public static void showOkDialog(FragmentManager fm, String titulo, String mensagem,
                                    DialogInterface.OnClickListener listener) {
        OkDialog dialogo = new OkDialog();
        Bundle args = new Bundle();
        args.putString("titulo", titulo);
        args.putString("mensagem", mensagem);
        dialogo.setArguments(args);
        dialogo.listener = listener;
        mostrar(fm, dialogo, "ok");
    }

    public static void showProgressDialog(FragmentManager fm, String mensagem) {
        ProgressoDialog dialogo = new ProgressoDialog();
        Bundle args = new Bundle();
        args.putString("mensagem", mensagem);
        dialogo.setArguments(args);
        dialogo.setCancelable(false);
        mostrar(fm, dialogo, TAG_PROGRESSO);
    }

    public static void dismissProgressDialog(FragmentManager fm) {
        try {
            if (fm == null || fm.isDestroyed()) {
                return;
            }
            Fragment f = fm.findFragmentByTag(TAG_PROGRESSO);
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).dismissAllowingStateLoss();
                fm.executePendingTransactions();
            }
        } catch (IllegalStateException ignorada) {
        }
    }

    private static void mostrar(FragmentManager fm, DialogFragment dialogo, String tag) {
        try {
            if (fm == null || fm.isDestroyed()) {
                return;
            }
            FragmentTransaction t = fm.beginTransaction();
            Fragment anterior = TAG_PROGRESSO.equals(tag) ? fm.findFragmentByTag(tag) : null;
            if (anterior != null) {
                t.remove(anterior);
            }
            t.add(dialogo, tag).commitAllowingStateLoss();
            fm.executePendingTransactions();
        } catch (IllegalStateException ignorada) {
        }
    }

    public static class OkDialog extends DialogFragment {

        DialogInterface.OnClickListener listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getArguments().getString("titulo"))
                    .setMessage(getArguments().getString("mensagem"))
                    .setPositiveButton("OK", listener)
                    .create();
        }
    }

    public static class ProgressoDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialogo = new ProgressDialog(getActivity());
            dialogo.setIndeterminate(true);
            dialogo.setMessage(getArguments().getString("mensagem"));
            return dialogo;
        }
    }
}
