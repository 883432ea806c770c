// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.util.quickAction;

import linx.lib.model.oficina.evidencia.Evidencia;

public class MenuAtalhoItem {

    private final int actionId;
    private final Evidencia evidencia;

    public MenuAtalhoItem(int actionId) {
        this(actionId, null);
    }

    public MenuAtalhoItem(Evidencia evidencia) {
        this(-1, evidencia);
    }

    public MenuAtalhoItem(int actionId, Evidencia evidencia) {
        this.actionId = actionId;
        this.evidencia = evidencia;
    }

    public int getActionId() {
        return actionId;
    }

    public Evidencia getEvidencia() {
        return evidencia;
    }

    public String getTitulo() {
        if (evidencia != null) {
            String observacao = evidencia.getObservacao();
            if (observacao != null && !observacao.trim().isEmpty()) {
                return observacao;
            }
            String caminho = evidencia.getCaminhoFoto() == null ? "" : evidencia.getCaminhoFoto();
            return caminho.substring(caminho.lastIndexOf('/') + 1);
        }
        return actionId == -2 ? "Nova foto (Honda)" : "Nova foto";
    }
}
