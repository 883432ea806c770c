package com.example.hondamobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.example.hondamobile.checkin.EvidenciasFragment;
import com.example.hondamobile.geral.HONDAMobile;

import java.io.File;
import java.util.function.BooleanSupplier;

import linx.lib.util.PreferenceHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import servidor.ServidorDms;

/**
 * Starts the stand-in server on a free 127.0.0.1 port and points the app's base URL at it, as the
 * settings screen would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteComServidor {

    @Rule
    public TemporaryFolder temporaria = new TemporaryFolder();

    protected ServidorDms servidor;
    protected File pastaServidor;
    protected Application app;

    @Before
    public void iniciaServidor() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pastaServidor = temporaria.newFolder("servidor");
        servidor = new ServidorDms(0, pastaServidor);
        servidor.start();
        EvidenciasFragment.marcacaoList = null;
        filial("HOND", "M", false);
    }

    @After
    public void paraServidor() {
        servidor.stop();
    }

    /** Sets the preferences the settings screen writes and reloads the filial from them. */
    protected void filial(String bandeira, String tipoRevenda, boolean demo) {
        PreferenceHelper.getPreferences(app).edit()
                .putString(PreferenceHelper.KEY_BASE_URL, "http://127.0.0.1:" + servidor.getPorta())
                .putString(PreferenceHelper.KEY_BANDEIRA, bandeira)
                .putString(PreferenceHelper.KEY_TIPO_REVENDA, tipoRevenda)
                .putBoolean(PreferenceHelper.KEY_VIEW_DEMO, demo)
                .commit();
        HONDAMobile.carregarFilial(app);
    }

    /**
     * Runs the main looper, then tests the condition, until it holds (background requests post their
     * results there); fails after 10 s.
     */
    protected static void aguarda(BooleanSupplier condicao) throws InterruptedException {
        long limite = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > limite) {
                throw new AssertionError("condição não atingida em 10 s");
            }
            Thread.sleep(20);
        }
    }
}
