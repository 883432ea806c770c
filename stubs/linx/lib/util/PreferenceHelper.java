// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceHelper {

    public static final String KEY_BASE_URL = "base_url";
    public static final String KEY_CODIGO_USUARIO = "codigo_usuario";
    public static final String KEY_VIEW_DEMO = "view_demo";
    public static final String KEY_CODIGO_FILIAL = "codigo_filial";
    public static final String KEY_ID_EMPRESA = "id_empresa";
    public static final String KEY_ID_REVENDA = "id_revenda";
    public static final String KEY_BANDEIRA = "bandeira";
    public static final String KEY_TIPO_REVENDA = "tipo_revenda";

    public static SharedPreferences getPreferences(Context contexto) {
        return contexto.getSharedPreferences("honda_mobile", Context.MODE_PRIVATE);
    }

    public static boolean isViewDemo(Context contexto) {
        return getPreferences(contexto).getBoolean(KEY_VIEW_DEMO, false);
    }

    public static String getBaseUrl(Context contexto) {
        String url = getPreferences(contexto).getString(KEY_BASE_URL, "http://localhost:8080").trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static String getCodigoUsuarioLogado(Context contexto) {
        return getPreferences(contexto).getString(KEY_CODIGO_USUARIO, "1");
    }
}
