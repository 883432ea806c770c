// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.util.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageUtilities {

    public static Bitmap shrinkImage(InputStream entrada, int altura, int largura) {
        byte[] bytes;
        try {
            ByteArrayOutputStream saida = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = entrada.read(buffer)) != -1) {
                saida.write(buffer, 0, n);
            }
            bytes = saida.toByteArray();
        } catch (IOException e) {
            return null;
        }
        BitmapFactory.Options opcoes = new BitmapFactory.Options();
        opcoes.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opcoes);
        if (opcoes.outWidth <= 0 || opcoes.outHeight <= 0) {
            return null;
        }
        int amostra = 1;
        while (opcoes.outWidth / (amostra * 2) >= largura && opcoes.outHeight / (amostra * 2) >= altura) {
            amostra *= 2;
        }
        opcoes = new BitmapFactory.Options();
        opcoes.inSampleSize = amostra;
        Bitmap imagem = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opcoes);
        if (imagem == null) {
            return null;
        }
        float escala = Math.min((float) largura / imagem.getWidth(), (float) altura / imagem.getHeight());
        if (escala >= 1f) {
            return imagem;
        }
        return Bitmap.createScaledBitmap(imagem, Math.max(1, Math.round(imagem.getWidth() * escala)),
                Math.max(1, Math.round(imagem.getHeight() * escala)), true);
    }
}
