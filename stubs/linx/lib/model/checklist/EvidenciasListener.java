// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.model.checklist;

import java.util.List;

import linx.lib.model.oficina.evidencia.Evidencia;

public interface EvidenciasListener {
    int getCodigoCheckin();
    List<Evidencia> getEvidencias();
    void setEvidencias(List<Evidencia> evidencias);
}
