// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.model.oficina.checkin.pdf;

import org.json.JSONException;
import org.json.JSONObject;

public class PdfCheckin {
    private String codigoCheckin;
    private int codigoFilial;
    private boolean email;
    private boolean solicitacoes;
    private boolean fotos;
    private String modelo;
    private String checkout;

    public void setCodigoCheckin(String codigoCheckin) { this.codigoCheckin = codigoCheckin; }
    public void setCodigoFilial(int codigoFilial) { this.codigoFilial = codigoFilial; }
    public void setEmail(boolean email) { this.email = email; }
    public void setSolicitacoes(boolean solicitacoes) { this.solicitacoes = solicitacoes; }
    public void setFotos(boolean fotos) { this.fotos = fotos; }
    public void setModelo(String modelo) { this.modelo = modelo; }
    public void setCheckout(String checkout) { this.checkout = checkout; }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("codigoCheckin", codigoCheckin).put("codigoFilial", codigoFilial)
                .put("email", email).put("solicitacoes", solicitacoes).put("fotos", fotos)
                .put("modelo", modelo).put("checkout", checkout);
    }
}
