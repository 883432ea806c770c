// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.model.ordemServico.inspecao;

import linx.lib.model.general.Filial;

import org.json.JSONException;
import org.json.JSONObject;

public class InspecaoItensChamada {
    private Filial filial;
    private int ordemServico;
    private int passo;
    private int nroCheckin;

    public void setFilial(Filial filial) { this.filial = filial; }
    public void setOrdemServico(int ordemServico) { this.ordemServico = ordemServico; }
    public void setPasso(int passo) { this.passo = passo; }
    public void setNroCheckin(int nroCheckin) { this.nroCheckin = nroCheckin; }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("filial", filial.toJson()).put("ordemServico", ordemServico)
                .put("nroCheckin", nroCheckin).put("passo", passo);
    }
}
