// Stand-in for the outside br.linx.dmscore library: written from its callers in this app.
package br.linx.dmscore.service;

import br.linx.dmscore.model.oficina.checkin.ListaCategoriaOSParametros;
import br.linx.dmscore.model.oficina.checkin.ListaCategoriaOSResposta;
import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CheckinService {

    @POST("checkin/categoriasOS")
    Observable<ListaCategoriaOSResposta> carregarListaCategoriaOS(@Body ListaCategoriaOSParametros parametros);
}
