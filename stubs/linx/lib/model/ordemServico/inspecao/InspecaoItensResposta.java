// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.model.ordemServico.inspecao;

import linx.lib.model.general.Resposta;

import org.json.JSONException;
import org.json.JSONObject;

public class InspecaoItensResposta {
    private final Resposta resposta;
    private final InspecaoItens passo;

    public InspecaoItensResposta(JSONObject json) throws JSONException {
        resposta = new Resposta(json.optJSONObject("resposta"));
        JSONObject p = json.optJSONObject("passo");
        passo = p == null ? new InspecaoItens() : new InspecaoItens(p);
    }

    public Resposta getResposta() { return resposta; }
    public InspecaoItens getPasso() { return passo; }
}
