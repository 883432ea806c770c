// Stand-in for the outside br.linx.dmscore library: written from its callers in this app.
package br.linx.dmscore.util.print;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PrintPdfAdapter extends PrintDocumentAdapter {

    private final File arquivo;
    private final String nome;
    private final Runnable aoTerminar;

    public PrintPdfAdapter(File arquivo, String nome, Runnable aoTerminar) {
        this.arquivo = arquivo;
        this.nome = nome;
        this.aoTerminar = aoTerminar;
    }

    @Override
    public void onLayout(PrintAttributes antigos, PrintAttributes novos, CancellationSignal cancelamento,
                         LayoutResultCallback callback, Bundle extras) {
        if (cancelamento.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        callback.onLayoutFinished(new PrintDocumentInfo.Builder(nome)
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN).build(), true);
    }

    @Override
    public void onWrite(PageRange[] paginas, ParcelFileDescriptor destino, CancellationSignal cancelamento,
                        WriteResultCallback callback) {
        // The destination descriptor belongs to the print framework: it is written, not closed.
        try (FileInputStream in = new FileInputStream(arquivo)) {
            FileOutputStream out = new FileOutputStream(destino.getFileDescriptor());
            in.getChannel().transferTo(0, arquivo.length(), out.getChannel());
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (IOException e) {
            callback.onWriteFailed(e.getMessage());
        }
    }

    @Override
    public void onFinish() {
        aoTerminar.run();
    }
}
