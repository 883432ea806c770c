// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.model.oficina.checkin;

import org.json.JSONException;
import org.json.JSONObject;

public class CaminhoFoto {
    private int sequenciaEvidenciaCaminho;
    private String caminhoFoto;

    public int getSequenciaEvidenciaCaminho() { return sequenciaEvidenciaCaminho; }
    public void setSequenciaEvidenciaCaminho(int sequencia) { this.sequenciaEvidenciaCaminho = sequencia; }
    public String getCaminhoFoto() { return caminhoFoto; }
    public void setCaminhoFoto(String caminhoFoto) { this.caminhoFoto = caminhoFoto; }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("sequenciaEvidenciaCaminho", sequenciaEvidenciaCaminho)
                .put("caminhoFoto", caminhoFoto);
    }
}
