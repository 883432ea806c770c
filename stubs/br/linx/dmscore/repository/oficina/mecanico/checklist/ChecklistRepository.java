// Stand-in for the outside br.linx.dmscore library: written from its callers in this app.
package br.linx.dmscore.repository.oficina.mecanico.checklist;

import br.linx.dmscore.model.oficina.mecanico.checklist.GeraOsParametros;
import io.reactivex.Observable;

public interface ChecklistRepository {

    Observable<Integer> geraOs(GeraOsParametros parametros);
}
