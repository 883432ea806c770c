// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.model.inspecao;

import linx.lib.model.general.Resposta;

import org.json.JSONException;
import org.json.JSONObject;

public class ManterItensInspecaoResposta {
    private final Resposta resposta;

    public ManterItensInspecaoResposta(JSONObject json) throws JSONException {
        resposta = new Resposta(json.optJSONObject("resposta"));
    }

    public Resposta getResposta() { return resposta; }
}
