// Stand-in for the outside br.linx.dmscore library: written from its callers in this app.
package br.linx.dmscore.service.oficina.mecanico.checklist;

import br.linx.dmscore.model.oficina.mecanico.checklist.GeraOsParametros;
import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ChecklistService {

    @POST("checklist/geraOs")
    Observable<Integer> geraOs(@Body GeraOsParametros parametros);
}
