// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.util.net;

import android.text.TextUtils;

import java.util.List;

import linx.lib.model.general.Resposta;

public class ServiceException extends Exception {

    public ServiceException(Resposta resposta) {
        super(mensagem(resposta));
    }

    private static String mensagem(Resposta resposta) {
        List<String> mensagens = resposta.getMensagens();
        if (mensagens == null || mensagens.isEmpty()) {
            return "Erro " + resposta.getErro();
        }
        return TextUtils.join("\n", mensagens);
    }
}
