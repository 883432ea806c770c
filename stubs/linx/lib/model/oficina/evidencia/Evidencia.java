// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.model.oficina.evidencia;

public class Evidencia {
    private String caminhoFoto;
    private int codigoParteVeiculo;
    private String descricaoParteVeiculo;
    private String observacao;
    private int sequenciaEvidencia;
    private boolean camera;

    public String getCaminhoFoto() { return caminhoFoto; }
    public void setCaminhoFoto(String caminhoFoto) { this.caminhoFoto = caminhoFoto; }
    public int getCodigoParteVeiculo() { return codigoParteVeiculo; }
    public void setCodigoParteVeiculo(int codigoParteVeiculo) { this.codigoParteVeiculo = codigoParteVeiculo; }
    public String getDescricaoParteVeiculo() { return descricaoParteVeiculo; }
    public void setDescricaoParteVeiculo(String descricao) { this.descricaoParteVeiculo = descricao; }
    public String getObservacao() { return observacao; }
    public void setObservacao(String observacao) { this.observacao = observacao; }
    public int getSequenciaEvidencia() { return sequenciaEvidencia; }
    public void setSequenciaEvidencia(int sequenciaEvidencia) { this.sequenciaEvidencia = sequenciaEvidencia; }
    public boolean isCamera() { return camera; }
    public void setCamera(boolean camera) { this.camera = camera; }
}
