// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.model.ordemServico.inspecao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspecaoItens {
    private int passo;
    private String descricao;
    private List<ItemInspecao> itensChecklist = new ArrayList<>();

    public InspecaoItens() {
    }

    public InspecaoItens(JSONObject json) throws JSONException {
        passo = json.optInt("passo");
        descricao = json.optString("descricao");
        JSONArray lista = json.optJSONArray("itensChecklist");
        for (int i = 0; lista != null && i < lista.length(); i++) {
            JSONObject item = lista.optJSONObject(i);
            if (item != null) itensChecklist.add(new ItemInspecao(item));
        }
    }

    public int getPasso() { return passo; }
    public void setPasso(int passo) { this.passo = passo; }
    public String getDescricao() { return descricao; }
    public void setDescricao(String descricao) { this.descricao = descricao; }
    public List<ItemInspecao> getItensChecklist() { return itensChecklist; }
    public void setItensChecklist(List<ItemInspecao> itensChecklist) { this.itensChecklist = itensChecklist; }

    public JSONObject toJson() throws JSONException {
        JSONArray lista = new JSONArray();
        if (itensChecklist != null) for (ItemInspecao item : itensChecklist) lista.put(item.toJson());
        return new JSONObject().put("passo", passo).put("descricao", descricao).put("itensChecklist", lista);
    }
}
