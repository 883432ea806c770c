// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.model.general;

import org.json.JSONException;
import org.json.JSONObject;

public class Filial {
    private int codigoFilial;
    private String idEmpresa;
    private String idRevenda;
    private String bandeira;
    private String tipoRevenda;

    public int getCodigoFilial() { return codigoFilial; }
    public void setCodigoFilial(int codigoFilial) { this.codigoFilial = codigoFilial; }
    public String getIdEmpresa() { return idEmpresa; }
    public void setIdEmpresa(String idEmpresa) { this.idEmpresa = idEmpresa; }
    public String getIdRevenda() { return idRevenda; }
    public void setIdRevenda(String idRevenda) { this.idRevenda = idRevenda; }
    public String getBandeira() { return bandeira; }
    public void setBandeira(String bandeira) { this.bandeira = bandeira; }
    public String getTipoRevenda() { return tipoRevenda; }
    public void setTipoRevenda(String tipoRevenda) { this.tipoRevenda = tipoRevenda; }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("codigoFilial", codigoFilial).put("idEmpresa", idEmpresa)
                .put("idRevenda", idRevenda).put("bandeira", bandeira).put("tipoRevenda", tipoRevenda);
    }
}
