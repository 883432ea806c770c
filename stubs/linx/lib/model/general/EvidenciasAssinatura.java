// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.model.general;

import org.json.JSONObject;

public class EvidenciasAssinatura {
    private final int codigoParte;
    private final String caminhoFoto;

    public EvidenciasAssinatura(JSONObject json) {
        codigoParte = json.optInt("codigoParte");
        caminhoFoto = json.optString("caminhoFoto");
    }

    public int getCodigoParte() { return codigoParte; }
    public String getCaminhoFoto() { return caminhoFoto; }
}
