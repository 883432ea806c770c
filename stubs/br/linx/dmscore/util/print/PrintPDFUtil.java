// Stand-in for the outside br.linx.dmscore library: written from its callers in this app.
package br.linx.dmscore.util.print;

import android.content.Context;
import android.view.View;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.function.BiFunction;

public class PrintPDFUtil {

    public static void validPdf(Context context, View view, File arquivo, BiFunction<Boolean, File, Void> callback) {
        boolean valido = false;
        try (RandomAccessFile raf = new RandomAccessFile(arquivo, "r")) {
            byte[] inicio = new byte[5];
            raf.readFully(inicio);
            byte[] fim = new byte[(int) Math.min(1024, raf.length())];
            raf.seek(raf.length() - fim.length);
            raf.readFully(fim);
            valido = new String(inicio, "ISO-8859-1").equals("%PDF-")
                    && new String(fim, "ISO-8859-1").contains("%%EOF");
        } catch (Exception e) {
            // Missing or unreadable: not valid.
        }
        callback.apply(valido, arquivo);
    }
}
