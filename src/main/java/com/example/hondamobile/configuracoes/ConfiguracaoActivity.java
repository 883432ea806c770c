/*
 * The fields are filled from PreferenceHelper and from the filial held by HONDAMobile. salvar then
 * validates the numeric fields, writes every field in a single preferences commit, rebuilds the
 * shared filial with HONDAMobile.carregarFilial, copies the demo report when demo is checked, and
 * restarts the screen registered through setChamador. The order matters: the filial is reloaded
 * only after the commit, so it reads the values just saved.
 */
package com.example.hondamobile.configuracoes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.example.hondamobile.R;
import com.example.hondamobile.geral.HONDAMobile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import linx.lib.model.general.Filial;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;

/**
 * Settings screen: server address, filial, user code and demo flag.
 */
public class ConfiguracaoActivity extends AppCompatActivity {

    /** Screen that opened this one; restarted after saving so it uses the new settings. */
    private static String chamador;

    private EditText etBaseUrl;
    private EditText etCodigoFilial;
    private EditText etIdEmpresa;
    private EditText etIdRevenda;
    private EditText etBandeira;
    private EditText etTipoRevenda;
    private EditText etCodigoUsuario;
    private CheckBox cbViewDemo;

    /**
     * Expects a fully qualified class name. Intent.setClassName resolves it inside this app's
     * package.
     */
    public static void setChamador(String nomeClasse) {
        chamador = nomeClasse;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracao);

        etBaseUrl = findViewById(R.id.et_base_url);
        etCodigoFilial = findViewById(R.id.et_codigo_filial);
        etIdEmpresa = findViewById(R.id.et_id_empresa);
        etIdRevenda = findViewById(R.id.et_id_revenda);
        etBandeira = findViewById(R.id.et_bandeira);
        etTipoRevenda = findViewById(R.id.et_tipo_revenda);
        etCodigoUsuario = findViewById(R.id.et_codigo_usuario);
        cbViewDemo = findViewById(R.id.cb_view_demo);

        // Shows the filial already loaded in memory, which HondaMobileApp loads at start, rather
        // than reading those preferences again.
        Filial filial = HONDAMobile.getFilial();
        etBaseUrl.setText(PreferenceHelper.getBaseUrl(this));
        etCodigoFilial.setText(String.valueOf(filial.getCodigoFilial()));
        etIdEmpresa.setText(filial.getIdEmpresa());
        etIdRevenda.setText(filial.getIdRevenda());
        etBandeira.setText(filial.getBandeira());
        etTipoRevenda.setText(filial.getTipoRevenda());
        etCodigoUsuario.setText(PreferenceHelper.getCodigoUsuarioLogado(this));
        cbViewDemo.setChecked(PreferenceHelper.isViewDemo(this));

        findViewById(R.id.bt_salvar_configuracao).setOnClickListener(v -> salvar());
    }

    private void salvar() {
        // The numeric fields must hold numbers, because the screens parse them later.
        int codigoFilial;
        try {
            // Only codigoFilial is kept as an int. The other three are parsed only as a check and
            // are stored as strings. For example, " 12 " is trimmed and accepted, while "12a"
            // stops the save with the error shown on the filial field.
            codigoFilial = Integer.parseInt(texto(etCodigoFilial));
            Integer.parseInt(texto(etIdEmpresa));
            Integer.parseInt(texto(etIdRevenda));
            Integer.parseInt(texto(etCodigoUsuario));
        } catch (NumberFormatException e) {
            etCodigoFilial.setError("Filial, empresa, revenda e usuário devem ser numéricos");
            return;
        }

        // commit writes synchronously, so carregarFilial below reads the new values.
        PreferenceHelper.getPreferences(this).edit()
                .putString(PreferenceHelper.KEY_BASE_URL, texto(etBaseUrl))
                .putInt(PreferenceHelper.KEY_CODIGO_FILIAL, codigoFilial)
                .putString(PreferenceHelper.KEY_ID_EMPRESA, texto(etIdEmpresa))
                .putString(PreferenceHelper.KEY_ID_REVENDA, texto(etIdRevenda))
                .putString(PreferenceHelper.KEY_BANDEIRA, texto(etBandeira))
                .putString(PreferenceHelper.KEY_TIPO_REVENDA, texto(etTipoRevenda))
                .putString(PreferenceHelper.KEY_CODIGO_USUARIO, texto(etCodigoUsuario))
                .putBoolean(PreferenceHelper.KEY_VIEW_DEMO, cbViewDemo.isChecked())
                .commit();
        HONDAMobile.carregarFilial(this);
        // The report is copied only while demo is checked. copiarRelatorioDemo leaves an existing
        // file in place.
        if (cbViewDemo.isChecked()) {
            copiarRelatorioDemo();
        }

        if (chamador != null) {
            Intent intent = new Intent();
            intent.setClassName(this, chamador);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the caller to the top and
            // closes the screens above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Cleared so a later visit to settings without setChamador does not restart the same
            // screen again.
            chamador = null;
        }
        finish();
    }

    /** Puts the report that demo mode's print opens (InspecaoActivity.imprimir) on external storage. */
    private void copiarRelatorioDemo() {
        File pdf = new File(Environment.getExternalStorageDirectory(), "honda-mobile/pdf_relatório.pdf");
        // Only existence is checked, so any file already at that path is kept as it is.
        if (pdf.exists()) {
            return;
        }
        // FileOutputStream does not create missing folders, so the parent is created first.
        pdf.getParentFile().mkdirs();
        try (InputStream entrada = getAssets().open("pdf_relatorio.pdf");
             OutputStream saida = new FileOutputStream(pdf)) {
            // Copies 8 KB at a time. read returns -1 at the end and may fill less than the buffer,
            // so only n bytes are written on each pass.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = entrada.read(buffer)) != -1) {
                saida.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A failed copy is reported, but the settings already committed stay saved and the
            // screen still closes.
            ErrorHandler.handle(getFragmentManager(), e);
        }
    }

    /**
     * Leading and trailing spaces are dropped before values are validated and stored.
     */
    private static String texto(EditText editText) {
        return editText.getText().toString().trim();
    }
}
