// Stand-in for the outside br.linx.dmscore library: written from its callers in this app.
package br.linx.dmscore.repositoryImp;

import br.linx.dmscore.model.oficina.checkin.ListaCategoriaOSParametros;
import br.linx.dmscore.model.oficina.checkin.ListaCategoriaOSResposta;
import br.linx.dmscore.repository.CheckinRepository;
import br.linx.dmscore.service.CheckinService;
import io.reactivex.Observable;

public class CheckinRepositoryImpl implements CheckinRepository {

    private final CheckinService service;

    public CheckinRepositoryImpl(CheckinService service) {
        this.service = service;
    }

    @Override
    public Observable<ListaCategoriaOSResposta> carregarListaCategoriaOS(ListaCategoriaOSParametros parametros) {
        return service.carregarListaCategoriaOS(parametros);
    }
}
