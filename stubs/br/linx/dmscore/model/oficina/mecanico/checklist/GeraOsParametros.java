// Stand-in for the outside br.linx.dmscore library: written from its callers in this app.
package br.linx.dmscore.model.oficina.mecanico.checklist;

public class GeraOsParametros {

    private final int empresa, revenda, nroCheckin, categoria;

    public GeraOsParametros(int empresa, int revenda, int nroCheckin, int categoria) {
        this.empresa = empresa;
        this.revenda = revenda;
        this.nroCheckin = nroCheckin;
        this.categoria = categoria;
    }
}
