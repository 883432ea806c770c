// Stand-in for the outside br.linx.dmscore library: written from its callers in this app.
package br.linx.dmscore.model.oficina.checkin;

import java.util.List;
import br.linx.dmscore.model.oficina.CategoriaOS;

public class ListaCategoriaOSResposta {

    private List<CategoriaOS> listaCategoriaOS;

    public List<CategoriaOS> getListaCategoriaOS() {
        return listaCategoriaOS;
    }
}
