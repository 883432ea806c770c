/*
 * The screen gets an EvidenciaMultipart, the marker id and the check-in code through its intent,
 * lets the user photograph and annotate the evidence, and posts it with PostTask. onTaskFinished
 * parses the reply. Only an ok reply updates the shared EvidenciasFragment.marcacaoList and
 * returns the multipart with RESULT_OK; any other reply leaves the screen open with an error
 * dialog. The mode set by the caller decides whether delete is offered, and excluir switches it to
 * EXCLUIR. The photo folder is built the same way as in CheckinActivity, so both screens read and
 * write the same files.
 */
package com.example.hondamobile.checkin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.example.hondamobile.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import linx.lib.model.general.ModoOperacao;
import linx.lib.model.oficina.checkin.CaminhoFoto;
import linx.lib.model.oficina.checkin.EvidenciaMarcacao;
import linx.lib.model.oficina.evidencia.EvidenciaMultipart;
import linx.lib.model.oficina.evidencia.ManterEvidenciaCheckinResposta;
import linx.lib.util.io.ImageUtilities;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.ui.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes, edits or deletes one photo evidence of a sketch marker (MANTER_EVIDENCIA_CHECKIN). The
 * result carries the multipart back to EvidenciasFragment.
 */
public class ManutencaoEvidenciaActivity extends AppCompatActivity implements OnPostTaskListener {

    /**
     * Lets onActivityResult recognise the camera's reply.
     */
    private static final int REQUEST_FOTO = 1;
    /**
     * Passed to ImageUtilities.shrinkImage as height then width when the preview is loaded.
     */
    private static final int PIC_HEIGHT = 480;
    private static final int PIC_WIDTH = 640;
    /**
     * Must match the authority of the app's declared FileProvider, or getUriForFile cannot resolve
     * the file.
     */
    private static final String AUTORIDADE = "com.example.hondamobile.fileprovider";

    /**
     * Arrives in the intent and is changed in place by the photo, save and delete steps. It goes
     * back as the "evidencia_multipart" result extra.
     */
    private EvidenciaMultipart evidenciaMultipart;
    /** Id of the marker view, which is also the id of its EvidenciaMarcacao. */
    private int idMarcacao;
    private File pasta;
    /** File the camera was asked to write; it becomes the evidence photo on RESULT_OK. */
    private File arquivoFoto;

    private ImageView ivFoto;
    private EditText etObservacao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manutencao_evidencia);

        Intent intent = getIntent();
        evidenciaMultipart = intent.getParcelableExtra("evidencia_multipart");
        // Defaults to -1 when the caller sends no id. atualizarMarcacao then matches only a
        // marking whose id is -1.
        idMarcacao = intent.getIntExtra("id", -1);
        // A missing "checkin" extra gives folder 0.
        pasta = new File(Environment.getExternalStorageDirectory(), "honda-mobile/checkins/" + intent.getIntExtra("checkin", 0));

        ivFoto = findViewById(R.id.iv_foto_evidencia);
        etObservacao = findViewById(R.id.et_observacao_evidencia);
        Button btExcluir = findViewById(R.id.bt_excluir_evidencia);

        etObservacao.setText(evidenciaMultipart.getObservacao());
        // When editing, this shows the stored photo. A new evidence has no image name yet, so
        // nothing is loaded.
        mostrarFoto();
        // Only an existing evidence can be deleted.
        btExcluir.setVisibility(evidenciaMultipart.getMode() == ModoOperacao.ALTERAR ? View.VISIBLE : View.GONE);

        findViewById(R.id.bt_foto).setOnClickListener(v -> tirarFoto());
        findViewById(R.id.bt_salvar_evidencia).setOnClickListener(v -> salvar());
        btExcluir.setOnClickListener(v -> excluir());
    }

    private void tirarFoto() {
        // The folder is created again so the camera can write into it. mkdirs on an existing
        // folder does nothing.
        pasta.mkdirs();
        // The name has the form evidencia_<marker id>_<millis>.jpg, so repeated shots for one
        // marker get different files.
        arquivoFoto = new File(pasta, "evidencia_" + idMarcacao + "_" + System.currentTimeMillis() + ".jpg");
        // The camera receives a content Uri, not a file path. The flags below grant it write and
        // read access to that Uri only.
        Uri uri = FileProvider.getUriForFile(this, AUTORIDADE, arquivoFoto);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_FOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves the earlier photo name and Uri as they were.
        if (requestCode == REQUEST_FOTO && resultCode == RESULT_OK) {
            // Only the bare file name is stored; mostrarFoto and the marking update resolve it
            // against pasta.
            evidenciaMultipart.setImageName(arquivoFoto.getName());
            // PostTask uploads the file at imageUri.getPath(), so a file Uri is kept here.
            evidenciaMultipart.setImageUri(Uri.fromFile(arquivoFoto));
            mostrarFoto();
        }
    }

    private void mostrarFoto() {
        // Returns when there is no image name yet, so no file is opened.
        if (TextUtils.isEmpty(evidenciaMultipart.getImageName())) {
            return;
        }
        // try-with-resources closes the stream. A missing or unreadable file is only logged, and
        // the preview keeps its previous image.
        try (InputStream entrada = new BufferedInputStream(new FileInputStream(new File(pasta, evidenciaMultipart.getImageName())))) {
            ivFoto.setImageBitmap(ImageUtilities.shrinkImage(entrada, PIC_HEIGHT, PIC_WIDTH));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void salvar() {
        // Saving needs a photo. The dialog leaves the screen open so the user can take one first.
        if (TextUtils.isEmpty(evidenciaMultipart.getImageName())) {
            DialogHelper.showOkDialog(getFragmentManager(), "Atenção", "Tire a foto da evidência antes de salvar.", null);
            return;
        }
        // The observation is copied from the field only on save. A delete sends whatever
        // observation came in with the intent.
        evidenciaMultipart.setObservacao(etObservacao.getText().toString());
        enviar();
    }

    private void excluir() {
        // The new mode travels with the multipart, so both the request and atualizarMarcacao treat
        // it as a removal.
        evidenciaMultipart.setMode(ModoOperacao.EXCLUIR);
        // Nothing is uploaded for a delete.
        evidenciaMultipart.setImageUri(null);
        enviar();
    }

    private void enviar() {
        // This activity is both the context and the listener, so the reply arrives in
        // onTaskFinished.
        new PostTask(this, this, evidenciaMultipart, Service.Operation.MANTER_EVIDENCIA_CHECKIN).execute();
    }

    @Override
    public void onTaskFinished(String response, Object data, Service.Operation op, boolean success) {
        // Kept for a failed request, a null body, unparsable JSON, or a not-ok answer that has no
        // messages.
        String mensagem = "Não foi possível gravar a evidência.";
        if (success && response != null) {
            try {
                ManterEvidenciaCheckinResposta resposta = new ManterEvidenciaCheckinResposta(new JSONObject(response));
                // The shared marking list is updated before finish, so the check-in screen already
                // sees the change when the result reaches it.
                if (resposta.getResposta().isOk()) {
                    atualizarMarcacao(resposta.getSequenciaEvidencia());
                    setResult(RESULT_OK, new Intent().putExtra("evidencia_multipart", evidenciaMultipart));
                    finish();
                    return;
                }
                // Server messages are joined one per line. For example, messages "A" and "B"
                // become "A\nB".
                if (!resposta.getResposta().getMensagens().isEmpty()) {
                    mensagem = TextUtils.join("\n", resposta.getResposta().getMensagens());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        DialogHelper.showOkDialog(getFragmentManager(), "Erro!", mensagem, null);
    }

    /**
     * Keeps the photo list of the marking with this marker's id in step with the server.
     */
    private void atualizarMarcacao(int sequenciaServidor) {
        // Only a new evidence takes the sequence assigned by the server. An existing one keeps its
        // own sequence, which the ALTERAR and EXCLUIR branches match on.
        if (evidenciaMultipart.getMode() == ModoOperacao.INCLUIR) {
            evidenciaMultipart.setSequenciaEvidencia(sequenciaServidor);
        }
        // Every marking whose id equals the marker id is updated; the others are skipped.
        for (EvidenciaMarcacao marcacao : EvidenciasFragment.marcacaoList) {
            if (marcacao.getId() != idMarcacao) {
                continue;
            }
            switch (evidenciaMultipart.getMode()) {
                case INCLUIR:
                    CaminhoFoto caminhoFoto = new CaminhoFoto();
                    caminhoFoto.setSequenciaEvidenciaCaminho(evidenciaMultipart.getSequenciaEvidencia());
                    caminhoFoto.setCaminhoFoto(evidenciaMultipart.getImageName());
                    // Example: server sequence 1 with image evidencia_3_<millis>.jpg appends the
                    // entry (1, that name) to this marking's photo list.
                    marcacao.getSequenciaEvidencia().add(caminhoFoto);
                    break;
                case ALTERAR:
                    for (CaminhoFoto foto : marcacao.getSequenciaEvidencia()) {
                        // Each photo entry with the same sequence gets the new file name; entries
                        // with other sequences are left unchanged.
                        if (foto.getSequenciaEvidenciaCaminho() == evidenciaMultipart.getSequenciaEvidencia()) {
                            foto.setCaminhoFoto(evidenciaMultipart.getImageName());
                        }
                    }
                    break;
                case EXCLUIR:
                    // The iterator's remove is used because removing from the list inside a
                    // for-each would throw ConcurrentModificationException.
                    Iterator<CaminhoFoto> fotos = marcacao.getSequenciaEvidencia().iterator();
                    while (fotos.hasNext()) {
                        if (fotos.next().getSequenciaEvidenciaCaminho() == evidenciaMultipart.getSequenciaEvidencia()) {
                            fotos.remove();
                        }
                    }
                    break;
            }
        }
    }
}
