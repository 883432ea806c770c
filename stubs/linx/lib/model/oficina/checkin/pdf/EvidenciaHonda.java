// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.model.oficina.checkin.pdf;

import java.util.List;

import linx.lib.model.general.Filial;
import linx.lib.model.oficina.checkin.EvidenciaMarcacao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvidenciaHonda {
    private int checkin;
    private List<EvidenciaMarcacao> evidenciaList;
    private Filial filial;

    public void setCheckin(int checkin) { this.checkin = checkin; }
    public void setEvidenciaList(List<EvidenciaMarcacao> evidenciaList) { this.evidenciaList = evidenciaList; }
    public void setFilial(Filial filial) { this.filial = filial; }

    public JSONObject toJson() throws JSONException {
        JSONArray lista = new JSONArray();
        if (evidenciaList != null) for (EvidenciaMarcacao marcacao : evidenciaList) lista.put(marcacao.toJson());
        return new JSONObject().put("filial", filial.toJson()).put("checkin", checkin).put("evidencias", lista);
    }
}
