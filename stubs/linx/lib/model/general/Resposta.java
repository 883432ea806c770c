// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.model.general;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Resposta {
    private final boolean ok;
    private final int erro;
    private final List<String> mensagens = new ArrayList<>();

    public Resposta(JSONObject json) throws JSONException {
        if (json == null) json = new JSONObject();
        ok = json.optBoolean("ok");
        erro = json.optInt("erro");
        JSONArray lista = json.optJSONArray("mensagens");
        for (int i = 0; lista != null && i < lista.length(); i++) mensagens.add(lista.optString(i));
    }

    public boolean isOk() { return ok; }
    public int getErro() { return erro; }
    public List<String> getMensagens() { return mensagens; }
}
