package com.example.hondamobile.geral;

import android.app.Activity;
import android.app.Application;

import com.example.hondamobile.configuracoes.ConfiguracaoActivity;

public class HondaMobileApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        HONDAMobile.carregarFilial(this);
    }

    public Class<? extends Activity> getConfigClass() {
        return ConfiguracaoActivity.class;
    }

    /**
     * There is no login screen: user and filial are set on the settings screen.
     */
    public Class<? extends Activity> getLoginClass() {
        return ConfiguracaoActivity.class;
    }
}
