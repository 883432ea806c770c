// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.util.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;

public class ImageLoader {

    private final Context contexto;

    public ImageLoader(Context contexto) {
        this.contexto = contexto;
    }

    public void loadImageDirect(String url, int altura, int largura, ImageView imageView) {
        Handler principal = new Handler(contexto.getMainLooper());
        new Thread(() -> {
            try (InputStream entrada = new BufferedInputStream(new URL(url).openStream())) {
                Bitmap imagem = ImageUtilities.shrinkImage(entrada, altura, largura);
                if (imagem != null) {
                    principal.post(() -> imageView.setImageBitmap(imagem));
                }
            } catch (Exception e) {
                Log.e("ImageLoader", url + ": " + e);
            }
        }, "ImageLoader").start();
    }
}
