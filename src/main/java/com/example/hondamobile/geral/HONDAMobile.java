/*
 * carregarFilial builds a new Filial from the preferences and puts it in the static field that
 * getFilial returns. Code that writes those preferences must call carregarFilial again for the
 * change to show.
 */
package com.example.hondamobile.geral;

import android.content.Context;
import android.content.SharedPreferences;

import linx.lib.model.general.Filial;
import linx.lib.util.PreferenceHelper;

/**
 * Holds the filial the app works with, read from the preferences written by the settings screen.
 */
public class HONDAMobile {

    public static Filial FilialOnline;

    public static Filial getFilial() {
        return FilialOnline;
    }

    public static void carregarFilial(Context context) {
        SharedPreferences preferences = PreferenceHelper.getPreferences(context);
        Filial filial = new Filial();
        // These defaults apply to any key never saved. On a fresh install that gives filial 1,
        // empresa "1", revenda "1", bandeira "HOND" and tipo "M".
        filial.setCodigoFilial(preferences.getInt(PreferenceHelper.KEY_CODIGO_FILIAL, 1));
        filial.setIdEmpresa(preferences.getString(PreferenceHelper.KEY_ID_EMPRESA, "1"));
        filial.setIdRevenda(preferences.getString(PreferenceHelper.KEY_ID_REVENDA, "1"));
        filial.setBandeira(preferences.getString(PreferenceHelper.KEY_BANDEIRA, "HOND"));
        filial.setTipoRevenda(preferences.getString(PreferenceHelper.KEY_TIPO_REVENDA, "M"));
        // The field is assigned only after every value is set on the new object.
        FilialOnline = filial;
    }
}
