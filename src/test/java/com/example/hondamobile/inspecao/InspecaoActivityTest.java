/*
 * Robolectric tests drive InspecaoActivity against a local ServidorDms that records every path it
 * is asked for, with the checklist step appended when the request body carries "passo". Each test
 * picks a branch with filial and opens the screen with abre, which waits until network threads end
 * and the main looper is idle. The tests then click menu items and dialog views and check the
 * lists, the dialogs, the files on external storage and on the server, and the order of requests.
 * limpa clears InspecaoActivity's static lists and adapters before each test and before each
 * reopening, so a new screen cannot reuse what the last one left there. The Impressora shadow
 * catches printing and keeps the PrintDocumentAdapter, so imprime can play the printer and compare
 * bytes.
 */
package com.example.hondamobile.inspecao;

import static com.example.hondamobile.inspecao.InspecaoActivity.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.print.*;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import com.example.hondamobile.R;
import com.example.hondamobile.TesteComServidor;
import com.example.hondamobile.configuracoes.ConfiguracaoActivity;
import com.example.hondamobile.geral.HONDAMobile;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import fi.iki.elonen.NanoHTTPD.*;
import java.io.*;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.*;
import java.util.stream.Collectors;
import linx.lib.model.general.Filial;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.io.ImageUtilities;
import linx.lib.util.net.Service.Operation;
import org.json.*;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;
import servidor.ServidorDms;

/**
 * Impressora replaces PrintManager.print for every test here, and native graphics give bitmaps
 * real pixels, so the signature checks can see white at y=20 and ink at y=60.
 */
@Config(shadows = InspecaoActivityTest.Impressora.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InspecaoActivityTest extends TesteComServidor {

	/**
	 * The order matches steps 1 to 4 of the model: index p is compared with
	 * modelo.getJSONObject(p).
	 */
	private static final int[] LISTAS = {R.id.lv_inspecao_interna, R.id.lv_sob_capo, R.id.lv_verifica_niveis, R.id.lv_sob_veiculo};

	/** The device's print service: takes the adapter; the test plays the printer. */
	@Implements(PrintManager.class)
	public static class Impressora {
		/**
		 * This is static because Robolectric, not the test, creates the shadow instance. It stays
		 * null until print is called, and prepara resets it, so "adapter != null" means this test
		 * printed.
		 */
		static PrintDocumentAdapter adapter;

		@Implementation
		protected PrintJob print(String nome, PrintDocumentAdapter a, PrintAttributes atributos) {
			adapter = a;
			return null;
		}
	}

	/** Paths the server was asked for, in order; "/checklist/..." with the step. */
	private final List<String> pedidos = Collections.synchronizedList(new ArrayList<>());
	/**
	 * This is the external storage root, under which the activity writes its honda-mobile files.
	 */
	private File sd;

	@Before
	public void prepara() throws Exception {
		// The inherited server is stopped and replaced by a subclass over the same folder that
		// logs each request and then lets super.serve answer it.
		servidor.stop();
		servidor = new ServidorDms(0, pastaServidor) {
			@Override
			public Response serve(IHTTPSession s) {
				String uri = s.getUri();
				if (uri.startsWith("/checklist/")) try {
					// The body is read in full by content-length, because the step number is
					// inside it. A request with no such header makes parseInt fail.
					byte[] b = new byte[Integer.parseInt(s.getHeaders().get("content-length"))];
					new DataInputStream(s.getInputStream()).readFully(b);
					// Only a single digit is taken, from the first match. For example, the body
					// {"passo":2,...} sent to /checklist/manter is logged as "/checklist/manter
					// 2".
					Matcher m = Pattern.compile("\"passo\":(\\d)").matcher(new String(b, UTF_8));
					uri += m.find() ? " " + m.group(1) : "";
					// The original stream is now used up. The proxy answers each getInputStream
					// call with a new stream over the saved bytes and forwards every other method
					// to the real session, so super.serve can read the body again.
					IHTTPSession o = s;
					s = (IHTTPSession) Proxy.newProxyInstance(IHTTPSession.class.getClassLoader(), new Class<?>[]{IHTTPSession.class},
							(p, met, args) -> met.getName().equals("getInputStream") ? new ByteArrayInputStream(b) : met.invoke(o, args));
				} catch (IOException e) {
					// serve cannot throw checked exceptions, so the read error is wrapped.
					throw new UncheckedIOException(e);
				}
				// The list is synchronized because serve runs on server threads while the test
				// reads it on the main thread.
				pedidos.add(uri);
				return super.serve(s);
			}
		};
		servidor.start();
		// This is the default branch. Tests that need all four steps or demo data call filial
		// again before abre.
		filial("HOND", "M", false);
		limpa();
		Impressora.adapter = null;
		sd = Environment.getExternalStorageDirectory();
	}

	/**
	 * The static fields outlive each activity instance inside the JVM. Clearing them makes the
	 * next abre load again from the server, which is how the reopening tests prove that data was
	 * saved.
	 */
	private static void limpa() {
		inspecaoInternaAdapter = sobCapoAdapter = verificaNiveisAdapter = sobVeiculoAdapter = null;
		lvInspecaoInterna = lvSobCapo = lvVerificaNiveis = lvSobVeiculo = null;
		inspecaoInternaList = sobCapoList = verificaNiveisList = sobVeiculoList = null;
		nroCheckin = ordemServico = 0;
	}

	private InspecaoActivity abre(String checkin) throws Exception {
		// The intent always passes OS "0". setup runs the activity through create, start and
		// resume, and loading then continues in the background until aguardaRede returns.
		InspecaoActivity a = Robolectric.buildActivity(InspecaoActivity.class, new Intent(app, InspecaoActivity.class)
				.putExtra("os", "0").putExtra("nroCheckin", checkin)).setup().get();
		aguardaRede(a);
		return a;
	}

	/** Until no request runs, then the main looper is idle and no progress dialog shows. */
	private static void aguardaRede(Activity a) throws InterruptedException {
		// All three conditions are needed, because a finished task can still post its result to
		// the looper, and the progress fragment goes only when that result is handled.
		aguarda(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().matches("PostTask.*|ImageLoader"))
				&& shadowOf(Looper.getMainLooper()).isIdle() && a.getFragmentManager().findFragmentByTag("progresso") == null);
	}

	private static Dialog dialogoSalvar(Activity a) {
		shadowOf(a).clickMenuItem(R.id.salvar_actbar);
		// Clicking the save item opens the save dialog, which is then the latest dialog.
		return ShadowDialog.getLatestDialog();
	}

	/** Types the observation in the save dialog and confirms; returns the dialog showing then. */
	private static Dialog confirma(Activity a, String observacao) {
		Dialog d = dialogoSalvar(a);
		((EditText) d.findViewById(R.id.et_observacoes)).setText(observacao);
		d.findViewById(R.id.bt_confirmar).performClick();
		// The latest dialog is the category popup if confirming opened one. Otherwise it is still
		// the save dialog.
		return ShadowDialog.getLatestDialog();
	}

	private static String observacao(Activity a) {
		// The save dialog opens with the stored observation already filled in, which is how the
		// tests read it back.
		return ((EditText) dialogoSalvar(a).findViewById(R.id.et_observacoes)).getText().toString();
	}

	private static AlertDialog sucesso() throws InterruptedException {
		// The test polls because the success AlertDialog appears only after the network reply.
		aguarda(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** "titulo: mensagem" of the ok dialogs shown. */
	private static List<String> avisos(Activity a) {
		// This yields strings such as "Erro!: Check-in inválido: 0", in the order the fragment
		// manager lists them.
		return a.getFragmentManager().getFragments().stream().filter(f -> "ok".equals(f.getTag()))
				.map(f -> f.getArguments().getString("titulo") + ": " + f.getArguments().getString("mensagem")).collect(Collectors.toList());
	}

	private List<String> pedidos(String prefixo) {
		return pedidos.stream().filter(p -> p.startsWith(prefixo)).collect(Collectors.toList());
	}

	private static View linha(Activity a, int lista, int i) {
		ListView lv = a.findViewById(lista);
		// The row is built with a null convertView, so rows that are not laid out on screen also
		// work. Clicks on its radio buttons reach the adapter's listeners, which the save tests
		// rely on.
		return ((InspecaoAdapter) lv.getAdapter()).getView(i, null, lv);
	}

	private static List<String> linhas(Activity a, int lista) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < ((ListView) a.findViewById(lista)).getCount(); i++)
			l.add(((TextView) linha(a, lista, i).findViewById(R.id.tv_descricao_item)).getText().toString());
		return l;
	}

	private static List<String> textos(JSONArray a, String campo) throws JSONException {
		List<String> l = new ArrayList<>();
		// A null campo reads a plain array of strings. Otherwise it takes that field from each
		// object.
		for (int i = 0; i < a.length(); i++) l.add(campo == null ? a.getString(i) : a.getJSONObject(i).getString(campo));
		return l;
	}

	private static JSONArray recurso(String nome) throws Exception {
		// These are the JSON files the tests compare the screen against, read from ServidorDms's
		// class path.
		return new JSONArray(new String(ServidorDms.class.getResourceAsStream(nome).readAllBytes(), UTF_8));
	}

	private static byte[] arquivo(File base, String caminho) throws IOException {
		return Files.readAllBytes(new File(base, caminho).toPath());
	}

	/** Plays the printer: start, layout, write into a file; returns the bytes written. */
	private byte[] imprime() throws Exception {
		File f = temporaria.newFile();
		ParcelFileDescriptor destino = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_WRITE);
		Impressora.adapter.onStart();
		// There are no old attributes and the callbacks are empty, because the test only needs the
		// adapter to lay out and then write.
		Impressora.adapter.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(),
				new PrintDocumentAdapter.LayoutResultCallback() {}, null);
		Impressora.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, destino, new CancellationSignal(),
				new PrintDocumentAdapter.WriteResultCallback() {});
		// The descriptor is closed before reading, so the file holds everything onWrite wrote.
		destino.close();
		return Files.readAllBytes(f.toPath());
	}

	@Test
	public void carregaOsQuatroPassosDoModeloEmOrdem() throws Exception {
		// With branch HYUN/C, all four steps load, each with its own obter request in order, and
		// the block for steps three and four is shown.
		filial("HYUN", "C", false);
		InspecaoActivity a = abre("12");
		JSONArray modelo = recurso("checklist.json");
		for (int p = 0; p < 4; p++)
			assertEquals(textos(modelo.getJSONObject(p).getJSONArray("itens"), null), linhas(a, LISTAS[p]));
		assertEquals(List.of("/checklist/obter 1", "/checklist/obter 2", "/checklist/obter 3", "/checklist/obter 4"), pedidos("/checklist/"));
		assertTrue(pedidos.contains("/evidencias/listar"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_passos_tres_quatro).getVisibility());
	}

	@Test
	public void duasRodas_soPassoUm_popupComCategorias_naoGerarOs_observacaoVolta() throws Exception {
		// The default HOND/M branch loads only step one and hides the blocks for steps two to
		// four.
		InspecaoActivity a = abre("12");
		JSONObject passoUm = recurso("checklist.json").getJSONObject(0);
		assertEquals(List.of("/checklist/obter 1"), pedidos("/checklist/"));
		assertEquals(textos(passoUm.getJSONArray("itens"), null), linhas(a, R.id.lv_inspecao_interna));
		assertEquals(passoUm.getString("descricao"), ((TextView) a.findViewById(R.id.tv_passo_um)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.ll_passo_dois).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ll_passos_tres_quatro).getVisibility());

		Dialog p = confirma(a, "Retrovisor solto");
		// Confirming only opens the popup. Nothing is saved until the popup's send view is
		// clicked.
		assertEquals(List.of(), pedidos("/checklist/manter"));
		Spinner categorias = p.findViewById(R.id.spinner_os);
		List<Object> nomes = new ArrayList<>();
		for (int i = 0; i < categorias.getCount(); i++) nomes.add(categorias.getItemAtPosition(i));
		assertEquals(textos(recurso("categorias.json"), "desCategoria"), nomes);
		assertTrue(((RadioButton) p.findViewById(R.id.rb_gerar_os)).isChecked());
		assertEquals(View.GONE, p.findViewById(R.id.textview_listaos_warning).getVisibility());
		salvaSemGerarOs(a, p);
		assertTrue(a.isFinishing());
		assertEquals(List.of("/checklist/manter 1"), pedidos("/checklist/manter"));
		// Choosing not to generate an OS saves step one and never calls geraOs.
		assertFalse(pedidos.contains("/LinxDms/checklist/geraOs"));

		limpa();
		// After limpa, the observation can only come back from the server.
		assertEquals("Retrovisor solto", observacao(abre("12")));
	}

	private static void salvaSemGerarOs(Activity a, Dialog popup) throws InterruptedException {
		popup.findViewById(R.id.rb_nao_gerar_os).performClick();
		popup.findViewById(R.id.view_send_checklist).performClick();
		aguardaRede(a);
	}

	@Test
	public void demo_listasDoInspecaoDemo() throws Exception {
		// With the demo flag, the lists come from InspecaoDemo's JSON rather than the server, read
		// from passo.itensChecklist[].descricao.
		filial("HYUN", "C", true);
		InspecaoActivity a = abre("12");
		String[] demo = {InspecaoDemo.inspecaoChecklistUm(), InspecaoDemo.inspecaoChecklistDois(),
				InspecaoDemo.inspecaoChecklistTres(), InspecaoDemo.inspecaoChecklistQuatro()};
		for (int p = 0; p < 4; p++)
			assertEquals(textos(new JSONObject(demo[p]).getJSONObject("passo").getJSONArray("itensChecklist"), "descricao"), linhas(a, LISTAS[p]));
	}

	@Test
	public void respondeESalvaOsQuatroPassosEmOrdem_reabertaMostraRespostasEObservacao() throws Exception {
		filial("HYUN", "C", false);
		InspecaoActivity a = abre("12");
		for (int lista : LISTAS) {
			linha(a, lista, 0).findViewById(R.id.rb_conforme).performClick();
			// In each list, row 0 is answered conforme, row 1 não conforme, and row 2 is left
			// open. After reopening, row 2's group must report -1, meaning nothing is checked.
			linha(a, lista, 1).findViewById(R.id.rb_nao_conforme).performClick();
		}
		// In this branch, confirming saves all four steps in order and closes the screen without a
		// category choice.
		confirma(a, "Pneu careca");
		aguardaRede(a);
		assertTrue(a.isFinishing());
		assertEquals(List.of("/checklist/manter 1", "/checklist/manter 2", "/checklist/manter 3", "/checklist/manter 4"), pedidos("/checklist/manter"));

		limpa();
		InspecaoActivity b = abre("12");
		for (int lista : LISTAS) {
			List<Integer> marcados = new ArrayList<>();
			for (int i = 0; i < 3; i++) marcados.add(((RadioGroup) linha(b, lista, i).findViewById(R.id.rg_resposta)).getCheckedRadioButtonId());
			assertEquals(List.of(R.id.rb_conforme, R.id.rb_nao_conforme, -1), marcados);
		}
		assertEquals("Pneu careca", observacao(b));
	}

	@Test
	public void passoRecusadoMostraMensagensESegue_erroHttpDoGeraOsMostraMensagem() throws Exception {
		// Check-in "0" makes the server refuse the step. Both messages are shown and the screen
		// stays open.
		InspecaoActivity a = abre("0");
		confirma(a, "").findViewById(R.id.view_send_checklist).performClick();
		aguardaRede(a);
		assertEquals(List.of("Erro!: [Informe o check-in ou a OS]", "Erro!: Check-in inválido: 0"), avisos(a));
		assertFalse(a.isFinishing());
	}

	@Test
	public void assinatura_limpaGravaEnviaEVoltaNaProximaVez() throws Exception {
		filial("HYUN", "C", false);
		InspecaoActivity a = abre("12");
		ImageButton botao = dialogoSalvar(a).findViewById(R.id.bt_assinatura_tecnico);
		botao.performClick();
		AlertDialog assinatura = (AlertDialog) ShadowDialog.getLatestDialog();
		// Posted tasks are run before the drawing view is looked up inside signImageParent.
		shadowOf(Looper.getMainLooper()).idle();
		View desenho = ((ViewGroup) assinatura.findViewById(R.id.signImageParent)).getChildAt(0);
		traca(desenho, 20);
		assinatura.findViewById(R.id.btLimpar).performClick();
		// The stroke at y=20 is cleared, so only the stroke at y=60 may remain in the saved image.
		traca(desenho, 60);
		assinatura.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The folder is "0" because the intent always passes OS "0".
		File png = new File(sd, "honda-mobile/inspecao/0/assinaturaTecnicoInspecao.png");
		Bitmap imagem = BitmapFactory.decodeFile(png.getPath());
		assertEquals(Color.WHITE, imagem.getPixel(100, 20));
		assertNotEquals(Color.WHITE, imagem.getPixel(100, 60));
		// The button shows the same image shrunk to 125 by 222.
		assertTrue(((BitmapDrawable) botao.getDrawable()).getBitmap().sameAs(ImageUtilities.shrinkImage(new FileInputStream(png), 125, 222)));
		aguardaRede(a);
		// The server stores the upload under the check-in number, with "1_" before the file name.
		byte[] enviado = arquivo(pastaServidor, "arquivos/assinatura_checkin_12/1_assinaturaTecnicoInspecao.png");
		assertArrayEquals(Files.readAllBytes(png.toPath()), enviado);

		ImageButton outro = dialogoSalvar(abre("12")).findViewById(R.id.bt_assinatura_tecnico);
		Bitmap esperado = ImageUtilities.shrinkImage(new ByteArrayInputStream(enviado), 125, 222);
		// On a new screen, the button loads the signature from the server in the background, so
		// the test polls until it shows those bytes.
		aguarda(() -> outro.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) outro.getDrawable()).getBitmap().sameAs(esperado));
	}

	private static void traca(View v, float y) {
		// Each stroke goes down at x=10, then moves and lifts at x=200 on the same y, so it
		// crosses x=100, where the pixels are checked.
		for (int acao : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, acao, acao == MotionEvent.ACTION_DOWN ? 10 : 200, y, 0));
	}

	@Test
	public void servidorFora_telaFicaSemListas_popupSemCategoriasNaoGeraOs() throws Exception {
		abre("12");
		// The server stops only after the first screen has loaded, so the second screen's requests
		// fail.
		servidor.stop();
		InspecaoActivity b = abre("12");
		assertNull(((ListView) b.findViewById(R.id.lv_inspecao_interna)).getAdapter());
		assertTrue(avisos(b).get(0).startsWith("Erro!"));

		Dialog p = confirma(b, "");
		assertEquals(View.VISIBLE, p.findViewById(R.id.textview_listaos_warning).getVisibility());
		RadioButton naoGerar = p.findViewById(R.id.rb_nao_gerar_os);
		// With no categories, "do not generate OS" is forced: it is checked, both choices are
		// locked and a warning is shown.
		assertTrue(naoGerar.isChecked() && !naoGerar.isEnabled() && !p.findViewById(R.id.rb_gerar_os).isEnabled());
		p.findViewById(R.id.view_send_checklist).performClick();
		aguardaRede(b);
		// The screen stays open when saving fails.
		assertFalse(b.isFinishing());
	}

	@Test
	public void geraOs_sucessoBaixaEImprimeOPdf_fechaAoFimDaImpressao() throws Exception {
		InspecaoActivity a = abre("12");
		// n marks the requests made before saving, so only those of this flow are compared.
		int n = pedidos.size();
		Dialog p = confirma(a, "");
		((Spinner) p.findViewById(R.id.spinner_os)).setSelection(1);
		p.findViewById(R.id.view_send_checklist).performClick();
		AlertDialog ok = sucesso();
		assertEquals("Ordem de Serviço Nº 1001 gerada com sucesso.", ((TextView) ok.findViewById(android.R.id.message)).getText().toString());
		ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		aguarda(() -> Impressora.adapter != null);

		byte[] pdf = arquivo(pastaServidor, "pdf/os_1001/os_1001.pdf");
		assertTrue(new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1).contains("Categoria: 2 - Garantia"));
		assertArrayEquals(pdf, arquivo(sd, "honda-mobile/evidencias/os_1001/os_1001.pdf"));
		// Order matters here: step one is saved, then the OS is generated, then its PDF is created
		// and fetched.
		assertEquals(List.of("/checklist/manter 1", "/LinxDms/checklist/geraOs", "/pdf/os", "/pdf/recuperar"), pedidos.subList(n, pedidos.size()));
		assertArrayEquals(pdf, imprime());
		assertFalse(a.isFinishing());
		// The screen closes only when printing finishes, not when the job is handed over.
		Impressora.adapter.onFinish();
		assertTrue(a.isFinishing());

		n = pedidos.size();
		confirma(a, "");
		aguardaRede(a);
		// Saving again on this screen sends only step one, with no popup and no second geraOs.
		assertEquals(List.of("/checklist/manter 1"), pedidos.subList(n, pedidos.size()));
	}

	@Test
	public void geraOsEImprimirCheckinEmDemo_abremOVisualizadorDePdf() throws Exception {
		// In demo mode, generating the OS and printing the check-in both open a PDF viewer intent
		// instead of printing, so the adapter stays null.
		filial("HOND", "M", true);
		InspecaoActivity a = abre("12");
		confirma(a, "").findViewById(R.id.view_send_checklist).performClick();
		sucesso().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		aguarda(a::isFinishing);
		Intent visualizador = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, visualizador.getAction());
		assertEquals("application/pdf", visualizador.getType());
		assertNull(Impressora.adapter);

		InspecaoActivity b = abre("12");
		shadowOf(b).clickMenuItem(R.id.imprimir_actbar);
		aguarda(b::isFinishing);
		assertEquals(Intent.ACTION_VIEW, shadowOf(b).getNextStartedActivity().getAction());
	}

	@Test
	public void pdfDaOsEmPastaForaDeEvidenciasERecusado() throws Exception {
		InspecaoActivity a = abre("12");
		// After JSON unescaping, pdfUrl is C:\x\..\os.pdf, whose ".." leaves the folder. The
		// activity must not write it, fetch it or print it.
		a.onTaskFinished("{\"resposta\":{\"ok\":true,\"erro\":0,\"mensagens\":[]},\"pdfUrl\":\"C:\\\\x\\\\..\\\\os.pdf\"}",
				null, Operation.IMPRESSAO_OS, true);
		aguardaRede(a);
		assertFalse(new File(sd, "honda-mobile/os.pdf").exists());
		assertFalse(pedidos.contains("/pdf/recuperar"));
		assertNull(Impressora.adapter);
	}

	@Test
	public void imprimirCheckin_inexistenteMostraErro_salvoBaixaEImprime() throws Exception {
		InspecaoActivity a = abre("12");
		assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.imprimir_actbar).isVisible());
		shadowOf(a).clickMenuItem(R.id.imprimir_actbar);
		aguardaRede(a);
		// Before any save, the server has no check-in 12, so printing shows that error.
		assertEquals(List.of("Erro!: Check-in inexistente: 12"), avisos(a));

		salvaSemGerarOs(a, confirma(a, ""));
		InspecaoActivity b = abre("12");
		shadowOf(b).clickMenuItem(R.id.imprimir_actbar);
		aguarda(() -> Impressora.adapter != null);
		byte[] pdf = arquivo(pastaServidor, "pdf/checkin_12/checkin_12.pdf");
		// The downloaded check-in PDF is stored as checkins/12/pdf_12.pdf and then printed byte
		// for byte.
		assertArrayEquals(pdf, arquivo(sd, "honda-mobile/checkins/12/pdf_12.pdf"));
		assertArrayEquals(pdf, imprime());
		Impressora.adapter.onFinish();
		assertTrue(b.isFinishing());
	}

	@Test
	public void menu_ajuda_configuracoesGravaEReiniciaATela_voltar_sair() throws Exception {
		InspecaoActivity a = abre("12");
		shadowOf(a).clickMenuItem(R.id.ajuda_actbar);
		assertTrue(avisos(a).get(0).startsWith("Ajuda: Preencha todos os itens"));

		shadowOf(a).clickMenuItem(R.id.configuracoes_actbar);
		ConfiguracaoActivity c = Robolectric.buildActivity(ConfiguracaoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		String url = PreferenceHelper.getBaseUrl(app);
		int[] campos = {R.id.et_base_url, R.id.et_codigo_filial, R.id.et_id_empresa, R.id.et_id_revenda, R.id.et_bandeira,
				R.id.et_tipo_revenda, R.id.et_codigo_usuario};
		// The new values add a trailing slash to the URL and a non-numeric company id "x". The
		// first save must fail on them.
		List<String> gravados = List.of(url, "1", "1", "1", "HOND", "M", "1"), novos = List.of(url + "/", "7", "x", "4", "HYUN", "C", "42");
		for (int i = 0; i < campos.length; i++) {
			EditText campo = c.findViewById(campos[i]);
			assertEquals(gravados.get(i), campo.getText().toString());
			campo.setText(novos.get(i));
		}
		CheckBox demo = c.findViewById(R.id.cb_view_demo);
		assertFalse(demo.isChecked());
		demo.performClick();
		View salvar = c.findViewById(R.id.bt_salvar_configuracao);
		salvar.performClick();
		// The rejected save sets an error on the branch code field, leaves the branch as HOND and
		// keeps the screen open.
		assertNotNull(((EditText) c.findViewById(R.id.et_codigo_filial)).getError());
		assertEquals("HOND", HONDAMobile.getFilial().getBandeira());
		assertFalse(c.isFinishing());
		((EditText) c.findViewById(R.id.et_id_empresa)).setText("3");
		salvar.performClick();
		Filial f = HONDAMobile.getFilial();
		// The branch code is stored as a number.
		assertEquals(List.of(7, "3", "4", "HYUN", "C"), List.of(f.getCodigoFilial(), f.getIdEmpresa(), f.getIdRevenda(), f.getBandeira(), f.getTipoRevenda()));
		// The saved URL has no trailing slash, and the demo flag is now on.
		assertEquals(List.of(url, "42", true), List.of(PreferenceHelper.getBaseUrl(app), PreferenceHelper.getCodigoUsuarioLogado(app), PreferenceHelper.isViewDemo(app)));
		assertEquals("%PDF", new String(arquivo(sd, "honda-mobile/pdf_relatório.pdf"), 0, 4, StandardCharsets.US_ASCII));
		Intent volta = shadowOf(c).getNextStartedActivity();
		assertEquals(InspecaoActivity.class.getName(), volta.getComponent().getClassName());
		// Going back uses FLAG_ACTIVITY_CLEAR_TOP and no other flag.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, volta.getFlags());
		assertTrue(c.isFinishing());

		shadowOf(a).clickMenuItem(android.R.id.home);
		assertTrue(a.isFinishing());

		InspecaoActivity b = abre("12");
		shadowOf(b).clickMenuItem(R.id.sair_actbar);
		Intent login = shadowOf(b).getNextStartedActivity();
		assertEquals(ConfiguracaoActivity.class.getName(), login.getComponent().getClassName());
		// Logging out starts ConfiguracaoActivity in a cleared new task and removes the stored
		// user code.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
		assertFalse(PreferenceHelper.getPreferences(app).contains(PreferenceHelper.KEY_CODIGO_USUARIO));
		assertTrue(b.isFinishing());
	}
}
