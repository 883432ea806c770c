// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.model.ordemServico.inspecao;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemInspecao {
    private final int item;
    private final String descricao;
    private String resposta;
    private String observacao;

    public ItemInspecao(JSONObject json) {
        item = json.optInt("item");
        descricao = json.optString("descricao");
        resposta = json.optString("resposta");
        observacao = json.optString("observacao");
    }

    public int getItem() { return item; }
    public String getDescricao() { return descricao; }
    public String getResposta() { return resposta; }
    public void setResposta(String resposta) { this.resposta = resposta; }
    public String getObservacao() { return observacao; }
    public void setObservacao(String observacao) { this.observacao = observacao; }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("item", item).put("descricao", descricao).put("resposta", resposta)
                .put("observacao", observacao);
    }
}
