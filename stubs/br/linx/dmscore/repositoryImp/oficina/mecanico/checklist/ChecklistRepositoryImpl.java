// Stand-in for the outside br.linx.dmscore library: written from its callers in this app.
package br.linx.dmscore.repositoryImp.oficina.mecanico.checklist;

import br.linx.dmscore.model.oficina.mecanico.checklist.GeraOsParametros;
import br.linx.dmscore.repository.oficina.mecanico.checklist.ChecklistRepository;
import br.linx.dmscore.service.oficina.mecanico.checklist.ChecklistService;
import io.reactivex.Observable;

public class ChecklistRepositoryImpl implements ChecklistRepository {

    private final ChecklistService service;

    public ChecklistRepositoryImpl(ChecklistService service) {
        this.service = service;
    }

    @Override
    public Observable<Integer> geraOs(GeraOsParametros parametros) {
        return service.geraOs(parametros);
    }
}
