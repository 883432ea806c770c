// Stand-in for the outside br.linx.dmscore library: written from its callers in this app.
package br.linx.dmscore.repository;

import br.linx.dmscore.model.oficina.checkin.ListaCategoriaOSParametros;
import br.linx.dmscore.model.oficina.checkin.ListaCategoriaOSResposta;
import io.reactivex.Observable;

public interface CheckinRepository {

    Observable<ListaCategoriaOSResposta> carregarListaCategoriaOS(ListaCategoriaOSParametros parametros);
}
