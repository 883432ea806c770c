// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.util.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import linx.lib.model.oficina.evidencia.EvidenciaMultipart;
import linx.lib.util.ui.DialogHelper;

public class PostTask {

    private final Activity activity;
    private final OnPostTaskListener listener;
    private final Object data;
    private final Service.Operation op;
    private String mensagemProgresso;

    public PostTask(Activity activity, OnPostTaskListener listener, Object data, Service.Operation op) {
        this.activity = activity;
        this.listener = listener;
        this.data = data;
        this.op = op;
    }

    public PostTask(Activity activity, OnPostTaskListener listener, String json, Service.Operation op) {
        this(activity, listener, (Object) json, op);
    }

    public PostTask(Activity activity, OnPostTaskListener listener, String json, Service.Operation op,
                    String mensagemProgresso) {
        this(activity, listener, (Object) json, op);
        this.mensagemProgresso = mensagemProgresso;
    }

    public void execute() {
        if (mensagemProgresso != null) {
            DialogHelper.showProgressDialog(activity.getFragmentManager(), mensagemProgresso);
        }
        String url = NetworkHelper.url(activity, op);
        new Thread(() -> {
            String resposta = null;
            boolean sucesso = false;
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) new URL(url).openConnection();
                con.setConnectTimeout(15000);
                con.setReadTimeout(60000);
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                if (data instanceof EvidenciaMultipart) {
                    enviarMultipart(con, (EvidenciaMultipart) data);
                } else {
                    con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    try (OutputStream out = con.getOutputStream()) {
                        out.write(String.valueOf(data).getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = con.getResponseCode();
                sucesso = status >= 200 && status < 300;
                resposta = ler(sucesso ? con.getInputStream() : con.getErrorStream());
            } catch (Exception e) {
                Log.e("PostTask", op + ": " + e);
                sucesso = false;
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
            final String corpo = resposta;
            final boolean ok = sucesso;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mensagemProgresso != null) {
                    DialogHelper.dismissProgressDialog(activity.getFragmentManager());
                }
                listener.onTaskFinished(corpo, data, op, ok);
            });
        }, "PostTask-" + op).start();
    }

    private static void enviarMultipart(HttpURLConnection con, EvidenciaMultipart e) throws IOException {
        String limite = "----linx" + System.nanoTime();
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + limite);
        try (OutputStream out = con.getOutputStream()) {
            campo(out, limite, "codigoCheckin", e.getCodigoCheckin());
            campo(out, limite, "codigoFilial", e.getCodigoFilial());
            campo(out, limite, "codigoParteVeiculo", e.getCodigoParteVeiculo());
            campo(out, limite, "codigoTipoVeiculo", e.getCodigoTipoVeiculo());
            campo(out, limite, "descricaoParteVeiculo", e.getDescricaoParteVeiculo());
            campo(out, limite, "modo", e.getMode() == null ? null : e.getMode().getCodigo());
            campo(out, limite, "observacao", e.getObservacao());
            campo(out, limite, "sequenciaEvidencia", e.getSequenciaEvidencia());
            campo(out, limite, "imageName", e.getImageName());
            campo(out, limite, "nroOS", e.getNroOS());
            if (e.getImageUri() != null) {
                String nome = e.getImageName() == null ? "" : e.getImageName().replace("\"", "");
                escrever(out, "--" + limite + "\r\nContent-Disposition: form-data; name=\"arquivo\"; filename=\""
                        + nome + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                copiar(new FileInputStream(e.getImageUri().getPath()), out);
                escrever(out, "\r\n");
            }
            escrever(out, "--" + limite + "--\r\n");
        }
    }

    private static void campo(OutputStream out, String limite, String nome, Object valor) throws IOException {
        escrever(out, "--" + limite + "\r\nContent-Disposition: form-data; name=\"" + nome + "\"\r\n\r\n"
                + (valor == null ? "" : valor) + "\r\n");
    }

    private static void escrever(OutputStream out, String texto) throws IOException {
        out.write(texto.getBytes(StandardCharsets.UTF_8));
    }

    private static String ler(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copiar(in, bytes);
        return bytes.toString("UTF-8");
    }

    private static void copiar(InputStream in, OutputStream out) throws IOException {
        try (InputStream entrada = in) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = entrada.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
