/*
 * Runs CheckinActivity and ManutencaoEvidenciaActivity under Robolectric against the server
 * started by TesteComServidor. It checks the sketch views, the shared marcacaoList, the check-in's
 * evidence list, and the files on both sides: honda-mobile/checkins/7 on the device and
 * arquivos/checkin_7 in the server folder. Helpers act for the user: toca touches the sketch and
 * waits for requests, popup and escolhe open a marker's menu and pick a row, fotografa answers for
 * the camera, and salva hands a screen's result back. Tests share the static marcacaoList, which
 * the base class resets before each test.
 */
package com.example.hondamobile.checkin;

import static com.example.hondamobile.checkin.EvidenciasFragment.marcacaoList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.example.hondamobile.R;
import com.example.hondamobile.TesteComServidor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import linx.lib.model.general.ModoOperacao;
import linx.lib.model.oficina.evidencia.EvidenciaMultipart;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class EvidenciasFragmentTest extends TesteComServidor {

    /**
     * The first five buttons are damage types; the last two switch between marking and deleting.
     * Tests pick them by index.
     */
    private static final int[] FERRAMENTAS_2W = {R.id.iv_manchado_2w, R.id.iv_riscado_2w, R.id.iv_amassado_2w,
            R.id.iv_quebrado_2w, R.id.iv_faltante_2w, R.id.iv_marcar_2w, R.id.iv_deletar_2w};

    /** FileProvider caches its roots statically; Robolectric gives each test a new external storage. */
    @Before
    public void esqueceRaizesDoFileProvider() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void layoutConformeBandeiraETipoDeRevenda() throws Exception {
        // The base class's default filial gives the two-wheel layout.
        var moto = abre(7);
        for (int id : FERRAMENTAS_2W) {
            assertNotNull(moto.findViewById(id));
        }
        assertNull(moto.findViewById(R.id.iv_risco));

        // A different bandeira and tipo de revenda give the other tool set, with no two-wheel
        // buttons.
        filial("HYUN", "C", false);
        var outro = abre(8);
        for (int id : new int[]{R.id.iv_risco, R.id.iv_dano, R.id.iv_corrosao, R.id.iv_descascado, R.id.iv_trinca,
                R.id.iv_marcar, R.id.iv_deletar}) {
            assertNotNull(outro.findViewById(id));
        }
        assertNull(outro.findViewById(R.id.iv_riscado_2w));
        clica(outro, R.id.iv_dano);
        View marcador = toca(outro, 30, 40);
        // In that layout the dano tool records tipo "2" and draws dano_gota.
        assertEquals("2", marcacaoList.get(0).getTipo());
        assertEquals(R.drawable.dano_gota, recurso(((ImageView) marcador).getDrawable()));
        // Without bandeira HOND the popup offers no "Nova foto (Honda)".
        assertEquals(List.of("Evidência", "Nova foto"), titulos(popup(marcador)));
    }

    @Test
    public void umTipoDeCincoDestacadoEMarcarExcluiDeletar() throws Exception {
        var a = abre(7);
        // The five type tools are clicked in turn, and only the clicked one may show its
        // _selecionado background. For example, k = 2 expects amassado_2w_selecionado on the third
        // button. substring(3) drops "iv_" from the id name, turning iv_manchado_2w into
        // manchado_2w.
        for (int k = 0; k < 5; k++) {
            clica(a, FERRAMENTAS_2W[k]);
            for (int j = 0; j < 5; j++) {
                String ferramenta = a.getResources().getResourceEntryName(FERRAMENTAS_2W[j]).substring(3);
                assertEquals(j == k ? ferramenta + "_selecionado" : ferramenta, fundo(a, FERRAMENTAS_2W[j]));
            }
        }
        // Choosing a type also selects marking mode.
        assertEquals("marcar_selecionado", fundo(a, R.id.iv_marcar_2w));
        clica(a, R.id.iv_deletar_2w);
        assertEquals("deletar_selecionado", fundo(a, R.id.iv_deletar_2w));
        assertEquals("marcar", fundo(a, R.id.iv_marcar_2w));
        // In delete mode a touch on the sketch adds no marker.
        toca(a, 50, 50);
        assertEquals(0, sketch(a).getChildCount());

        clica(a, R.id.iv_marcar_2w);
        assertEquals("marcar_selecionado", fundo(a, R.id.iv_marcar_2w));
        assertEquals("deletar", fundo(a, R.id.iv_deletar_2w));
        toca(a, 50, 50);
        // The last type clicked in the loop was faltante, which is stored as tipo "9".
        assertEquals("9", marcacaoList.get(0).getTipo());
    }

    @Test
    public void semListaDeMarcacoesFerramentasDesativadasEAviso() {
        var c = Robolectric.buildActivity(CheckinActivity.class,
                new Intent(app, CheckinActivity.class).putExtra("checkin", 7)).create();
        // The list is nulled after onCreate has filled it but before start, so the fragment finds
        // no marking list. That should disable every tool and show the "Atenção" dialog.
        marcacaoList = null;
        CheckinActivity a = c.start().resume().visible().get();
        for (int id : FERRAMENTAS_2W) {
            assertFalse(a.findViewById(id).isEnabled());
        }
        assertEquals("Atenção", aviso(a));
    }

    @Test
    public void toqueComTipoCriaMarcadorEServidorGuardaLista() throws Exception {
        var a = abre(7);
        // With no tool chosen, a touch adds nothing.
        toca(a, 10, 10);
        assertTrue("sem tipo escolhido nada é marcado", marcacaoList.isEmpty());

        clica(a, R.id.iv_amassado_2w);
        View marcador = toca(a, 120, 240);
        // The marker's top-left corner is placed exactly at the touch point (120, 240), and
        // amassado is stored as tipo "7".
        assertEquals(120f, marcador.getX(), 0);
        assertEquals(240f, marcador.getY(), 0);
        assertEquals(R.drawable.amassado_2w_evidencia, recurso(((ImageView) marcador).getDrawable()));
        assertEquals(1, marcacaoList.size());
        var m = marcacaoList.get(0);
        assertEquals(marcador.getId(), m.getId());
        assertEquals("7", m.getTipo());

        // The single touch already made the server write marcacoes.json with this marker's id,
        // tipo and coordinates.
        JSONArray salvas = new JSONArray(Files.readString(remoto("marcacoes.json").toPath()));
        assertEquals(1, salvas.length());
        var salva = salvas.getJSONObject(0);
        assertEquals(m.getId(), salva.getInt("id"));
        assertEquals("7", salva.getString("tipo"));
        assertEquals(120, salva.getDouble("x"), 0);
        assertEquals(240, salva.getDouble("y"), 0);
    }

    @Test
    public void reabrirRestauraMarcadoresENovoIdFicaAcima() throws Exception {
        var a = abre(7);
        clica(a, R.id.iv_riscado_2w);
        toca(a, 10, 20);
        clica(a, R.id.iv_faltante_2w);
        toca(a, 100, 160);

        // A second activity with the same check-in reloads the markings. The two markers return in
        // creation order with ids 0 and 1 and _selecionado drawables.
        var b = abre(7);
        ViewGroup s = sketch(b);
        assertEquals(2, s.getChildCount());
        ImageView risco = (ImageView) s.getChildAt(0);
        ImageView faltante = (ImageView) s.getChildAt(1);
        assertEquals(0, risco.getId());
        assertEquals(R.drawable.riscado_2w_selecionado, recurso(risco.getDrawable()));
        assertEquals(1, faltante.getId());
        assertEquals(R.drawable.faltante_2w_selecionado, recurso(faltante.getDrawable()));

        clica(b, R.id.iv_quebrado_2w);
        View novo = toca(b, 200, 300);
        // New ids continue above the highest restored id, so the third marker gets 2.
        assertEquals(2, novo.getId());
        clica(b, R.id.iv_deletar_2w);
        risco.performClick();
        // A delete needs confirmation. The positive button hides the marker view instead of
        // removing it.
        confirma(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, risco.getVisibility());
        assertEquals(View.VISIBLE, novo.getVisibility());
        // The riscado marking is gone and the rest keep their order: faltante "9", then quebrado
        // "8".
        assertEquals(List.of("9", "8"), marcacaoList.stream().map(x -> x.getTipo()).toList());
    }

    @Test
    public void excluirMarcadorComFotoApagaNoServidorENoAparelho() throws Exception {
        var a = abre(7);
        clica(a, R.id.iv_riscado_2w);
        View marcador = toca(a, 40, 40);
        novaFoto(a, marcador, "Risco");
        var foto = a.getEvidencias().get(0);
        // The check-in's first photo gets sequence 1, which also prefixes the server's copy of the
        // file.
        assertEquals(1, foto.getSequenciaEvidencia());
        File local = local(foto.getCaminhoFoto());
        File noServidor = remoto("1_" + foto.getCaminhoFoto());
        assertTrue(local.exists() && noServidor.exists());
        // The check-in is saved before the delete, and semPedidos waits until that request ends.
        shadowOf(a).clickMenuItem(R.id.salvar_actbar);
        semPedidos();

        clica(a, R.id.iv_deletar_2w);
        marcador.performClick();
        confirma(DialogInterface.BUTTON_POSITIVE);
        // The photo delete completes in the background, so the test waits until the evidence list
        // is empty.
        aguarda(() -> a.getEvidencias().isEmpty());
        assertEquals(View.GONE, marcador.getVisibility());
        assertTrue(marcacaoList.isEmpty());
        assertFalse(noServidor.exists());
        assertFalse(local.exists());
    }

    @Test
    public void tocarMarcadorListaNovasFotosEAsDoMarcadorEAbreManutencao() throws Exception {
        var a = abre(7);
        clica(a, R.id.iv_riscado_2w);
        View comFoto = toca(a, 30, 30);
        View semFoto = toca(a, 150, 150);
        // A marker with no photos lists the title and both new-photo rows.
        assertEquals(List.of("Evidência", "Nova foto (Honda)", "Nova foto"), titulos(popup(semFoto)));
        // Row 1, the first new-photo row, opens the screen in INCLUIR mode with sequence -1,
        // check-in 7 and this marker's id.
        Intent honda = escolhe(a, semFoto, 1);
        assertEquals(ManutencaoEvidenciaActivity.class.getName(), honda.getComponent().getClassName());
        EvidenciaMultipart nova = honda.getParcelableExtra("evidencia_multipart");
        assertEquals(ModoOperacao.INCLUIR, nova.getMode());
        assertEquals(-1, nova.getSequenciaEvidencia());
        assertEquals(7, honda.getIntExtra("checkin", 0));
        assertEquals(semFoto.getId(), honda.getIntExtra("id", -1));

        novaFoto(a, comFoto, "Lanterna");
        // Once a photo exists, its observation appears as a row after the new-photo rows. Picking
        // row 3 opens it in ALTERAR mode with its sequence, file name and observation.
        assertEquals(List.of("Evidência", "Nova foto (Honda)", "Nova foto", "Lanterna"), titulos(popup(comFoto)));
        Intent editar = escolhe(a, comFoto, 3);
        EvidenciaMultipart existente = editar.getParcelableExtra("evidencia_multipart");
        assertEquals(ModoOperacao.ALTERAR, existente.getMode());
        assertEquals(1, existente.getSequenciaEvidencia());
        assertEquals(a.getEvidencias().get(0).getCaminhoFoto(), existente.getImageName());
        assertEquals("Lanterna", existente.getObservacao());
        assertEquals(comFoto.getId(), editar.getIntExtra("id", -1));
    }

    @Test
    public void fotoNovaEnviadaLigadaAMarcacaoEIncluidaNasEvidencias() throws Exception {
        var a = abre(7);
        clica(a, R.id.iv_manchado_2w);
        View marcador = toca(a, 60, 80);
        Intent pedido = escolhe(a, marcador, 2);
        ManutencaoEvidenciaActivity m = manutencao(pedido);
        // A new evidence has no delete button. Saving it without a photo shows "Atenção" and
        // leaves the screen open.
        assertEquals(View.GONE, m.findViewById(R.id.bt_excluir_evidencia).getVisibility());
        clica(m, R.id.bt_salvar_evidencia);
        assertEquals("Atenção", aviso(m));
        assertFalse(m.isFinishing());

        fotografa(m);
        ((TextView) m.findViewById(R.id.et_observacao_evidencia)).setText("Tanque manchado");
        EvidenciaMultipart enviada = salva(a, pedido, m, R.id.bt_salvar_evidencia).getParcelableExtra("evidencia_multipart");
        assertEquals(ModoOperacao.INCLUIR, enviada.getMode());
        assertEquals(1, enviada.getSequenciaEvidencia());
        String nome = enviada.getImageName();
        // The server's copy, named with the "1_" prefix, must match the device file byte for byte.
        assertArrayEquals(Files.readAllBytes(local(nome).toPath()),
                Files.readAllBytes(remoto("1_" + nome).toPath()));

        // The marking links the photo by sequence 1 and file name. The check-in's list holds the
        // same photo with its observation.
        var ligada = marcacaoList.get(0).getSequenciaEvidencia().get(0);
        assertEquals(1, ligada.getSequenciaEvidenciaCaminho());
        assertEquals(nome, ligada.getCaminhoFoto());
        var e = a.getEvidencias().get(0);
        assertEquals(1, a.getEvidencias().size());
        assertEquals(1, e.getSequenciaEvidencia());
        assertEquals(nome, e.getCaminhoFoto());
        assertEquals("Tanque manchado", e.getObservacao());
    }

    @Test
    public void excluirFotoExistenteEDepoisEditarOutraAbreAFotoCerta() throws Exception {
        var a = abre(7);
        clica(a, R.id.iv_riscado_2w);
        View marcador = toca(a, 40, 40);
        novaFoto(a, marcador, "Primeira");
        novaFoto(a, marcador, "Segunda");
        String primeira = a.getEvidencias().get(0).getCaminhoFoto();
        String segunda = a.getEvidencias().get(1).getCaminhoFoto();

        Intent pedido = escolhe(a, marcador, 3);
        ManutencaoEvidenciaActivity m = manutencao(pedido);
        // Row 3 is the first photo, opened in ALTERAR mode, so delete is offered.
        assertEquals(View.VISIBLE, m.findViewById(R.id.bt_excluir_evidencia).getVisibility());
        EvidenciaMultipart excluida = salva(a, pedido, m, R.id.bt_excluir_evidencia).getParcelableExtra("evidencia_multipart");
        assertEquals(ModoOperacao.EXCLUIR, excluida.getMode());
        // Only the first photo is removed on both sides; the second stays under prefix "2_".
        assertFalse(remoto("1_" + primeira).exists());
        assertTrue(remoto("2_" + segunda).exists());
        assertFalse(local(primeira).exists());
        assertEquals(1, a.getEvidencias().size());
        assertEquals(segunda, a.getEvidencias().get(0).getCaminhoFoto());
        assertEquals(1, marcacaoList.get(0).getSequenciaEvidencia().size());

        // After the delete, row 3 holds the second photo, so it must open with sequence 2 and its
        // own file name.
        EvidenciaMultipart editar = escolhe(a, marcador, 3).getParcelableExtra("evidencia_multipart");
        assertEquals(ModoOperacao.ALTERAR, editar.getMode());
        assertEquals(segunda, editar.getImageName());
        assertEquals(2, editar.getSequenciaEvidencia());
    }

    @Test
    public void salvarGravaSketchPngEnviaMarcacoesEImagem() throws Exception {
        var a = abre(7);
        clica(a, R.id.iv_quebrado_2w);
        toca(a, 40, 60);
        File marcacoes = remoto("marcacoes.json");
        // The file is deleted here, so finding it again shows that saving re-sent the markings.
        assertTrue(marcacoes.delete());

        shadowOf(a).clickMenuItem(R.id.salvar_actbar);
        semPedidos();
        // Saving writes the sketch as a PNG in the check-in folder and uploads it. The server copy
        // ends in _sketchHonda.png, must also be a PNG, and no dialog may appear.
        assertTrue(png(local("sketchHonda.png")));
        assertEquals("8", new JSONArray(Files.readString(marcacoes.toPath())).getJSONObject(0).getString("tipo"));
        File[] enviados = marcacoes.getParentFile().listFiles((d, n) -> n.endsWith("_sketchHonda.png"));
        assertEquals(1, enviados.length);
        assertTrue(png(enviados[0]));
        assertNull(aviso(a));
    }

    @Test
    public void servidorForaDoArMantemMarcadorSemErro() throws Exception {
        var a = abre(7);
        // With the server stopped, a touch still adds the marker locally and no error dialog
        // appears.
        servidor.stop();
        clica(a, R.id.iv_riscado_2w);
        View marcador = toca(a, 70, 90);
        assertEquals(View.VISIBLE, marcador.getVisibility());
        assertEquals(1, marcacaoList.size());
        assertNull(aviso(a));
    }

    private CheckinActivity abre(int checkin) {
        // setup runs create, start, resume and visible. The check-in code travels in the "checkin"
        // extra.
        return Robolectric.buildActivity(CheckinActivity.class,
                new Intent(app, CheckinActivity.class).putExtra("checkin", checkin)).setup().get();
    }

    private static ViewGroup sketch(Activity a) {
        View moto = a.findViewById(R.id.ll_sketch_moto);
        // The two-wheel layout uses ll_sketch_moto; the others use ll_sketch.
        return (ViewGroup) (moto != null ? moto : a.findViewById(R.id.ll_sketch));
    }

    /** Touches the sketch, waits for its request and returns the last marker. */
    private static View toca(Activity a, float x, float y) throws Exception {
        ViewGroup s = sketch(a);
        // Sends a single ACTION_DOWN at time 0, with no ACTION_UP.
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        semPedidos();
        return s.getChildAt(s.getChildCount() - 1);
    }

    private static void semPedidos() throws Exception {
        // Waits until no thread whose name starts with "PostTask" is alive and the main looper has
        // no pending work.
        aguarda(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("PostTask"))
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static void clica(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private File remoto(String nome) {
        // Server-side folder for check-in 7, the only check-in code whose files these tests read.
        return new File(pastaServidor, "arquivos/checkin_7/" + nome);
    }

    private static int recurso(Drawable d) {
        // Returns the resource the drawable was created from, so it can be compared with
        // R.drawable ids.
        return shadowOf(d).getCreatedFromResId();
    }

    private static String fundo(Activity a, int id) {
        // Returns the entry name of a view's background, such as "marcar_selecionado".
        return a.getResources().getResourceEntryName(recurso(a.findViewById(id).getBackground()));
    }

    private static String aviso(Activity a) {
        var ok = a.getFragmentManager().findFragmentByTag("ok");
        // Returns the "titulo" argument of the dialog fragment tagged "ok", or null when none is
        // shown.
        return ok == null ? null : ok.getArguments().getString("titulo");
    }

    private static void confirma(int botao) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File local(String nome) {
        return new File(Environment.getExternalStorageDirectory(), "honda-mobile/checkins/7/" + nome);
    }

    private static boolean png(File f) throws Exception {
        // A PNG file begins with byte 0x89 followed by "PNG", so the first four bytes identify
        // one.
        return Arrays.equals(Arrays.copyOf(Files.readAllBytes(f.toPath()), 4), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
    }

    private ViewGroup popup(View marcador) {
        marcador.performClick();
        // The click must show a popup. Its content view is the LinearLayout built by
        // EvidenciasPopup, with the title at child 0.
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        return (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private static List<String> titulos(ViewGroup g) {
        // Reads every row's text in order, title included.
        return IntStream.range(0, g.getChildCount()).mapToObj(k -> ((TextView) g.getChildAt(k)).getText().toString()).toList();
    }

    /** Picks popup row {@code linha} (0 is the title) and returns the intent it started. */
    private Intent escolhe(Activity a, View marcador, int linha) {
        popup(marcador).getChildAt(linha).performClick();
        // Returns the next activity the check-in started for a result; Robolectric records it but
        // does not launch it.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private static ManutencaoEvidenciaActivity manutencao(Intent pedido) {
        // setup runs the screen past onCreate, so its fields are filled from the intent.
        return Robolectric.buildActivity(ManutencaoEvidenciaActivity.class, pedido).setup().get();
    }

    /** Plays the camera: writes a JPEG to the file behind EXTRA_OUTPUT and returns RESULT_OK. */
    private static void fotografa(ManutencaoEvidenciaActivity m) throws Exception {
        clica(m, R.id.bt_foto);
        // Reads the camera request the screen recorded; no camera app runs.
        Intent camera = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri saida = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", saida.getScheme());
        // Maps the content Uri back to a file by dropping its leading "/honda" segment. For
        // example, "/honda/checkins/7/a.jpg" becomes honda-mobile/checkins/7/a.jpg under external
        // storage.
        File foto = new File(Environment.getExternalStorageDirectory(), "honda-mobile" + saida.getPath().substring("/honda".length()));
        try (FileOutputStream out = new FileOutputStream(foto)) {
            // A blank 16x12 bitmap saved as JPEG at quality 90 gives a real image for both the
            // preview and the upload.
            Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK as the camera would, which makes the screen record the file name and
        // Uri.
        shadowOf(m).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    /** Clicks the button, waits for the screen to finish and hands its result to the check-in. */
    private static Intent salva(CheckinActivity a, Intent pedido, ManutencaoEvidenciaActivity m, int botao) throws Exception {
        clica(m, botao);
        // The screen finishes only after an ok server reply, so waiting for isFinishing also waits
        // for the upload.
        aguarda(m::isFinishing);
        Intent resultado = shadowOf(m).getResultIntent();
        // Returns the code and intent to the check-in under the original request, as the system
        // would.
        shadowOf(a).receiveResult(pedido, shadowOf(m).getResultCode(), resultado);
        return resultado;
    }

    private void novaFoto(CheckinActivity a, View marcador, String observacao) throws Exception {
        // Row 2 is the second new-photo row.
        Intent pedido = escolhe(a, marcador, 2);
        ManutencaoEvidenciaActivity m = manutencao(pedido);
        fotografa(m);
        ((TextView) m.findViewById(R.id.et_observacao_evidencia)).setText(observacao);
        salva(a, pedido, m, R.id.bt_salvar_evidencia);
    }
}
