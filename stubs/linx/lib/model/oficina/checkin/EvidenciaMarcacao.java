// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.model.oficina.checkin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvidenciaMarcacao {
    private int id;
    private String tipo;
    private float x;
    private float y;
    private List<CaminhoFoto> sequenciaEvidencia = new ArrayList<>();

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTipo() { return tipo; }
    public void setTipo(String tipo) { this.tipo = tipo; }
    public float getX() { return x; }
    public void setX(float x) { this.x = x; }
    public float getY() { return y; }
    public void setY(float y) { this.y = y; }
    public List<CaminhoFoto> getSequenciaEvidencia() { return sequenciaEvidencia; }

    public void setSequenciaEvidencia(List<CaminhoFoto> sequenciaEvidencia) {
        this.sequenciaEvidencia = sequenciaEvidencia == null ? new ArrayList<>() : sequenciaEvidencia;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray fotos = new JSONArray();
        for (CaminhoFoto foto : sequenciaEvidencia) fotos.put(foto.toJson());
        return new JSONObject().put("id", id).put("tipo", tipo).put("x", x).put("y", y)
                .put("sequenciaEvidencia", fotos);
    }
}
