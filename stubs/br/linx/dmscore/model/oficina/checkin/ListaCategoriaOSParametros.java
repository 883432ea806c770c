// Stand-in for the outside br.linx.dmscore library: written from its callers in this app.
package br.linx.dmscore.model.oficina.checkin;

public class ListaCategoriaOSParametros {

    private final int empresa, revenda, ordemServico, checkin;
    private final String filtro;

    public ListaCategoriaOSParametros(int empresa, int revenda, int ordemServico, int checkin, String filtro) {
        this.empresa = empresa;
        this.revenda = revenda;
        this.ordemServico = ordemServico;
        this.checkin = checkin;
        this.filtro = filtro;
    }
}
