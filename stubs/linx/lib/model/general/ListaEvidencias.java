// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.model.general;

import org.json.JSONException;
import org.json.JSONObject;

public class ListaEvidencias {
    private Filial filial;
    private String nroCheckin;
    private String nroOS;

    public void setFilial(Filial filial) { this.filial = filial; }
    public void setNroCheckin(String nroCheckin) { this.nroCheckin = nroCheckin; }
    public void setNroOS(String nroOS) { this.nroOS = nroOS; }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("filial", filial.toJson()).put("nroCheckin", nroCheckin).put("nroOS", nroOS);
    }
}
