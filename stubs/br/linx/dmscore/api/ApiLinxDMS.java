// Stand-in for the outside br.linx.dmscore library: written from its callers in this app.
package br.linx.dmscore.api;

import com.google.gson.GsonBuilder;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiLinxDMS {

    private final Retrofit retrofit;

    public ApiLinxDMS(String baseUrl, String path, boolean enviarNulos) {
        GsonBuilder gson = new GsonBuilder();
        if (enviarNulos) {
            gson.serializeNulls();
        }
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl + path)
                .addConverterFactory(GsonConverterFactory.create(gson.create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public <T> T createService(Class<T> servico) {
        return retrofit.create(servico);
    }
}
