// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.model.inspecao;

import linx.lib.model.general.Filial;
import linx.lib.model.ordemServico.inspecao.InspecaoItens;

import org.json.JSONException;
import org.json.JSONObject;

public class ManterItensInspecaoChamada {
    private Filial filial;
    private int ordemServico;
    private int nroCheckin;
    private InspecaoItens categoria;

    public void setFilial(Filial filial) { this.filial = filial; }
    public void setOrdemServico(int ordemServico) { this.ordemServico = ordemServico; }
    public void setNroCheckin(int nroCheckin) { this.nroCheckin = nroCheckin; }
    public void setCategoria(InspecaoItens categoria) { this.categoria = categoria; }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("filial", filial.toJson()).put("ordemServico", ordemServico)
                .put("nroCheckin", nroCheckin).put("categoria", categoria == null ? null : categoria.toJson());
    }
}
