/*
 * Lets the user place damage markers on a vehicle sketch, attach photos to each marker and save
 * the sketch as an image. onCreateView picks one of two layouts and tool sets by filial, redraws
 * saved markings from the static marcacaoList, and installs a touch listener that adds a marker
 * and an EvidenciaMarcacao per tap in marking mode. Tapping a marker opens a photo popup that
 * launches ManutencaoEvidenciaActivity, or in delete mode asks to remove the marker and its
 * photos. Requests run as PostTasks, whose answers come back to onTaskFinished, and the evidencias
 * list is shared with the host activity through EvidenciasListener.
 */
package com.example.hondamobile.checkin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.example.hondamobile.R;
import com.example.hondamobile.geral.HONDAMobile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import linx.lib.model.checklist.EvidenciasListener;
import linx.lib.model.general.ModoOperacao;
import linx.lib.model.oficina.checkin.CaminhoFoto;
import linx.lib.model.oficina.checkin.EvidenciaMarcacao;
import linx.lib.model.oficina.checkin.pdf.EvidenciaHonda;
import linx.lib.model.oficina.evidencia.Evidencia;
import linx.lib.model.oficina.evidencia.EvidenciaMultipart;
import linx.lib.model.oficina.evidencia.ManterEvidenciaCheckinResposta;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.quickAction.MenuAtalhoItem;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnPostTaskListener so every PostTask started here, through the listener field,
 * reports back to onTaskFinished.
 */
public class EvidenciasFragment extends Fragment implements OnPostTaskListener {

    /**
     * Markings of the current check-in, never assigned in this class; onCreateView treats null as
     * a load failure and disables the tools. Each entry's id equals the id of its marker
     * ImageView, and deletion finds an entry by its position in this list.
     */
    public static List<EvidenciaMarcacao> marcacaoList;
    /**
     * One list per damage type holds the marker views of that type, so the matching
     * addClickListener method can rebind every view of the type. Views stay in these lists after
     * deletion; they are only hidden.
     */
    private List<View> riscoImageViewList;
    private List<View> danoImageViewList;
    private List<View> corrosaoImageViewList;
    private List<View> descascadoImageViewList;
    private List<View> trincaImageViewList;
    private List<View> manchadoImageViewList;
    private List<View> amassadoImageViewList;
    private List<View> quebradoImageViewList;
    private List<View> faltanteImageViewList;
    /**
     * Selected damage type. The tool click handlers keep at most one of these true within the
     * active layout. When none is true, a tap in marking mode adds an empty ImageView, sends
     * nothing and still advances the id counter.
     */
    private boolean risco;
    private boolean dano;
    private boolean corrosao;
    private boolean descascado;
    private boolean trinca;
    /**
     * Mode flags: marcar starts true in onCreateView and the two mode buttons switch marcar and
     * deletar together, so the sketch adds markers only in marking mode and a marker tap deletes
     * only in delete mode.
     */
    private boolean marcar;
    private boolean deletar;
    private boolean manchado;
    private boolean amassado;
    private boolean quebrado;
    private boolean faltante;
    /**
     * Cleared by the first successful MANTER_EVIDENCIA_CHECKIN answer that arrives while it is
     * set.
     */
    private boolean sketchSalvo;
    /**
     * Each request creates a new PostTask and overwrites the matching field, so these hold only
     * the most recent task of each kind.
     */
    private PostTask incluirEvidencia;
    private PostTask manterEvidenciaTask;
    private EvidenciasListener evidenciasListener;
    private RelativeLayout llSketch;
    /**
     * Photo evidences of the check-in, replaced in onCreateView by the list from
     * EvidenciasListener. Popup action ids and EvidenciaMultipart positions are indexes into this
     * list, so a removal shifts the index of every later entry.
     */
    private List<Evidencia> evidencias;
    private ImageView ivRisco;
    private ImageView ivDano;
    private ImageView ivCorrosao;
    private ImageView ivDescascado;
    private ImageView ivTrinca;
    private ImageView ivMarcar;
    private ImageView ivDeletar;
    private ImageView ivManchado;
    private ImageView ivAmassado;
    private ImageView ivQuebrado;
    private ImageView ivFaltante;
    /**
     * Photo paths of the marker last opened in the popup. showPopupEvidencia overwrites it only
     * when a marking with the view's id is found, and its ALTERAR branch reads from it by index.
     */
    private List<CaminhoFoto> sequenciaEvidencias;
    private static final int PIC_WIDTH = 222;
    private static final int PIC_HEIGHT = 125;
    /**
     * Same object as this; set in onCreate and passed to every PostTask so answers reach
     * onTaskFinished.
     */
    private OnPostTaskListener listener;
    private int proximoIdMarcador = 0;

    /**
     * Creates the per-type view lists before onCreateView fills them and takes the host activity
     * as EvidenciasListener; the cast throws ClassCastException if the activity does not implement
     * that interface.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        riscoImageViewList = new ArrayList<>();
        danoImageViewList = new ArrayList<>();
        corrosaoImageViewList = new ArrayList<>();
        descascadoImageViewList = new ArrayList<>();
        trincaImageViewList = new ArrayList<>();
        manchadoImageViewList = new ArrayList<>();
        amassadoImageViewList = new ArrayList<>();
        quebradoImageViewList = new ArrayList<>();
        faltanteImageViewList = new ArrayList<>();
        sequenciaEvidencias = new ArrayList<>();
        evidencias = new ArrayList<>();
        listener = this;

        // Without this, onCreateOptionsMenu is not called and the save item never reaches
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        evidenciasListener = (EvidenciasListener)getActivity();
    }

    /**
     * Builds the screen in three steps: bind the tools of the chosen layout, install the tool,
     * mode and sketch handlers, then redraw the markings already in marcacaoList. The touch
     * listener and the restore loop both depend on isHonda2w to choose drawables.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        // The 2w layout, used when bandeira is "HOND" and tipo de revenda is "M", offers manchado,
        // risco, amassado, quebrado and faltante; the other offers risco, dano, corrosao,
        // descascado and trinca. The tool fields of the unused set stay null, and only ivRisco,
        // ivDeletar and ivMarcar exist in both.
        boolean isHonda2w = HONDAMobile.getFilial().getBandeira().equals("HOND") && HONDAMobile.getFilial().getTipoRevenda().equals("M");

        if (isHonda2w){
            rootView = inflater.inflate(R.layout.evidencias_honda_2w, container, false);
            llSketch = rootView.findViewById(R.id.ll_sketch_moto);
            ivManchado = rootView.findViewById(R.id.iv_manchado_2w);
            ivRisco = rootView.findViewById(R.id.iv_riscado_2w);
            ivAmassado = rootView.findViewById(R.id.iv_amassado_2w);
            ivQuebrado = rootView.findViewById(R.id.iv_quebrado_2w);
            ivFaltante = rootView.findViewById(R.id.iv_faltante_2w);
            ivDeletar = rootView.findViewById(R.id.iv_deletar_2w);
            ivMarcar = rootView.findViewById(R.id.iv_marcar_2w);
        }
        else {
            rootView = inflater.inflate(R.layout.evidencias_hyundai, container, false);
            llSketch = rootView.findViewById(R.id.ll_sketch);
            ivRisco = rootView.findViewById(R.id.iv_risco);
            ivDano = rootView.findViewById(R.id.iv_dano);
            ivCorrosao = rootView.findViewById(R.id.iv_corrosao);
            ivDescascado = rootView.findViewById(R.id.iv_descascado);
            ivTrinca = rootView.findViewById(R.id.iv_trinca);
            ivDeletar = rootView.findViewById(R.id.iv_deletar);
            ivMarcar = rootView.findViewById(R.id.iv_marcar);
        }

        // Marking mode is shown as active from the start, matching marcar = true below.
        ivMarcar.setBackground(getResources().getDrawable(R.drawable.marcar_selecionado));
        evidencias = evidenciasListener.getEvidencias();
        marcar = true;

        // With no markings list, every tool of the active layout is disabled and a warning is
        // shown; the sketch touch listener is still installed further down.
        if(marcacaoList == null){
            if (isHonda2w) {
                ivManchado.setEnabled(false);
                ivAmassado.setEnabled(false);
                ivQuebrado.setEnabled(false);
                ivFaltante.setEnabled(false);
            }
            else {
                ivDano.setEnabled(false);
                ivCorrosao.setEnabled(false);
                ivDescascado.setEnabled(false);
                ivTrinca.setEnabled(false);
            }

            // These three exist in both layouts, so they are disabled outside the branch.
            ivRisco.setEnabled(false);
            ivDeletar.setEnabled(false);
            ivMarcar.setEnabled(false);

            DialogHelper.showOkDialog(getActivity().getFragmentManager(), "Atenção", "Não foi possivel carregar a lista de evidencias ao carregar/gravar o checkin", null);
        }

        // Each tool button selects its type exclusively: its own drawable switches to the
        // _selecionado variant, the other four reset, and only its flag becomes true. Example:
        // tapping ivAmassado and then ivRisco leaves risco true and amassado false, so the next
        // tap on the sketch adds a risco marker.
        if (isHonda2w) {
            ivManchado.setOnClickListener(v -> {
                ivManchado.setBackground(getResources().getDrawable(R.drawable.manchado_2w_selecionado));
                ivRisco.setBackground(getResources().getDrawable(R.drawable.riscado_2w));
                ivAmassado.setBackground(getResources().getDrawable(R.drawable.amassado_2w));
                ivQuebrado.setBackground(getResources().getDrawable(R.drawable.quebrado_2w));
                ivFaltante.setBackground(getResources().getDrawable(R.drawable.faltante_2w));
                manchado = true;
                risco = false;
                amassado = false;
                quebrado = false;
                faltante = false;
            });

            ivRisco.setOnClickListener(v -> {
                ivManchado.setBackground(getResources().getDrawable(R.drawable.manchado_2w));
                ivRisco.setBackground(getResources().getDrawable(R.drawable.riscado_2w_selecionado));
                ivAmassado.setBackground(getResources().getDrawable(R.drawable.amassado_2w));
                ivQuebrado.setBackground(getResources().getDrawable(R.drawable.quebrado_2w));
                ivFaltante.setBackground(getResources().getDrawable(R.drawable.faltante_2w));
                manchado = false;
                risco = true;
                amassado = false;
                quebrado = false;
                faltante = false;
            });

            ivAmassado.setOnClickListener(v -> {
                ivManchado.setBackground(getResources().getDrawable(R.drawable.manchado_2w));
                ivRisco.setBackground(getResources().getDrawable(R.drawable.riscado_2w));
                ivAmassado.setBackground(getResources().getDrawable(R.drawable.amassado_2w_selecionado));
                ivQuebrado.setBackground(getResources().getDrawable(R.drawable.quebrado_2w));
                ivFaltante.setBackground(getResources().getDrawable(R.drawable.faltante_2w));
                manchado = false;
                risco = false;
                amassado = true;
                quebrado = false;
                faltante = false;
            });

            ivQuebrado.setOnClickListener(v -> {
                ivManchado.setBackground(getResources().getDrawable(R.drawable.manchado_2w));
                ivRisco.setBackground(getResources().getDrawable(R.drawable.riscado_2w));
                ivAmassado.setBackground(getResources().getDrawable(R.drawable.amassado_2w));
                ivQuebrado.setBackground(getResources().getDrawable(R.drawable.quebrado_2w_selecionado));
                ivFaltante.setBackground(getResources().getDrawable(R.drawable.faltante_2w));
                manchado = false;
                risco = false;
                amassado = false;
                quebrado = true;
                faltante = false;
            });

            ivFaltante.setOnClickListener(v -> {
                ivManchado.setBackground(getResources().getDrawable(R.drawable.manchado_2w));
                ivRisco.setBackground(getResources().getDrawable(R.drawable.riscado_2w));
                ivAmassado.setBackground(getResources().getDrawable(R.drawable.amassado_2w));
                ivQuebrado.setBackground(getResources().getDrawable(R.drawable.quebrado_2w));
                ivFaltante.setBackground(getResources().getDrawable(R.drawable.faltante_2w_selecionado));
                manchado = false;
                risco = false;
                amassado = false;
                quebrado = false;
                faltante = true;
            });
        }
        else {
            // Same exclusive selection for the other layout's five types; the drawables come from
            // the non-2w set.
            ivRisco.setOnClickListener(v -> {
                ivRisco.setBackground(getResources().getDrawable(R.drawable.risco_selecionado));
                ivTrinca.setBackground(getResources().getDrawable(R.drawable.trinca));
                ivDescascado.setBackground(getResources().getDrawable(R.drawable.descascado));
                ivCorrosao.setBackground(getResources().getDrawable(R.drawable.corrosao));
                ivDano.setBackground(getResources().getDrawable(R.drawable.dano));
                risco = true;
                dano = false;
                corrosao = false;
                descascado = false;
                trinca = false;
            });

            ivDano.setOnClickListener(v -> {
                ivRisco.setBackground(getResources().getDrawable(R.drawable.risco));
                ivTrinca.setBackground(getResources().getDrawable(R.drawable.trinca));
                ivDescascado.setBackground(getResources().getDrawable(R.drawable.descascado));
                ivCorrosao.setBackground(getResources().getDrawable(R.drawable.corrosao));
                ivDano.setBackground(getResources().getDrawable(R.drawable.dano_selecionado));
                dano = true;
                risco = false;
                corrosao = false;
                descascado = false;
                trinca = false;
            });

            ivCorrosao.setOnClickListener(v -> {
                ivRisco.setBackground(getResources().getDrawable(R.drawable.risco));
                ivTrinca.setBackground(getResources().getDrawable(R.drawable.trinca));
                ivDescascado.setBackground(getResources().getDrawable(R.drawable.descascado));
                ivCorrosao.setBackground(getResources().getDrawable(R.drawable.corrosao_selecionado));
                ivDano.setBackground(getResources().getDrawable(R.drawable.dano));
                corrosao = true;
                dano = false;
                risco = false;
                descascado = false;
                trinca = false;
            });

            ivDescascado.setOnClickListener(v -> {
                ivRisco.setBackground(getResources().getDrawable(R.drawable.risco));
                ivTrinca.setBackground(getResources().getDrawable(R.drawable.trinca));
                ivDescascado.setBackground(getResources().getDrawable(R.drawable.descascado_selecionado));
                ivCorrosao.setBackground(getResources().getDrawable(R.drawable.corrosao));
                ivDano.setBackground(getResources().getDrawable(R.drawable.dano));
                descascado = true;
                dano = false;
                corrosao = false;
                risco = false;
                trinca = false;
            });

            ivTrinca.setOnClickListener(v -> {
                ivRisco.setBackground(getResources().getDrawable(R.drawable.risco));
                ivTrinca.setBackground(getResources().getDrawable(R.drawable.trinca_selecionado));
                ivDescascado.setBackground(getResources().getDrawable(R.drawable.descascado));
                ivCorrosao.setBackground(getResources().getDrawable(R.drawable.corrosao));
                ivDano.setBackground(getResources().getDrawable(R.drawable.dano));
                trinca = true;
                dano = false;
                corrosao = false;
                descascado = false;
                risco = false;
            });
        }

        // Delete mode: taps on the sketch add nothing, and tapping a marker asks to remove it.
        ivDeletar.setOnClickListener(v -> {
            deletar = true;
            marcar = false;
            ivDeletar.setBackground(getResources().getDrawable(R.drawable.deletar_selecionado));
            ivMarcar.setBackground(getResources().getDrawable(R.drawable.marcar));
        });

        // Back to marking mode; tapping a marker now opens its photo popup instead of deleting it.
        ivMarcar.setOnClickListener(v -> {
            marcar = true;
            deletar = false;
            ivMarcar.setBackground(getResources().getDrawable(R.drawable.marcar_selecionado));
            ivDeletar.setBackground(getResources().getDrawable(R.drawable.deletar));
        });

        // Only ACTION_DOWN while marcar is true creates a marker, positioned with setX and setY at
        // the touch coordinates inside llSketch.
        llSketch.setOnTouchListener((v, event) -> {
            float x = event.getX();
            float y = event.getY();

            if (event.getAction() == MotionEvent.ACTION_DOWN && marcar) {
                ImageView iv = new ImageView(getActivity());
                // The counter proximoIdMarcador becomes the marker id. This id links the ImageView
                // to its EvidenciaMarcacao, and popup and deletion find the marking by comparing it
                // with view.getId(). It starts past the highest restored id and grows by one per
                // down event in marking mode.
                iv.setId(proximoIdMarcador);
                iv.setX(x);
                iv.setY(y);

                // New markers are 54 by 61 pixels, while markers redrawn from marcacaoList below
                // use 74 by 81.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(54, 61);
                iv.setLayoutParams(layoutParams);

                // Each branch builds an EvidenciaMarcacao with the view's id, its tipo code and
                // position, draws that type's marker, rebinds the type's click listeners, appends
                // the marking and posts the list. Codes: risco 1, dano 2, corrosao 3, descascado
                // 4, trinca 5, manchado 6, amassado 7, quebrado 8, faltante 9; the restore loop
                // maps them back the same way.
                if (risco) {
                    EvidenciaMarcacao evidenciaMarcacao = new EvidenciaMarcacao();
                    evidenciaMarcacao.setId(iv.getId());
                    evidenciaMarcacao.setTipo("1");
                    evidenciaMarcacao.setX(iv.getX());
                    evidenciaMarcacao.setY(iv.getY());

                    // risco is the only type in both layouts, so its marker drawable depends on
                    // the layout.
                    if (isHonda2w)
                        iv.setImageDrawable(getResources().getDrawable(R.drawable.riscado_2w_evidencia));
                    else
                        iv.setImageDrawable(getResources().getDrawable(R.drawable.risco_gota));

                    riscoImageViewList.add(iv);
                    // The addClickListener methods walk the whole type list, so every view of the
                    // type, not only the new one, gets a fresh listener.
                    addClickListenerRisco();
                    marcacaoList.add(evidenciaMarcacao);

                    // manterEvidencias sends the whole marcacaoList, so each tap re-posts every
                    // marking. A JSONException while building the body is only logged, and the
                    // marker and marking stay in place.
                    try {
                        manterEvidencias();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (dano) {
                    EvidenciaMarcacao evidenciaMarcacao = new EvidenciaMarcacao();
                    evidenciaMarcacao.setId(iv.getId());
                    evidenciaMarcacao.setTipo("2");
                    evidenciaMarcacao.setX(iv.getX());
                    evidenciaMarcacao.setY(iv.getY());
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.dano_gota));
                    danoImageViewList.add(iv);
                    addClickListenerDano();
                    marcacaoList.add(evidenciaMarcacao);

                    try {
                        manterEvidencias();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (corrosao) {
                    EvidenciaMarcacao evidenciaMarcacao = new EvidenciaMarcacao();
                    evidenciaMarcacao.setId(iv.getId());
                    evidenciaMarcacao.setTipo("3");
                    evidenciaMarcacao.setX(iv.getX());
                    evidenciaMarcacao.setY(iv.getY());
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.corrosao_gota));
                    corrosaoImageViewList.add(iv);
                    addClickListenerCorrosao();
                    marcacaoList.add(evidenciaMarcacao);

                    try {
                        manterEvidencias();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (descascado) {
                    EvidenciaMarcacao evidenciaMarcacao = new EvidenciaMarcacao();
                    evidenciaMarcacao.setId(iv.getId());
                    evidenciaMarcacao.setTipo("4");
                    evidenciaMarcacao.setX(iv.getX());
                    evidenciaMarcacao.setY(iv.getY());
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.descascado_gota));
                    descascadoImageViewList.add(iv);
                    addClickListenerDescascado();
                    marcacaoList.add(evidenciaMarcacao);

                    try {
                        manterEvidencias();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (trinca) {
                    EvidenciaMarcacao evidenciaMarcacao = new EvidenciaMarcacao();
                    evidenciaMarcacao.setId(iv.getId());
                    evidenciaMarcacao.setTipo("5");
                    evidenciaMarcacao.setX(iv.getX());
                    evidenciaMarcacao.setY(iv.getY());
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.trinca_gota));
                    trincaImageViewList.add(iv);
                    addClickListenerTrinca();
                    marcacaoList.add(evidenciaMarcacao);

                    try {
                        manterEvidencias();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (manchado) {
                    EvidenciaMarcacao evidenciaMarcacao = new EvidenciaMarcacao();
                    evidenciaMarcacao.setId(iv.getId());
                    evidenciaMarcacao.setTipo("6");
                    evidenciaMarcacao.setX(iv.getX());
                    evidenciaMarcacao.setY(iv.getY());
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.manchado_2w_evidencia));
                    manchadoImageViewList.add(iv);
                    addClickListenerManchado();
                    marcacaoList.add(evidenciaMarcacao);

                    try {
                        manterEvidencias();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (amassado) {
                    EvidenciaMarcacao evidenciaMarcacao = new EvidenciaMarcacao();
                    evidenciaMarcacao.setId(iv.getId());
                    evidenciaMarcacao.setTipo("7");
                    evidenciaMarcacao.setX(iv.getX());
                    evidenciaMarcacao.setY(iv.getY());
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.amassado_2w_evidencia));
                    amassadoImageViewList.add(iv);
                    addClickListenerAmassado();
                    marcacaoList.add(evidenciaMarcacao);

                    try {
                        manterEvidencias();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (quebrado) {
                    EvidenciaMarcacao evidenciaMarcacao = new EvidenciaMarcacao();
                    evidenciaMarcacao.setId(iv.getId());
                    evidenciaMarcacao.setTipo("8");
                    evidenciaMarcacao.setX(iv.getX());
                    evidenciaMarcacao.setY(iv.getY());
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.quebrado_2w_evidencia));
                    quebradoImageViewList.add(iv);
                    addClickListenerQuebrado();
                    marcacaoList.add(evidenciaMarcacao);

                    try {
                        manterEvidencias();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (faltante) {
                    EvidenciaMarcacao evidenciaMarcacao = new EvidenciaMarcacao();
                    evidenciaMarcacao.setId(iv.getId());
                    evidenciaMarcacao.setTipo("9");
                    evidenciaMarcacao.setX(iv.getX());
                    evidenciaMarcacao.setY(iv.getY());
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.faltante_2w_evidencia));
                    faltanteImageViewList.add(iv);
                    addClickListenerFaltante();
                    marcacaoList.add(evidenciaMarcacao);

                    try {
                        manterEvidencias();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The view is added even when no type was selected, and the id counter advances in
                // every case.
                llSketch.addView(iv);
                proximoIdMarcador++;

            }
            // Returning false leaves the event unconsumed, so llSketch's own touch handling still
            // receives it.
            return false;
        });

        // Redraws saved markings with their stored ids, so popup and deletion still find them, and
        // raises proximoIdMarcador past the highest. Example: ids 0, 3 and 1 leave the counter at
        // 4, so the next tap gets id 4.
        if (marcacaoList != null) {
            for (EvidenciaMarcacao evidenciaMarcacao : marcacaoList) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setId(evidenciaMarcacao.getId());
                proximoIdMarcador = Math.max(proximoIdMarcador, evidenciaMarcacao.getId() + 1);
                imageView.setX(evidenciaMarcacao.getX());
                imageView.setY(evidenciaMarcacao.getY());

                // A tipo outside 1 to 9 gets no drawable, no list and no listener, but its empty
                // view is still added. On the 2w layout, restored markers use the _selecionado
                // tool drawables, not the _evidencia drawables used for new taps.
                if (evidenciaMarcacao.getTipo().equals("1")) {
                    if (isHonda2w)
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.riscado_2w_selecionado));
                    else
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.risco_gota));

                    riscoImageViewList.add(imageView);
                    addClickListenerRisco();
                } else if (evidenciaMarcacao.getTipo().equals("2")) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.dano_gota));
                    danoImageViewList.add(imageView);
                    addClickListenerDano();
                } else if (evidenciaMarcacao.getTipo().equals("3")) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.corrosao_gota));
                    corrosaoImageViewList.add(imageView);
                    addClickListenerCorrosao();
                } else if (evidenciaMarcacao.getTipo().equals("4")) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.descascado_gota));
                    descascadoImageViewList.add(imageView);
                    addClickListenerDescascado();
                } else if (evidenciaMarcacao.getTipo().equals("5")) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.trinca_gota));
                    trincaImageViewList.add(imageView);
                    addClickListenerTrinca();
                } else if (evidenciaMarcacao.getTipo().equals("6")) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.manchado_2w_selecionado));
                    manchadoImageViewList.add(imageView);
                    addClickListenerManchado();
                } else if (evidenciaMarcacao.getTipo().equals("7")) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.amassado_2w_selecionado));
                    amassadoImageViewList.add(imageView);
                    addClickListenerAmassado();
                } else if (evidenciaMarcacao.getTipo().equals("8")) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.quebrado_2w_selecionado));
                    quebradoImageViewList.add(imageView);
                    addClickListenerQuebrado();
                } else if (evidenciaMarcacao.getTipo().equals("9")) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.faltante_2w_selecionado));
                    faltanteImageViewList.add(imageView);
                    addClickListenerFaltante();
                }

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(74, 81);
                imageView.setLayoutParams(layoutParams);

                llSketch.addView(imageView);
            }
        }

        return rootView;
    }

    /**
     * The nine setOnClickDinamic factories build identical listeners. The mode is read at click
     * time, so switching between marking and delete mode changes the behaviour of markers already
     * on screen at once.
     */
    View.OnClickListener setOnClickDinamicRisco() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deletar){
                    buildConfirmacaoPopup(v);
                }else{
                    showPopupEvidencia(v);
                }
            }
        };
    }

    View.OnClickListener setOnClickDinamicDano() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deletar){
                    buildConfirmacaoPopup(v);
                }else{
                    showPopupEvidencia(v);
                }
            }
        };
    }

    View.OnClickListener setOnClickDinamicCorrosao() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deletar){
                    buildConfirmacaoPopup(v);
                }else{
                    showPopupEvidencia(v);
                }
            }
        };
    }

    View.OnClickListener setOnClickDinamicDescascado() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deletar){
                    buildConfirmacaoPopup(v);
                }else{
                    showPopupEvidencia(v);
                }
            }
        };
    }

    View.OnClickListener setOnClickDinamicTrinca() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deletar){
                    buildConfirmacaoPopup(v);
                }else{
                    showPopupEvidencia(v);
                }
            }
        };
    }

    View.OnClickListener setOnClickDinamicManchado() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deletar){
                    buildConfirmacaoPopup(v);
                }else{
                    showPopupEvidencia(v);
                }
            }
        };
    }

    View.OnClickListener setOnClickDinamicAmassado() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deletar){
                    buildConfirmacaoPopup(v);
                }else{
                    showPopupEvidencia(v);
                }
            }
        };
    }

    View.OnClickListener setOnClickDinamicQuebrado() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deletar){
                    buildConfirmacaoPopup(v);
                }else{
                    showPopupEvidencia(v);
                }
            }
        };
    }

    View.OnClickListener setOnClickDinamicFaltante() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deletar){
                    buildConfirmacaoPopup(v);
                }else{
                    showPopupEvidencia(v);
                }
            }
        };
    }

    /**
     * Each addClickListener method gives every view of its type a new listener. It runs once per
     * added marker, so n markers of one type create 1 + 2 + ... + n listeners in total; for 3
     * markers that is 6, of which 3 remain attached.
     */
    private void addClickListenerRisco() {
        for (View view : riscoImageViewList ) {
            view.setOnClickListener(setOnClickDinamicRisco());
        }
    }

    private void addClickListenerDano() {
        for (View view : danoImageViewList ) {
            view.setOnClickListener(setOnClickDinamicDano());
        }
    }

    private void addClickListenerCorrosao() {
        for (View view : corrosaoImageViewList ) {
            view.setOnClickListener(setOnClickDinamicCorrosao());
        }
    }

    private void addClickListenerDescascado() {
        for (View view : descascadoImageViewList ) {
            view.setOnClickListener(setOnClickDinamicDescascado());
        }
    }

    private void addClickListenerTrinca() {
        for (View view : trincaImageViewList ) {
            view.setOnClickListener(setOnClickDinamicTrinca());
        }
    }

    private void addClickListenerManchado() {
        for (View view : manchadoImageViewList ) {
            view.setOnClickListener(setOnClickDinamicManchado());
        }
    }

    private void addClickListenerAmassado() {
        for (View view : amassadoImageViewList ) {
            view.setOnClickListener(setOnClickDinamicAmassado());
        }
    }

    private void addClickListenerQuebrado() {
        for (View view : quebradoImageViewList ) {
            view.setOnClickListener(setOnClickDinamicQuebrado());
        }
    }

    private void addClickListenerFaltante() {
        for (View view : faltanteImageViewList ) {
            view.setOnClickListener(setOnClickDinamicFaltante());
        }
    }

    /**
     * Posts the check-in code, the full marcacaoList and the online filial as JSON with
     * INCLUIR_EVIDENCIA. Called after each new marker and on save. onTaskFinished has no case for
     * this operation, so its answer is not examined.
     */
    private void manterEvidencias() throws JSONException {
        EvidenciaHonda evidenciaHonda = new EvidenciaHonda();
        evidenciaHonda.setCheckin(evidenciasListener.getCodigoCheckin());
        evidenciaHonda.setEvidenciaList(marcacaoList);
        evidenciaHonda.setFilial(HONDAMobile.FilialOnline);

        // toJson runs here, before the task starts, so later changes to marcacaoList do not alter
        // this request's body.
        incluirEvidencia = new PostTask(getActivity(), listener, evidenciaHonda.toJson().toString(), Service.Operation.INCLUIR_EVIDENCIA);
        incluirEvidencia.execute();
    }

    /**
     * Builds the photo popup for one marker view: an item with action id -2 only when bandeira is
     * "HOND", an item built from null, then one item per evidence linked to the marker, created
     * with its index in evidencias, which the click handler receives as actionId. The chosen item
     * opens ManutencaoEvidenciaActivity with request code 1, answered in onActivityResult.
     */
    public void showPopupEvidencia(View view) {
        final EvidenciasPopup evidenciasPopup = new EvidenciasPopup(getActivity(), "Evidência", view);

        if(HONDAMobile.getFilial().getBandeira().equals("HOND")) {
            MenuAtalhoItem actionItem = new MenuAtalhoItem(-2);
            evidenciasPopup.addActionItem(actionItem);
        }

        MenuAtalhoItem actionItem = new MenuAtalhoItem(null);
        evidenciasPopup.addActionItem(actionItem);

        // Takes the photo paths of the marking whose id equals the view id; if several match, the
        // last one wins.
        for (EvidenciaMarcacao evidencia:marcacaoList) {
            if(evidencia.getId() == view.getId()) {
                sequenciaEvidencias = evidencia.getSequenciaEvidencia();
            }
        }

        // Pairs each path with evidences: outside demo view by sequence number, in demo view by
        // photo path. Example: a marker holding sequences 5 and 7 lists the evidences whose
        // getSequenciaEvidencia is 5 or 7, once per matching path.
        for (int i = 0; i < sequenciaEvidencias.size(); i++) {
            for (Evidencia evidencia:evidencias) {
                if (!PreferenceHelper.isViewDemo(getActivity().getApplicationContext())) {
                    if (evidencia.getSequenciaEvidencia() == sequenciaEvidencias.get(i).getSequenciaEvidenciaCaminho())
                    evidenciasPopup.addActionItem(new MenuAtalhoItem(evidencias.indexOf(evidencia), evidencia));
                }
                else if (evidencia.getCaminhoFoto().equals(sequenciaEvidencias.get(i).getCaminhoFoto()))
                    evidenciasPopup.addActionItem(new MenuAtalhoItem(evidencias.indexOf(evidencia), evidencia));
            }
        }

        evidenciasPopup.setOnActionItemClickListener(new EvidenciasPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(EvidenciasPopup source, int pos, final int actionId) {
                // Every request carries the check-in, the filial, fixed values for
                // setCodigoParteVeiculo and setCodigoTipoVeiculo, and the action id as position,
                // which onActivityResult later uses as the evidencias index.
                final EvidenciaMultipart evidenciaMultipart = new EvidenciaMultipart();
                evidenciaMultipart.setCodigoCheckin(evidenciasListener.getCodigoCheckin());
                evidenciaMultipart.setCodigoFilial(HONDAMobile.getFilial().getCodigoFilial());
                evidenciaMultipart.setCodigoParteVeiculo(186);
                evidenciaMultipart.setCodigoTipoVeiculo(16);
                evidenciaMultipart.setPosition(actionId);

                // Action ids -1 and -2 both start an INCLUIR with an empty observacao; they differ
                // only in sequence, 0 for -1 and -1 for -2.
                if(actionId == -1){
                    evidenciaMultipart.setMode(ModoOperacao.INCLUIR);
                    evidenciaMultipart.setObservacao("");
                    evidenciaMultipart.setSequenciaEvidencia(0);
                }else if(actionId == -2) {
                    evidenciaMultipart.setMode(ModoOperacao.INCLUIR);
                    evidenciaMultipart.setObservacao("");
                    evidenciaMultipart.setSequenciaEvidencia(-1);
                }else{
                    // Any other id edits an existing photo: the observacao comes from evidencias
                    // at that index, while the image name and sequence come from the marking's
                    // path whose sequence matches that evidence.
                    evidenciaMultipart.setMode(ModoOperacao.ALTERAR);
                    evidenciaMultipart.setObservacao(evidencias.get(actionId).getObservacao());

                    int index = 0;
                    for (EvidenciaMarcacao evidenciaMarcacao : marcacaoList) {
                        if(evidenciaMarcacao.getId() == view.getId()){
                            for (int i = 0; i < evidenciaMarcacao.getSequenciaEvidencia().size(); i++) {
                                // The chosen photo is matched by its own sequence number. If
                                // nothing matches, index stays 0 and the first sequence of the
                                // marking is used below.
                                if(evidenciaMarcacao.getSequenciaEvidencia().get(i).getSequenciaEvidenciaCaminho() == evidencias.get(actionId).getSequenciaEvidencia()){
                                    evidenciaMultipart.setImageName(evidenciaMarcacao.getSequenciaEvidencia().get(i).getCaminhoFoto());
                                    index = i;

                                    if(evidenciaMultipart.getImageName().endsWith("4"))
                                        evidenciaMultipart.setImageName(evidenciaMultipart.getImageName().replace("|", "/"));
                                }
                            }
                        }
                    }
                    // sequenciaEvidencias was filled earlier in this method from the marking with
                    // this view id, so index selects the matched path's sequence within the same
                    // list.
                    evidenciaMultipart.setSequenciaEvidencia(sequenciaEvidencias.get(index).getSequenciaEvidenciaCaminho());
                }
                // The marker id travels as extra "id", next to the request and the check-in code.
                Intent intent = new Intent(getContext(), ManutencaoEvidenciaActivity.class);
                intent.putExtra("evidencia_multipart", evidenciaMultipart);
                intent.putExtra("checkin", evidenciasListener.getCodigoCheckin());
                intent.putExtra("id", view.getId());
                startActivityForResult(intent, 1);
            }
        });
        evidenciasPopup.show(view);

    }

    /**
     * Adds the save action that onOptionsItemSelected handles.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_checkin_evidencias_fragment, menu);
    }

    /**
     * Applies what ManutencaoEvidenciaActivity returned for request code 1, only on RESULT_OK:
     * INCLUIR appends a new Evidencia, ALTERAR updates the one at the returned position, and
     * EXCLUIR removes it and deletes its file from the check-in directory. Only EXCLUIR passes the
     * list back through setEvidencias.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                EvidenciaMultipart resultEvidencias = data.getParcelableExtra("evidencia_multipart");
                switch (resultEvidencias.getMode()) {
                    case INCLUIR:
                        Evidencia evidenciaIncluir = new Evidencia();
                        evidenciaIncluir.setCaminhoFoto(resultEvidencias.getImageName());
                        evidenciaIncluir.setCodigoParteVeiculo(resultEvidencias.getCodigoParteVeiculo());
                        evidenciaIncluir.setDescricaoParteVeiculo(resultEvidencias.getDescricaoParteVeiculo());
                        evidenciaIncluir.setObservacao(resultEvidencias.getObservacao());
                        evidenciaIncluir.setSequenciaEvidencia(resultEvidencias.getSequenciaEvidencia());
                        evidenciaIncluir.setCamera(true);
                        evidencias.add(evidenciaIncluir);
                        break;
                    case ALTERAR:
                        // getPosition carries the popup action id set in showPopupEvidencia, which
                        // is the evidencias index.
                        Evidencia evidenciaAlterar =  evidencias.get(resultEvidencias.getPosition());
                        evidenciaAlterar.setCaminhoFoto(resultEvidencias.getImageName());
                        evidenciaAlterar.setCodigoParteVeiculo(resultEvidencias.getCodigoParteVeiculo());
                        evidenciaAlterar.setDescricaoParteVeiculo(resultEvidencias.getDescricaoParteVeiculo());
                        evidenciaAlterar.setObservacao(resultEvidencias.getObservacao());
                        evidenciaAlterar.setSequenciaEvidencia(resultEvidencias.getSequenciaEvidencia());
                        evidenciaAlterar.setCamera(true);
                        break;
                    case EXCLUIR:
                        // Example: with evidencias A, B, C and position 1, B is removed and C
                        // moves to index 1. Popups read indexes afresh each time they are built,
                        // so later popups use the new positions.
                        Evidencia e = evidencias.get(resultEvidencias.getPosition());
                        evidencias.remove(resultEvidencias.getPosition());

                        // The path is built from the check-in code and getCaminhoFoto; File.delete
                        // returns false and throws nothing when the file is missing.
                        File file = new File(Environment.getExternalStorageDirectory() + "/honda-mobile/checkins/" + evidenciasListener.getCodigoCheckin() + "/" + e.getCaminhoFoto());
                        file.delete();
                        evidenciasListener.setEvidencias(evidencias);
                        break;
                }
            }
        }
    }

    /**
     * Asks for confirmation before removing a marker. On Sim the view is hidden, not detached,
     * each photo path of the marking gets its own EXCLUIR request, and the marking leaves
     * marcacaoList; the server answers then remove the local evidences in onTaskFinished. Não only
     * cancels the dialog.
     */
    private void buildConfirmacaoPopup(final View v) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle("Atenção!");
        alert.setMessage("Tem certeza que deseja excluir a marcação? As evidências relacionadas serão excluídas.");

        alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // index ends on the last marking whose id equals the view id. If none matches, it
                // stays 0 and the marking at position 0 is used.
                int index = 0;
                int cont = 0;
                v.setVisibility(View.GONE);
                for (EvidenciaMarcacao e: marcacaoList ) {
                    if(v.getId() == e.getId()){
                        index = cont;
                    }
                    cont++;
                }

                for (CaminhoFoto foto : marcacaoList.get(index).getSequenciaEvidencia()) {
                    excluirEvidencias(foto.getSequenciaEvidenciaCaminho());
                }

                // Removal is local here; the shorter list reaches the server only with the next
                // manterEvidencias call, from a new marker or from save.
                marcacaoList.remove(index);
            }
        });

        alert.setNegativeButton("Não", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Asks the server to delete one photo by sequence number in mode EXCLUIR. The response is
     * handled in onTaskFinished.
     */
    private void excluirEvidencias(int sequenciaEvidencia) {
        final EvidenciaMultipart evidenciaFisica = new EvidenciaMultipart();
        evidenciaFisica.setCodigoCheckin(evidenciasListener.getCodigoCheckin());
        evidenciaFisica.setSequenciaEvidencia(sequenciaEvidencia);
        evidenciaFisica.setCodigoFilial(HONDAMobile.FilialOnline.getCodigoFilial());
        evidenciaFisica.setMode(ModoOperacao.EXCLUIR);
        // Deleting a marker with several photos starts one task per photo, and this field keeps
        // only the last one.
        manterEvidenciaTask = new PostTask(getActivity(), listener, evidenciaFisica, Service.Operation.MANTER_EVIDENCIA_CHECKIN);
        manterEvidenciaTask.execute();
    }

    /**
     * Uploads the PNG that createBitmap wrote, as an INCLUIR request with sequence 0, position 0
     * and fixed part and type values, through MANTER_EVIDENCIA_CHECKIN. sketchSalvo is set before
     * the request starts.
     */
    public void salvarSketch() {
        sketchSalvo = true;
        File root = Environment.getExternalStorageDirectory();
        // Same directory and file name that createBitmap writes, so the Uri points at that freshly
        // written file.
        String path = "honda-mobile/checkins/" + evidenciasListener.getCodigoCheckin() + "/sketchHonda.png";
        Uri uri = Uri.fromFile(new File(root, path));

        EvidenciaMultipart evidenciaMultipart = new EvidenciaMultipart();
        evidenciaMultipart.setCodigoCheckin(evidenciasListener.getCodigoCheckin());
        evidenciaMultipart.setCodigoFilial(HONDAMobile.FilialOnline.getCodigoFilial());
        evidenciaMultipart.setCodigoTipoVeiculo(21);
        evidenciaMultipart.setCodigoParteVeiculo(191);
        evidenciaMultipart.setDescricaoParteVeiculo("Honda");
        evidenciaMultipart.setPosition(0);
        evidenciaMultipart.setMode(ModoOperacao.INCLUIR);
        evidenciaMultipart.setObservacao("SketchHonda");
        evidenciaMultipart.setSequenciaEvidencia(0);
        evidenciaMultipart.setImageName("sketchHonda.png");
        evidenciaMultipart.setImageUri(uri);
        manterEvidenciaTask = new PostTask(getActivity(), listener, evidenciaMultipart, Service.Operation.MANTER_EVIDENCIA_CHECKIN);
        manterEvidenciaTask.execute();
    }

    /**
     * Only salvar_actbar is handled here; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.salvar_actbar:
                try {
                    // Order matters: write the bitmap file, send the markings, then upload the
                    // sketch file. A failed write stops the later steps, and its exception, like any
                    // other, ends up in the dialog.
                    createBitmap(llSketch);
                    manterEvidencias();
                    salvarSketch();
                } catch (Exception ex) {
                    DialogHelper.showOkDialog(getActivity().getFragmentManager(),"Atenção!",ex.getMessage(),null);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Captures llSketch through its drawing cache, which renders the sketch and its visible marker
     * children, so markers hidden by deletion are not drawn. The bitmap is written as PNG; the
     * quality value 100 is ignored because PNG is lossless.
     */
    private void createBitmap(View v) throws IOException {
        Bitmap bitmap;

        // The cache has to be enabled and built before getDrawingCache returns the bitmap.
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        bitmap = v.getDrawingCache();

        try {
            // The check-in directory must already exist. Otherwise FileNotFoundException is logged
            // and passed on, and no file is written.
            FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/honda-mobile/checkins/" + evidenciasListener.getCodigoCheckin() + "/sketchHonda.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException IOe) {
            IOe.printStackTrace();
            throw IOe;
        }
    }

    /**
     * Receives every PostTask answer. Only successful, non-null MANTER_EVIDENCIA_CHECKIN answers
     * are read; INCLUIR_EVIDENCIA answers and failed calls are ignored here.
     */
    @Override
    public void onTaskFinished(String response,Object data, Service.Operation op, boolean success) {
        if (success) {
            if (response != null) {
                switch (op) {
                    case MANTER_EVIDENCIA_CHECKIN:
                        try {
                            // The sequence number in the response picks the deleted photo's
                            // entry in evidencias.
                            ManterEvidenciaCheckinResposta manterEvidenciaCheckinResposta = new ManterEvidenciaCheckinResposta(new JSONObject(response));
                            if (manterEvidenciaCheckinResposta.getResposta().isOk()) {
                                // salvarSketch sets sketchSalvo so that the sketch upload's own
                                // answer removes no local entry or file; that answer clears it.
                                if(!sketchSalvo) {
                                    // At most one evidence is removed per answer, since the loop
                                    // breaks right after removing. Example: an answer with
                                    // sequence 7 removes the first evidence with sequence 7,
                                    // deletes its file and passes the list back via setEvidencias;
                                    // if none has 7, nothing changes.
                                    for (Evidencia e : evidencias) {
                                        if (e.getSequenciaEvidencia() != manterEvidenciaCheckinResposta.getSequenciaEvidencia())
                                            continue;
                                        evidencias.remove(e);

                                        File file = new File(Environment.getExternalStorageDirectory() + "/honda-mobile/checkins/" + evidenciasListener.getCodigoCheckin() + "/" + e.getCaminhoFoto());
                                        file.delete();
                                        evidenciasListener.setEvidencias(evidencias);
                                        break;
                                    }
                                } else sketchSalvo = false;
                            } else {
                                // Any answer that is not OK shows this deletion error, whichever
                                // request it answers.
                                DialogHelper.showOkDialog(getActivity().getFragmentManager(), "Erro!","Não foi possível excluir as evidencias.", null);
                            }
                        } catch (JSONException jex) {
                            // A response that is not valid JSON is only logged.
                            jex.printStackTrace();
                        }
                        break;
                }
            }
        }
    }
}
