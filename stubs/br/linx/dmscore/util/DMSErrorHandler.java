// Stand-in for the outside br.linx.dmscore library: written from its callers in this app.
package br.linx.dmscore.util;

import com.google.gson.JsonParser;
import retrofit2.HttpException;

public class DMSErrorHandler {

    public static Exception CheckErrorResponse(Throwable throwable) {
        String mensagem = throwable.getMessage();
        if (throwable instanceof HttpException) {
            HttpException http = (HttpException) throwable;
            mensagem = http.message();
            try {
                String corpo = http.response().errorBody().string();
                mensagem = corpo.isEmpty() ? mensagem : corpo;
                mensagem = JsonParser.parseString(corpo).getAsJsonObject().get("mensagem").getAsString();
            } catch (Exception e) {
                // No JSON "mensagem": the body text (or the HTTP message) stays.
            }
        }
        return new Exception(mensagem, throwable);
    }
}
