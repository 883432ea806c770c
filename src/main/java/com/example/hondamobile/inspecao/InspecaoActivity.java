/*
 * Drives a vehicle inspection checklist screen. It loads the checklist steps from the server one
 * request at a time and shows them in lists. It then saves them back step by step, together with
 * an observation and a technician signature, and when isHonda2w holds it can also generate a
 * service order and print PDFs. PostTask replies all arrive in onTaskFinished, which switches on
 * the Operation and starts the next request, so loading (id) and saving (idManter) each advance
 * from step 1 through that callback. RxJava repository calls are tied to compositeDisposable, and
 * impressoesPendentes counts the prints in progress; imprimir finishes the screen when that count
 * falls to zero.
 */
package com.example.hondamobile.inspecao;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.linx.dmscore.api.ApiLinxDMS;
import br.linx.dmscore.model.oficina.CategoriaOS;
import br.linx.dmscore.model.oficina.checkin.ListaCategoriaOSParametros;
import br.linx.dmscore.model.oficina.mecanico.checklist.GeraOsParametros;
import br.linx.dmscore.repository.CheckinRepository;
import br.linx.dmscore.repository.oficina.mecanico.checklist.ChecklistRepository;
import br.linx.dmscore.repositoryImp.CheckinRepositoryImpl;
import br.linx.dmscore.repositoryImp.oficina.mecanico.checklist.ChecklistRepositoryImpl;
import br.linx.dmscore.service.CheckinService;
import br.linx.dmscore.service.oficina.mecanico.checklist.ChecklistService;
import br.linx.dmscore.util.DMSErrorHandler;
import br.linx.dmscore.util.print.PrintPDFUtil;
import br.linx.dmscore.util.print.PrintPdfAdapter;

import com.example.hondamobile.R;
import com.example.hondamobile.configuracoes.ConfiguracaoActivity;
import com.example.hondamobile.geral.HONDAMobile;
import com.example.hondamobile.geral.HondaMobileApp;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import linx.lib.model.general.EvidenciasAssinatura;
import linx.lib.model.general.ListaEvidencias;
import linx.lib.model.general.ListaEvidenciasResposta;
import linx.lib.model.general.ModoOperacao;
import linx.lib.model.general.PdfCheckinResposta;
import linx.lib.model.general.PdfOSResposta;
import linx.lib.model.imprimeOS.ImprimeOS;
import linx.lib.model.inspecao.ManterItensInspecaoChamada;
import linx.lib.model.inspecao.ManterItensInspecaoResposta;
import linx.lib.model.oficina.checkin.pdf.PdfCheckin;
import linx.lib.model.oficina.evidencia.Evidencia;
import linx.lib.model.oficina.evidencia.EvidenciaMultipart;
import linx.lib.model.ordemServico.inspecao.InspecaoItens;
import linx.lib.model.ordemServico.inspecao.InspecaoItensChamada;
import linx.lib.model.ordemServico.inspecao.InspecaoItensResposta;
import linx.lib.model.ordemServico.inspecao.ItemInspecao;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.draw.DrawView;
import linx.lib.util.io.ImageLoader;
import linx.lib.util.io.ImageUtilities;
import linx.lib.util.net.NetworkHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service.Operation;
import linx.lib.util.net.ServiceException;
import linx.lib.util.ui.ActionBarManager;
import linx.lib.util.ui.DialogHelper;
import linx.lib.util.ui.UiUtilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnPostTaskListener; the replies to the PostTask requests built below are handled in
 * onTaskFinished, which chooses the next step from the Operation.
 */
public class InspecaoActivity extends AppCompatActivity implements
		OnPostTaskListener {

	/**
	 * Target size for the signature thumbnail on btAssinaturaTecnico; both the loader in
	 * buildPopupSalvar and the shrink after a new signature is saved take height first, then
	 * width.
	 */
	private static final int PIC_ASSINATURA_HEIGHT = 125;
	private static final int PIC_ASSINATURA_WIDTH = 222;

	/**
	 * Progress texts shown while an OS is generated, a PDF is requested and the OS categories
	 * load.
	 */
	private static final String MSG_GERA_OS = "Gerando a OS...";
	private static final String MSG_ENVIAR_PDF = "Obtendo documento...";
	private static final String MSG_CARREGA_CATEGORIA_OS = "Carregando as categorias de ordem de serviço...";

	/**
	 * Adapters, list views and item lists are static, so they belong to the class rather than to
	 * one screen instance; each completed load replaces the lists and setupAdapters wraps them
	 * again.
	 */
	public static InspecaoAdapter inspecaoInternaAdapter;
	public static InspecaoAdapter sobCapoAdapter;
	public static InspecaoAdapter verificaNiveisAdapter;
	public static InspecaoAdapter sobVeiculoAdapter;

	public static ListView lvInspecaoInterna;
	public static ListView lvSobCapo;
	public static ListView lvVerificaNiveis;
	public static ListView lvSobVeiculo;

	/**
	 * One list per checklist step: passo 1 fills inspecaoInternaList and passos 2 to 4 fill the
	 * other three, matching the numbers used in onTaskFinished and manterItensInspecao.
	 */
	public static List<ItemInspecao> inspecaoInternaList;
	public static List<ItemInspecao> sobCapoList;
	public static List<ItemInspecao> verificaNiveisList;
	public static List<ItemInspecao> sobVeiculoList;

	/**
	 * Also static, and set in onCreate only when the intent carries extras; otherwise the values
	 * left by an earlier instance remain. An ordemServico of 0 means no OS is open yet.
	 */
	public static int nroCheckin;
	public static int ordemServico;

	private HondaMobileApp application;
	private PostTask manterEvidenciaTask;
	private PostTask enviarPdfTask;

	/**
	 * id is the step currently being loaded and idManter the step currently being saved; both
	 * start at 1 and rise to 4 only when isHonda2w is false.
	 */
	private int id = 1;
	private int idManter = 1;
	private ImageButton btAssinaturaTecnico;
	/**
	 * Shared observation text: read from item 1 of step 1 when the checklist loads, and written
	 * back to that item when the save popup is confirmed.
	 */
	private String observacao = "";
	/**
	 * Signature evidences returned by LISTA_EVIDENCIAS. An entry with part 188 means a technician
	 * signature already exists, which preloads the thumbnail and makes a new signature an update
	 * rather than an insert.
	 */
	private List<EvidenciasAssinatura> listaAssinatura = new ArrayList<>();

	private LinearLayout llPassoDois;
	private LinearLayout llPassoTresQuatro;

	private Dialog salvarDialog;
	/**
	 * Prints started but not yet finished. imprimirCheckin and imprimeOS raise the count, and a
	 * finished print callback or a failed request lowers it; imprimir finishes the screen once the
	 * count reaches zero or below.
	 */
	private int impressoesPendentes;

	/**
	 * True when the branch has bandeira "HOND" and tipoRevenda "M"; in this mode only step 1 is
	 * loaded and saved, and OS generation is offered.
	 */
	private boolean isHonda2w;

	private CheckinRepository checkinRepository;
	private ChecklistRepository checklistRepository;

	CompositeDisposable compositeDisposable;

	private Spinner spCategoriaOS;
	private RadioGroup rgGerarOs;
	private RadioButton rbGerarOs;
	private RadioButton rbNaoGerarOs;

	/**
	 * True once ordemServico is above zero, either from the intent or after gerarOS succeeds.
	 * While it is true, saving skips the parameters popup and gerarOS is not set.
	 */
	private boolean isOrdemServicoAberta;

	/**
	 * Parallel lists filled together by carregarListaCategoria: listCategoria holds the
	 * descriptions shown in the spinner, and categoriaOSList holds the matching categories in the
	 * same order.
	 */
	private List<String> listCategoria;
	private List<CategoriaOS> categoriaOSList;
	/**
	 * Set from the parameters popup; when it is true after the last save in isHonda2w mode, an OS
	 * is generated instead of the screen finishing.
	 */
	private boolean gerarOS = false;

	private TextView tvPassoUm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		application = (HondaMobileApp) getApplication();

		// Both service clients use the base URL from preferences and the same path prefix; the
		// check-in one loads categories and the checklist one generates the OS.
		checkinRepository = new CheckinRepositoryImpl(new ApiLinxDMS( PreferenceHelper.getBaseUrl(this), "/LinxDms/", true)
				.createService(CheckinService.class));

		checklistRepository = new ChecklistRepositoryImpl( new ApiLinxDMS( PreferenceHelper.getBaseUrl(this), "/LinxDms/", true)
				.createService( ChecklistService.class ) );

		compositeDisposable = new CompositeDisposable();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Extras arrive as strings and are parsed here; a missing key gives 0, and a
			// non-numeric value makes parseInt throw NumberFormatException.
			ordemServico = Integer.parseInt(bundle.getString("os", "0"));
			nroCheckin = Integer.parseInt(bundle.getString("nroCheckin", "0"));
		}

		// Per-OS folder that receives the technician signature PNG; with no OS yet, the folder is
		// named 0.
		File path = new File(Environment.getExternalStorageDirectory() + "/honda-mobile/inspecao/" +
				ordemServico);
		if (!path.exists()) {
			path.mkdirs();
		}

		setContentView(R.layout.inspecao_activity);

		this.tvPassoUm = findViewById(R.id.tv_passo_um);

		setupActionBar();

		isHonda2w = HONDAMobile.getFilial().getBandeira()
				.equals("HOND")
				&& HONDAMobile.getFilial().getTipoRevenda().equals("M");

		isOrdemServicoAberta = ordemServico > 0;

		// Starts the load chain at step 1; the lists and views are set up only when the last
		// step's reply reaches onTaskFinished.
		carregaItensInspecao(id);

		// Categories are needed only by the OS-generation popup, so they load only when an OS
		// could still be generated.
		if (isHonda2w && !isOrdemServicoAberta) {
			carregarListaCategoria();
		}
	}

	@Override
	protected void onDestroy() {
		// Requests still running when the screen goes are cancelled, so their results never reach
		// it.
		compositeDisposable.dispose();
		super.onDestroy();
	}

	/**
	 * Binds the static adapters to their list views, so setupAdapters must run first. In isHonda2w
	 * mode only step 1 has data, so the containers for steps two to four are hidden instead.
	 */
	private void buildView() {
		lvInspecaoInterna = findViewById(R.id.lv_inspecao_interna);
		lvInspecaoInterna.setAdapter(inspecaoInternaAdapter);

		if (isHonda2w) {
			llPassoDois = findViewById(R.id.ll_passo_dois);
			llPassoTresQuatro = findViewById(R.id.ll_passos_tres_quatro);
			llPassoDois.setVisibility(View.GONE);
			llPassoTresQuatro.setVisibility(View.GONE);
		} else {
			lvSobCapo = findViewById(R.id.lv_sob_capo);
			lvSobCapo.setAdapter(sobCapoAdapter);

			lvVerificaNiveis = findViewById(R.id.lv_verifica_niveis);
			lvVerificaNiveis.setAdapter(verificaNiveisAdapter);

			lvSobVeiculo = findViewById(R.id.lv_sob_veiculo);
			lvSobVeiculo.setAdapter(sobVeiculoAdapter);
		}
	}

	private void setupActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Inspeção do Veículo");
	}

	/**
	 * Builds one adapter per loaded list and passes its step number, 1 to 4. The three later
	 * adapters are skipped in isHonda2w mode, because those lists are never loaded there.
	 */
	private void setupAdapters() {
		inspecaoInternaAdapter = new InspecaoAdapter(this, inspecaoInternaList, 1);

		if (!isHonda2w) {
			sobCapoAdapter = new InspecaoAdapter(this, sobCapoList, 2);
			verificaNiveisAdapter = new InspecaoAdapter(this, verificaNiveisList, 3);
			sobVeiculoAdapter = new InspecaoAdapter(this, sobVeiculoList, 4);
		}
	}

	/**
	 * Requests the checklist items of one step for the current branch, OS and check-in; the reply
	 * comes back as OBTER_CHECKLIST.
	 */
	private void carregaItensInspecao(int id) {
		InspecaoItensChamada inspecaoItensChamada = new InspecaoItensChamada();
		inspecaoItensChamada.setFilial(HONDAMobile.FilialOnline);
		inspecaoItensChamada.setOrdemServico(ordemServico);
		inspecaoItensChamada.setPasso(id);
		inspecaoItensChamada.setNroCheckin(nroCheckin);
		try {
			new PostTask(this, InspecaoActivity.this,
					inspecaoItensChamada.toJson().toString(),
					Operation.OBTER_CHECKLIST).execute();
		} catch (JSONException e) {
			ErrorHandler.handle(getFragmentManager(), e);
		}
	}

	/**
	 * Sends one step's items back to the server as MANTER_CHECKLIST_MECANICO, and the reply
	 * handler calls this method again for the next step. An id outside 1 to 4 sends the request
	 * with an InspecaoItens that has neither step nor items set.
	 */
	private void manterItensInspecao(int id) throws JSONException {

		ManterItensInspecaoChamada manterItensInspecaoChamada = new ManterItensInspecaoChamada();
		manterItensInspecaoChamada.setFilial(HONDAMobile.FilialOnline);
		manterItensInspecaoChamada.setOrdemServico(ordemServico);
		manterItensInspecaoChamada.setNroCheckin(nroCheckin);

		InspecaoItens inspecaoItens = new InspecaoItens();
		if(id == 1){
			inspecaoItens.setPasso(id);
			inspecaoItens.setItensChecklist(inspecaoInternaList);
		}else if(id == 2){
			inspecaoItens.setPasso(id);
			inspecaoItens.setItensChecklist(sobCapoList);
		}else if(id == 3){
			inspecaoItens.setPasso(id);
			inspecaoItens.setItensChecklist(verificaNiveisList);
		}else if(id == 4){
			inspecaoItens.setPasso(id);
			inspecaoItens.setItensChecklist(sobVeiculoList);
		}
		manterItensInspecaoChamada.setCategoria(inspecaoItens);

		new PostTask(this, InspecaoActivity.this,
				manterItensInspecaoChamada.toJson().toString(),
				Operation.MANTER_CHECKLIST_MECANICO).execute();
	}

	/**
	 * Shows the save popup with the observation field and the technician signature button.
	 * Confirming starts the save chain at step 1, and it goes through the parameters popup first
	 * when an OS may still be generated.
	 */
	private void buildPopupSalvar() {
		salvarDialog = new Dialog(this);
		salvarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		salvarDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		salvarDialog.setContentView(R.layout.inspecao_salvar);
		salvarDialog.setCancelable(true);

		btAssinaturaTecnico = salvarDialog
				.findViewById(R.id.bt_assinatura_tecnico);

		final EditText etObservacao = salvarDialog
				.findViewById(R.id.et_observacoes);
		Button btConfirmar = salvarDialog.findViewById(R.id.bt_confirmar);
		Button btCancelar = salvarDialog.findViewById(R.id.bt_cancelar);
		LinearLayout llImpressao = salvarDialog.findViewById(R.id.ll_impressao_inspecao);
		llImpressao.setVisibility(View.GONE);

		// Placeholder image, which the loop below replaces when a signature already exists.
		btAssinaturaTecnico.setImageResource(R.drawable.click);
		btAssinaturaTecnico.setBackgroundColor(Color.WHITE);

		// listaAssinatura is filled only after LISTA_EVIDENCIAS answers, so if the popup opens
		// before that, it shows the placeholder.
		if (listaAssinatura != null) {
			for (EvidenciasAssinatura evidenciasAssinatura : listaAssinatura) {
				int codigoParte = evidenciasAssinatura.getCodigoParte();
				String url = evidenciasAssinatura.getCaminhoFoto();

				// 188: parte da assinatura do técnico
				if (codigoParte == 188) {
					new ImageLoader(this).loadImageDirect(
							url, PIC_ASSINATURA_HEIGHT,
							PIC_ASSINATURA_WIDTH, btAssinaturaTecnico);
				}
			}
		}

		etObservacao.setText(observacao);

		btAssinaturaTecnico.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				buildPopupAssinaturaTecnico();
			}
		});

		btConfirmar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					observacao = etObservacao.getText().toString();
					// The observation is stored on item 1 of step 1, the same item it was read
					// from when the checklist loaded.
					for (ItemInspecao item : inspecaoInternaList) {
						if (item.getItem() == 1) {
							item.setObservacao(observacao);
						}
					}
					// Reset so that a second save starts again at step 1 instead of continuing
					// from the last step sent.
					idManter = 1;
					if (isHonda2w && !isOrdemServicoAberta) {
						buildPopupParametrosEnvio(idManter);
					}else{
						manterItensInspecao(idManter);
					}
					salvarDialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		btCancelar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				salvarDialog.dismiss();
			}
		});

		salvarDialog.show();

	}

	/**
	 * Requests the evidences saved for this check-in and OS, and the reply fills listaAssinatura.
	 * onTaskFinished calls this after each successful OBTER_CHECKLIST, so it runs once per step
	 * that loads.
	 */
	private void carregaListaEvidencias() throws JSONException {

		ListaEvidencias listaEvidencias = new ListaEvidencias();
		listaEvidencias.setFilial(HONDAMobile.FilialOnline);

		listaEvidencias.setNroCheckin(String.valueOf(nroCheckin));
		listaEvidencias.setNroOS(String.valueOf(ordemServico));

		new PostTask(this, InspecaoActivity.this,
				listaEvidencias.toJson().toString(), Operation.LISTA_EVIDENCIAS)
				.execute();

	}

	/**
	 * Opens a drawing dialog for the technician signature. Saving writes the drawn area as a PNG
	 * to the OS folder, uploads it as evidence part 188, and shows a shrunk copy on
	 * btAssinaturaTecnico. That button comes from buildPopupSalvar, which therefore must have run
	 * first.
	 */
	public void buildPopupAssinaturaTecnico() {

		LayoutInflater li = LayoutInflater.from(this);

		final DrawView drawView = new DrawView(this);

		View promptsView = li.inflate(R.layout.assinatura, null);
		Button btLimpar = promptsView.findViewById(R.id.btLimpar);
		LinearLayout signWrapper = promptsView.findViewById(R.id.ll_wrap_sign);
		final LinearLayout signArea = promptsView.findViewById(R.id.signImageParent);

		signArea.addView(drawView);

		// Width is the screen width less 48; height 0 with weight 100 lets the wrapper take the
		// free height of its parent.
		signWrapper.setLayoutParams(new LinearLayout.LayoutParams(UiUtilities
				.getScreenWidth(this) - 48, 0, 100));

		btLimpar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				drawView.clear();
			}
		});

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Assinatura do Técnico");
		alertDialogBuilder.setView(promptsView);

		alertDialogBuilder.setNegativeButton("Fechar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int id) {
						// Fecha a tela
					}
				});

		alertDialogBuilder.setPositiveButton("Gravar Assinatura",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int id) {
						// GRAVA E ENVIA OS DADOS PARA O SERVIDOR
						File sd = Environment.getExternalStorageDirectory();
						// Any earlier file is deleted and recreated, so the PNG written next
						// starts from an empty file; a failure here is only logged, and the write
						// below is still attempted.
						String fileName = "honda-mobile/inspecao/" + ordemServico
								+ "/assinaturaTecnicoInspecao.png";
						File dest = new File(sd, fileName);
						Uri fileUri = Uri.fromFile(dest);
						try {
							if (dest.exists()) {
								dest.delete();
								dest.createNewFile();
							} else {
								dest.createNewFile();
							}
						} catch (IOException e) {
							Log.e("ERRO", e.getMessage());
						}
						// The bitmap comes from the drawing cache of signArea, which holds the
						// DrawView, so it contains exactly what was drawn, at the area's on-screen
						// size.
						signArea.setDrawingCacheEnabled(true);
						Bitmap bitmap = signArea.getDrawingCache(true);

						try (FileOutputStream out = new FileOutputStream(dest)) {
							// PNG is lossless, so the quality value 100 does not change the
							// output.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						} catch (IOException e) {
							ErrorHandler.handle(getFragmentManager(), e);
							// When the write fails, nothing is uploaded and the thumbnail is left
							// unchanged.
							return;
						}

						Evidencia evidencia = new Evidencia();
						// Only the file name is stored here; the full location travels in the
						// image Uri set below.
						evidencia.setCaminhoFoto("assinaturaTecnicoInspecao.png");
						evidencia.setCodigoParteVeiculo(188);
						evidencia.setDescricaoParteVeiculo("AssinaturaFichaCon");
						evidencia.setObservacao("Assinatura");
						evidencia.setCamera(true);

						EvidenciaMultipart evidenciaMultipart = new EvidenciaMultipart();

						evidenciaMultipart
								.setCodigoFilial(HONDAMobile.FilialOnline.getCodigoFilial());

						evidenciaMultipart
								.setCodigoTipoVeiculo(19);
						evidenciaMultipart
								.setCodigoParteVeiculo(188);
						evidenciaMultipart
								.setDescricaoParteVeiculo(evidencia.getDescricaoParteVeiculo());

						evidenciaMultipart.setPosition(0);

						// Altera a assinatura se já existir uma evidência da parte 188
						boolean assinaturaExiste = false;
						if (listaAssinatura != null) {
							for (EvidenciasAssinatura evidenciasAssinatura : listaAssinatura) {
								int codigoParte = evidenciasAssinatura.getCodigoParte();

								if (codigoParte == 188) {
									assinaturaExiste = true;
									break;
								}
							}
						}
						if (assinaturaExiste) {
							evidenciaMultipart
									.setMode(ModoOperacao.ALTERAR);
						} else {
							evidenciaMultipart
									.setMode(ModoOperacao.INCLUIR);
							evidenciaMultipart.setSequenciaEvidencia(0);
						}

						evidenciaMultipart.setObservacao(evidencia.getObservacao());
						evidenciaMultipart.setSequenciaEvidencia(evidencia.getSequenciaEvidencia());
						evidenciaMultipart.setImageName(evidencia.getCaminhoFoto());
						evidenciaMultipart.setImageUri(fileUri);
						evidenciaMultipart.setNroOS(ordemServico);
						evidenciaMultipart.setCodigoCheckin(nroCheckin);

						// The upload reply arrives as MANTER_EVIDENCIA_CHECKIN, which reaches the
						// default branch in onTaskFinished and is not acted on.
						manterEvidenciaTask = new PostTask(InspecaoActivity.this,
								InspecaoActivity.this, evidenciaMultipart,
								Operation.MANTER_EVIDENCIA_CHECKIN);
						manterEvidenciaTask.execute();

						// Reads back the file just written (same folder and name) and shrinks it
						// to the thumbnail size for the signature button.
						File imgFile = new File(
								Environment.getExternalStorageDirectory()
										+ "/honda-mobile/inspecao/"
										+ ordemServico + "/"
										+ evidencia.getCaminhoFoto());
						try (FileInputStream fis = new FileInputStream(imgFile)) {
							BufferedInputStream bis = new BufferedInputStream(
									fis);
							btAssinaturaTecnico.setImageBitmap(ImageUtilities
									.shrinkImage(bis, PIC_ASSINATURA_HEIGHT,
											PIC_ASSINATURA_WIDTH));
							btAssinaturaTecnico.setBackgroundColor(Color.WHITE);
						} catch (IOException e) {
							ErrorHandler.handle( getFragmentManager(), e );
						}
					}
				});

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		// The dialog fills the screen less 16 in each direction.
		Objects.requireNonNull(alertDialog.getWindow()).setLayout(
				UiUtilities.getScreenWidth(this) - 16,
				UiUtilities.getScreenHeight(this) - 16);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_formulario_inspecao, menu);
		// The print item is made visible only in isHonda2w mode with a check-in number above zero.
		if (isHonda2w && nroCheckin > 0) {
			menu.findItem(R.id.imprimir_actbar).setVisible(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.ajuda_actbar:
				ActionBarManager
						.help(getFragmentManager(),
								"Preencha todos os itens do Checklist de Inspeção e clique em salvar, será possível incluir observações e é necessário a assinatura do Técnico.");
				break;
			case R.id.configuracoes_actbar:
				ActionBarManager.config(application.getConfigClass(), this, false);
				// Records this screen's class name as the caller for the settings screen.
				ConfiguracaoActivity.setChamador(getClass()
						.getName());
				break;
			case R.id.imprimir_actbar:
				imprimirCheckin();
				break;
			case R.id.sair_actbar:
				ActionBarManager.exit(application.getLoginClass(), this);
				break;
			case R.id.salvar_actbar:
				buildPopupSalvar();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Asks the server for the check-in PDF. The checkins folder is created first because the
	 * MANTER_PDF_CHECKIN handler downloads into it. The pending-print count rises before the
	 * request, so the screen stays open until this print completes.
	 */
	private void imprimirCheckin() {
		File hondaMobileDir = new File(Environment.getExternalStorageDirectory(),
				"honda-mobile");
		if (!hondaMobileDir.exists()) {
			hondaMobileDir.mkdirs();
		}

		File dir = new File(Environment.getExternalStorageDirectory(),
				"honda-mobile/checkins/" + nroCheckin);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		impressoesPendentes++;

		PdfCheckin pdfCheckin = new PdfCheckin();
		pdfCheckin.setCodigoCheckin(Integer.toString(nroCheckin));
		pdfCheckin.setCodigoFilial(HONDAMobile.FilialOnline.getCodigoFilial());
		pdfCheckin.setEmail(false);
		pdfCheckin.setSolicitacoes(false);
		pdfCheckin.setFotos(false);
		pdfCheckin.setModelo("MBB");
		pdfCheckin.setCheckout("S");

		try {
			enviarPdfTask = new PostTask(this, InspecaoActivity.this,
					pdfCheckin.toJson()
							.toString(), Operation.MANTER_PDF_CHECKIN,
					MSG_ENVIAR_PDF);
		} catch (JSONException e) {
			ErrorHandler.handle(getFragmentManager(), e);
		}
		enviarPdfTask.execute();
	}

	/**
	 * Central handler for every PostTask reply. Replies with success false or a null result take
	 * no action, and that also ends any load or save chain in progress.
	 */
	@Override
	public void onTaskFinished(String result, Object param, Operation op,
							   boolean success) {
		if (success && result != null) {
			switch (op) {
				case OBTER_CHECKLIST:
					try {
						// Evidences are requested again on every step reply, so listaAssinatura
						// holds the most recent answer.
						carregaListaEvidencias();
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						// Demo mode ignores the server reply, fills all four lists from
						// InspecaoDemo at once and builds the views; no further steps are
						// requested.
						if (PreferenceHelper.isViewDemo(getApplicationContext())) {
							InspecaoItensResposta inspecaoItensRespostaUm = new InspecaoItensResposta(
									new JSONObject(InspecaoDemo.inspecaoChecklistUm()));
							inspecaoInternaList = inspecaoItensRespostaUm.getPasso().getItensChecklist();

							InspecaoItensResposta inspecaoItensRespostaDois = new InspecaoItensResposta(
									new JSONObject(InspecaoDemo.inspecaoChecklistDois()));
							sobCapoList = inspecaoItensRespostaDois.getPasso().getItensChecklist();

							InspecaoItensResposta inspecaoItensRespostaTres = new InspecaoItensResposta(
									new JSONObject(InspecaoDemo.inspecaoChecklistTres()));
							verificaNiveisList = inspecaoItensRespostaTres
									.getPasso().getItensChecklist();

							InspecaoItensResposta inspecaoItensRespostaQuatro = new InspecaoItensResposta(
									new JSONObject(InspecaoDemo.inspecaoChecklistQuatro()));
							sobVeiculoList = inspecaoItensRespostaQuatro.getPasso().getItensChecklist();

							setupAdapters();

							buildView();
						} else {
							InspecaoItensResposta inspecaoItensResposta = new InspecaoItensResposta(
									new JSONObject(result));

							// In isHonda2w mode, the step 1 description becomes the heading text.
							if (isHonda2w && inspecaoItensResposta.getPasso().getPasso() == 1) {
								this.tvPassoUm.setText(inspecaoItensResposta.getPasso().getDescricao());
							}

							if (inspecaoItensResposta.getPasso().getPasso() == 1) {
								inspecaoInternaList = inspecaoItensResposta.getPasso().getItensChecklist();

								// Item 1 of step 1 carries the observation shown in the save
								// popup; if several items have number 1, the last one wins.
								for (ItemInspecao item : inspecaoInternaList) {
									if (item.getItem() == 1) {
										observacao = item.getObservacao();
									}
								}
							} else if (inspecaoItensResposta.getPasso().getPasso() == 2) {
								sobCapoList = inspecaoItensResposta.getPasso().getItensChecklist();
							} else if (inspecaoItensResposta.getPasso().getPasso() == 3) {
								verificaNiveisList = inspecaoItensResposta.getPasso().getItensChecklist();
							} else if (inspecaoItensResposta.getPasso().getPasso() == 4) {
								sobVeiculoList = inspecaoItensResposta.getPasso().getItensChecklist();
							}

							// Chains the next step: without isHonda2w, id goes 1, 2, 3, 4 with one
							// request each. After step 4, or after step 1 in isHonda2w mode, the
							// adapters and views are built once with all lists filled.
							if (!isHonda2w && id < 4) {
								id++;
								carregaItensInspecao(id);
							} else {
								setupAdapters();
								buildView();
							}
						}
					} catch (Exception e) {
						ErrorHandler.handle(getFragmentManager(), e);
					}
					break;

				case MANTER_CHECKLIST_MECANICO:
					try {
						ManterItensInspecaoResposta resposta = new ManterItensInspecaoResposta(new JSONObject(result));

						// A server-side error is shown, but the chain still moves on to the next
						// step or to the final action.
						if (!resposta.getResposta().isOk()) {
							DialogHelper.showOkDialog(getFragmentManager(),
									"Erro!", resposta.getResposta().getMensagens().toString(), null);
						}

						// Same stepping as loading: idManter goes from 1 to 4 without isHonda2w.
						// Then the screen either generates an OS (isHonda2w with gerarOS set in
						// the parameters popup) or closes.
						if (!isHonda2w && idManter < 4) {
							idManter += 1;
							manterItensInspecao(idManter);
						} else {
							if (isHonda2w && gerarOS) {
								gerarOS();
							} else {
								finish();
							}
						}
					} catch (JSONException e) {
						ErrorHandler.handle(getFragmentManager(), e);
					}
					break;

				case LISTA_EVIDENCIAS:
					try {
						ListaEvidenciasResposta resposta = new ListaEvidenciasResposta(
								new JSONObject(result));

						listaAssinatura = resposta.getEvidenciasAssinaturaList();

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case MANTER_PDF_CHECKIN:
					try {
						PdfCheckinResposta pdfResposta = new PdfCheckinResposta(new JSONObject(result));

						// A non-zero erro code is reported as a ServiceException, and no download
						// starts.
						if (pdfResposta.getResposta().getErro() != 0) {
							ErrorHandler.handle(getFragmentManager(), new ServiceException(pdfResposta.getResposta()));
						} else if (!PreferenceHelper.isViewDemo(getApplicationContext())) {
							// The PDF is fetched through the RECUPERAR_PDF address, with the
							// server path passed as the PDFURL query value, and saved as
							// checkins/N/pdf_N.pdf for check-in N.
							URL url = new URL(NetworkHelper.url(getApplicationContext(), Operation.RECUPERAR_PDF) + "?PDFURL="
									+ pdfResposta.getPdfUrl());

							String caminhoPdf = Environment.getExternalStorageDirectory() + "/honda-mobile/checkins/"
									+ nroCheckin + "/pdf_" + nroCheckin + ".pdf";
							File pdf = new File(caminhoPdf);

							baixarEImprimir(url, pdf);
						} else {
							// Demo mode prints no download: imprimir opens its fixed PDF.
							imprimir(null);
						}
					} catch (JSONException | IOException e) {
						// The request was counted as a print that will not happen now, so the
						// count is lowered.
						impressoesPendentes--;
						ErrorHandler.handle(getFragmentManager(), e);
					}
					break;

				case IMPRESSAO_OS:
					try {
						PdfOSResposta pdfResposta = new PdfOSResposta(new JSONObject(result));

						// A download starts only for an ok reply.
						if (pdfResposta.getResposta().isOk()) {
							URL url = new URL(NetworkHelper.url(this, Operation.RECUPERAR_PDF) + "?PDFURL=" + pdfResposta.getPdfUrl());

							// The server path is split on backslashes, and its last two segments
							// become the local folder and file name; for example, a path ending in
							// 1234\os.pdf is saved as evidencias/1234/os.pdf.
							String[] partesCaminho = pdfResposta.getPdfUrl().split("\\\\");
							String pasta = partesCaminho[partesCaminho.length - 2];
							String nomeArquivo = partesCaminho[partesCaminho.length - 1];

							File baseEvidencias = new File(Environment.getExternalStorageDirectory() + "/honda-mobile/evidencias");
							// Because folder and name come from the reply, the resolved file must
							// stay inside the evidencias folder; otherwise an IOException is
							// thrown and handled below like a failed download.
							if (!estaDentroDe(baseEvidencias, new File(baseEvidencias, pasta + "/" + nomeArquivo))) {
								throw new IOException("Caminho de arquivo inválido: " + pdfResposta.getPdfUrl());
							}

							File pathOS = new File(Environment.getExternalStorageDirectory() + "/honda-mobile/evidencias/" + pasta);

							if (!pathOS.exists()) {
								pathOS.mkdirs();
							}

							String caminhoPdf = Environment.getExternalStorageDirectory() + "/honda-mobile/evidencias/" + pasta + "/" + nomeArquivo;

							File pdf = new File(caminhoPdf);

							baixarEImprimir(url, pdf);
						}
					} catch (JSONException | IOException e) {
						impressoesPendentes--;
						ErrorHandler.handle(getFragmentManager(), e);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Downloads the PDF off the main thread, which may not use the network, and prints it back on
	 * the main thread; a failed download shows the error and drops its pending print.
	 */
	private void baixarEImprimir(URL url, File pdf) {
		// The first connection is only connected, so an unreachable host fails here before the
		// output file is created; openStream then opens its own connection for the data.
		compositeDisposable.add(Completable.fromAction(() -> {
			URLConnection connection = url.openConnection();
			connection.connect();

			try (InputStream input = new BufferedInputStream(url.openStream());
				 OutputStream output = new FileOutputStream(pdf)) {
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream;
				// try-with-resources closes both streams even when the copy fails.
				byte data[] = new byte[1024];
				int count;

				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}

				output.flush();
			}
		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(() -> imprimir(pdf), throwable -> {
					impressoesPendentes--;
					ErrorHandler.handle(getFragmentManager(), DMSErrorHandler.CheckErrorResponse(throwable));
				}));
	}

	/**
	 * Tests containment by canonical path, which resolves dot-dot segments and symbolic links, and
	 * the separator appended to the base stops a sibling such as evidencias2 from matching.
	 * Example: with base E/honda-mobile/evidencias, folder .. and name x.pdf resolve to
	 * E/honda-mobile/x.pdf, which does not start with E/honda-mobile/evidencias/, so the result is
	 * false.
	 */
	private static boolean estaDentroDe(File base, File arquivo) throws IOException {
		String caminhoBase = base.getCanonicalPath() + File.separator;
		return arquivo.getCanonicalPath().startsWith(caminhoBase);
	}

	/**
	 * Prints a downloaded PDF, or in demo mode opens a fixed PDF in a viewer and finishes the
	 * screen; pdf is null only on the demo call, where it is not read.
	 */
	private void imprimir(File pdf) {

		if (PreferenceHelper.isViewDemo(getApplicationContext())) {

			String caminhoPdf = Environment.getExternalStorageDirectory()
					+ "/honda-mobile/pdf_relatório.pdf";
			Uri path = Uri.fromFile(new File(caminhoPdf));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(path, "application/pdf");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			PrintPDFUtil.validPdf(this, findViewById(R.id.ll_root_inspecao), pdf,
					(b, file) -> {
						// When the validation callback's first value is true the file is printed;
						// otherwise an invalid-PDF message is shown and the pending count is not
						// lowered.
						if (b) {
							PrintPdfAdapter adapter = new PrintPdfAdapter(pdf,
									("pdf_" + nroCheckin), () -> {
								// The callback passed to PrintPdfAdapter lowers the count. With a
								// check-in PDF and an OS PDF both pending, the count goes 2, 1, 0,
								// and the screen finishes only after the second.
								impressoesPendentes--;
								if (impressoesPendentes <= 0) {
									finish();
								}
							});

							PrintManager printManager =
									(PrintManager) getSystemService( Context.PRINT_SERVICE );
							printManager.print( getString( R.string.app_name ) + " Document",
									adapter, null );
						} else {
							DialogHelper.showOkDialog(getFragmentManager(), "Atenção",
									"Arquivo de PDF invalido.", null);
						}
						return null;
					});

		} else {
			new android.app.AlertDialog.Builder(this)
					.setTitle("Impressão")
					.setMessage("Dispositivo não suportado")
					.setPositiveButton(android.R.string.yes,
							(dialog, which) -> finish()).setIcon(
					 android.R.drawable.ic_dialog_alert).show();
		}
	}

	/**
	 * Generates an OS for the check-in in the chosen category, then offers to print it. It is
	 * called only after the last save in isHonda2w mode with gerarOS set, which the parameters
	 * popup sets, so spCategoriaOS has already been assigned there.
	 */
	private void gerarOS() throws JSONException {
		DialogHelper.showProgressDialog(getFragmentManager(), MSG_GERA_OS);

		// The category is chosen by matching the spinner text against each description, and 0
		// means no match, which falls back to the first category. Example: for categories (5, A)
		// and (7, B), selecting B gives 7; with no match the result is 5.
		int indiceCategoria = 0;
		for (CategoriaOS categoriaOS: categoriaOSList) {
			if (categoriaOS.getDesCategoria().equals(spCategoriaOS.getSelectedItem())) {
				indiceCategoria = categoriaOS.getCategoriaOS();
			}
		}

		if (indiceCategoria == 0) {
			indiceCategoria = categoriaOSList.get(0).getCategoriaOS();
		}

		GeraOsParametros osRepositoryParams = new GeraOsParametros(
				Integer.parseInt(HONDAMobile.FilialOnline.getIdEmpresa()),
				Integer.parseInt(HONDAMobile.FilialOnline.getIdRevenda()),
				nroCheckin,
				indiceCategoria
		);

		compositeDisposable.add(
				checklistRepository.geraOs( osRepositoryParams )
						.subscribeOn( Schedulers.io() )
						.observeOn( AndroidSchedulers.mainThread() )
						.subscribe(
								numeroOs -> {
									// The new OS becomes this screen's OS, so a later save takes
									// the already-open path and no second OS is generated.
									ordemServico = numeroOs;
									isOrdemServicoAberta = true;
									gerarOS = false;

									DialogHelper.dismissProgressDialog(getFragmentManager());

									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(InspecaoActivity.this);
									alertDialogBuilder.setTitle("Sucesso!");
									alertDialogBuilder.setMessage("Ordem de Serviço Nº " + ordemServico + " gerada com sucesso.");
									alertDialogBuilder.setCancelable(false);

									alertDialogBuilder.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {

													// Agenda number 0 is passed; printing continues
													// through IMPRESSAO_OS, and imprimir finishes the
													// screen once the pending count reaches zero.
													imprimeOS(ordemServico, 0);
												}
											}
									);
									alertDialogBuilder.show();
								},
								throwable -> {
									ErrorHandler.handle( getFragmentManager(), DMSErrorHandler.CheckErrorResponse( throwable ) );
									DialogHelper.dismissProgressDialog( getFragmentManager() );
								},
								() -> DialogHelper.dismissProgressDialog( getFragmentManager() )
						)
		);
	}

	/**
	 * Raises the pending-print count and then asks the server for the OS PDF; the reply is handled
	 * as IMPRESSAO_OS.
	 */
	final void imprimeOS(final int nrOS, final int nrAgenda) {
		impressoesPendentes++;

		ImprimeOS imprimeOS = new ImprimeOS();
		imprimeOS.setFilial(HONDAMobile.FilialOnline);
		// The logged-in user's code is stored as a string and is parsed here.
		imprimeOS.setCodUsuario(Integer.parseInt(PreferenceHelper.getCodigoUsuarioLogado(this)));
		imprimeOS.setNroOS(nrOS);
		imprimeOS.setNroAgenda(nrAgenda);
		imprimeOS.setEmail(false);
		imprimeOS.setListaEmail(null);

		try {
			new PostTask(this, this, imprimeOS.toJson().toString(), Operation.IMPRESSAO_OS).execute();
		} catch (JSONException e) {
			ErrorHandler.handle(getFragmentManager(), e);
			e.printStackTrace();
		}
	}

	/**
	 * Popup shown before saving in isHonda2w mode while no OS is open; it lets the user choose
	 * whether to generate an OS and in which category. Pressing the send view saves step id and
	 * closes the popup.
	 */
	private void buildPopupParametrosEnvio(final int id) {
		final Dialog enviaDialog = new Dialog(this);
		enviaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		enviaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		enviaDialog.setContentView(R.layout.inspecao_parametros_envio_popup);
		enviaDialog.setCancelable(true);

		View viewSendChecklist = enviaDialog.findViewById(R.id.view_send_checklist);
		spCategoriaOS = enviaDialog.findViewById(R.id.spinner_os);

		TextView tvSubtitulo = enviaDialog.findViewById(R.id.textview_checklistparameters_generateossubtitle);
		rgGerarOs = enviaDialog.findViewById(R.id.rg_gerar_os);
		rbGerarOs = enviaDialog.findViewById(R.id.rb_gerar_os);
		rbNaoGerarOs = enviaDialog.findViewById(R.id.rb_nao_gerar_os);

		// With categories loaded, generating an OS is preselected. With none, including before
		// carregarListaCategoria has answered, a warning is shown, the controls are disabled and
		// not generating is preselected.
		if (listCategoria != null && !listCategoria.isEmpty()) {
			enviaDialog.findViewById(R.id.textview_listaos_warning).setVisibility(View.GONE);

			spCategoriaOS.setEnabled(true);
			rgGerarOs.setEnabled(true);
			rbGerarOs.setEnabled(true);
			rbNaoGerarOs.setEnabled(true);

			rbGerarOs.setChecked(true);
			rbNaoGerarOs.setChecked(false);

			ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
					android.R.layout.simple_spinner_item, listCategoria);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCategoriaOS.setAdapter(adapter);
		} else {
			enviaDialog.findViewById(R.id.textview_listaos_warning).setVisibility(View.VISIBLE);

			spCategoriaOS.setEnabled(false);
			rgGerarOs.setEnabled(false);
			rbGerarOs.setEnabled(false);
			rbNaoGerarOs.setEnabled(false);

			rbGerarOs.setChecked(false);
			rbNaoGerarOs.setChecked(true);
		}

		// The spinner stays usable only while the generate option is checked.
		rgGerarOs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				spCategoriaOS.setEnabled(rbGerarOs.isChecked());
			}
		});

		viewSendChecklist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isOrdemServicoAberta) {
					// This choice is read later, after the last save, by the
					// MANTER_CHECKLIST_MECANICO handler.
					gerarOS = rbGerarOs.isChecked();
				}
				try {
					manterItensInspecao(id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				enviaDialog.dismiss();
			}
		});
		enviaDialog.show();
	}

	/**
	 * Loads the OS categories for this check-in behind a progress dialog and fills both spinner
	 * lists. The error handler reports the failure and dismisses the dialog, and the last handler
	 * dismisses it on completion.
	 */
	private void carregarListaCategoria() {
		DialogHelper.showProgressDialog( getFragmentManager(), MSG_CARREGA_CATEGORIA_OS );

		ListaCategoriaOSParametros listaCategoriaOSParametros = new ListaCategoriaOSParametros(
				Integer.parseInt( HONDAMobile.FilialOnline.getIdEmpresa() ),
				Integer.parseInt( HONDAMobile.FilialOnline.getIdRevenda() ),
				0,
				nroCheckin,
				null
		);

		compositeDisposable.add(
				checkinRepository.carregarListaCategoriaOS( listaCategoriaOSParametros )
						.subscribeOn( Schedulers.io() )
						.observeOn( AndroidSchedulers.mainThread() )
						.subscribe(
								resposta -> {
									// listCategoria is rebuilt from this list so both lists stay
									// in the same order.
									categoriaOSList = resposta.getListaCategoriaOS();

									listCategoria = new ArrayList<>();
									for (CategoriaOS categoriaOS: categoriaOSList) {
										listCategoria.add(categoriaOS.getDesCategoria());
									}
								},
								throwable -> {
									ErrorHandler.handle( getFragmentManager(), DMSErrorHandler.CheckErrorResponse( throwable ) );
									DialogHelper.dismissProgressDialog( getFragmentManager() );
								},
								() -> DialogHelper.dismissProgressDialog( getFragmentManager() )
						)
		);
	}
}
