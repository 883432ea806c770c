// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.model.imprimeOS;

import java.util.List;

import linx.lib.model.general.Filial;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImprimeOS {
    private Filial filial;
    private int codUsuario;
    private int nroOS;
    private int nroAgenda;
    private boolean email;
    private List<String> listaEmail;

    public void setFilial(Filial filial) { this.filial = filial; }
    public void setCodUsuario(int codUsuario) { this.codUsuario = codUsuario; }
    public void setNroOS(int nroOS) { this.nroOS = nroOS; }
    public void setNroAgenda(int nroAgenda) { this.nroAgenda = nroAgenda; }
    public void setEmail(boolean email) { this.email = email; }
    public void setListaEmail(List<String> listaEmail) { this.listaEmail = listaEmail; }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("filial", filial.toJson()).put("codUsuario", codUsuario).put("nroOS", nroOS)
                .put("nroAgenda", nroAgenda).put("email", email)
                .put("listaEmail", listaEmail == null ? new JSONArray() : new JSONArray(listaEmail));
    }
}
