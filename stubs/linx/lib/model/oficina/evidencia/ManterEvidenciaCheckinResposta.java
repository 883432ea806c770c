// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.model.oficina.evidencia;

import linx.lib.model.general.Resposta;

import org.json.JSONException;
import org.json.JSONObject;

public class ManterEvidenciaCheckinResposta {
    private final Resposta resposta;
    private final int sequenciaEvidencia;

    public ManterEvidenciaCheckinResposta(JSONObject json) throws JSONException {
        resposta = new Resposta(json.optJSONObject("resposta"));
        sequenciaEvidencia = json.optInt("sequenciaEvidencia");
    }

    public Resposta getResposta() { return resposta; }
    public int getSequenciaEvidencia() { return sequenciaEvidencia; }
}
