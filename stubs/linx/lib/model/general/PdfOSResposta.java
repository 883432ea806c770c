// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.model.general;

import org.json.JSONException;
import org.json.JSONObject;

public class PdfOSResposta {
    private final Resposta resposta;
    private final String pdfUrl;

    public PdfOSResposta(JSONObject json) throws JSONException {
        resposta = new Resposta(json.optJSONObject("resposta"));
        pdfUrl = json.optString("pdfUrl");
    }

    public Resposta getResposta() { return resposta; }
    public String getPdfUrl() { return pdfUrl; }
}
