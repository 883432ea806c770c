// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.model.general;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaEvidenciasResposta {
    private final Resposta resposta;
    private final List<EvidenciasAssinatura> evidenciasAssinaturaList = new ArrayList<>();

    public ListaEvidenciasResposta(JSONObject json) throws JSONException {
        resposta = new Resposta(json.optJSONObject("resposta"));
        JSONArray lista = json.optJSONArray("evidencias");
        for (int i = 0; lista != null && i < lista.length(); i++) {
            JSONObject item = lista.optJSONObject(i);
            if (item != null) evidenciasAssinaturaList.add(new EvidenciasAssinatura(item));
        }
    }

    public Resposta getResposta() { return resposta; }
    public List<EvidenciasAssinatura> getEvidenciasAssinaturaList() { return evidenciasAssinaturaList; }
}
