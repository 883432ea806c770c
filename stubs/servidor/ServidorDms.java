// Stand-in for the dealer-management (DMS) server, written from the app's calls: a small working replacement that
// keeps checklists, markings, evidences and OS numbers in memory, and uploaded files and built PDFs under a folder.
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import java.io.*;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class ServidorDms extends NanoHTTPD {
	private static final String JSON = "application/json; charset=UTF-8";
	private final File arquivos, pdfs;
	private final JsonArray modelo = ler("checklist.json").getAsJsonArray(), categorias = ler("categorias.json").getAsJsonArray();
	private final Map<String, Map<Integer, JsonArray>> checklists = new HashMap<>();
	private final Map<Integer, JsonArray> marcacoes = new HashMap<>();
	private final Map<String, TreeMap<Integer, Evidencia>> grupos = new HashMap<>();
	private final Map<String, Integer> contadores = new HashMap<>();
	private final Map<Integer, int[]> ordens = new HashMap<>();
	private int proximaOS = 1001;

	private static class Evidencia {
		int parte;
		String descricao, observacao, arquivo;
	}

	private static class Falha extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Falha(String mensagem) {
			super(mensagem);
		}
	}

	public ServidorDms(int porta, File pasta) {
		super("127.0.0.1", porta);
		arquivos = new File(pasta, "arquivos");
		pdfs = new File(pasta, "pdf");
	}

	public int getPorta() {
		return getListeningPort();
	}

	public static void main(String[] args) throws Exception {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File pasta = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("dms").toFile();
		ServidorDms servidor = new ServidorDms(porta, pasta);
		servidor.start();
		System.out.println("Servidor DMS em http://127.0.0.1:" + servidor.getPorta() + " (pasta " + pasta.getAbsolutePath() + ")");
		Thread.currentThread().join();
	}

	@Override
	public Response serve(IHTTPSession s) {
		String uri = s.getUri();
		try {
			if (s.getMethod() == Method.GET && uri.startsWith("/arquivos/"))
				return enviar(arquivos, uri.substring(10), null);
			if (s.getMethod() == Method.GET && uri.equals("/pdf/recuperar"))
				return recuperarPdf(parametros(s).get("PDFURL"));
			if (s.getMethod() != Method.POST)
				return texto(Status.NOT_FOUND, "Não encontrado: " + uri);
			if (uri.equals("/evidencias/manter")) {
				s.getHeaders().computeIfPresent("content-type", (k, v) -> v.contains("charset") ? v : v + "; charset=UTF-8");
				Map<String, String> enviados = new HashMap<>();
				s.parseBody(enviados);
				synchronized (this) {
					return json(manterEvidencia(parametros(s), enviados.get("arquivo")));
				}
			}
			JsonObject c = objeto(corpo(s));
			synchronized (this) {
				switch (uri) {
					case "/checklist/obter": return json(obterChecklist(c));
					case "/checklist/manter": return json(manterChecklist(c));
					case "/evidencias/listar": return json(listarEvidencias(c));
					case "/evidencias/marcacoes": return json(incluirMarcacoes(c));
					case "/pdf/checkin": return json(pdfCheckin(c));
					case "/pdf/os": return json(pdfOs(c));
					case "/LinxDms/checkin/categoriasOS": return json(categoriasOs(c));
					case "/LinxDms/checklist/geraOs": return newFixedLengthResponse(Status.OK, JSON, String.valueOf(geraOs(c)));
					default: return texto(Status.NOT_FOUND, "Não encontrado: " + uri);
				}
			}
		} catch (Exception e) {
			String mensagem = e instanceof Falha ? e.getMessage() : "Erro no servidor: " + e;
			if (uri.startsWith("/LinxDms/")) {
				JsonObject o = new JsonObject();
				o.addProperty("mensagem", mensagem);
				return newFixedLengthResponse(Status.BAD_REQUEST, JSON, o.toString());
			}
			JsonObject o = resposta(false, mensagem);
			if (uri.startsWith("/pdf/")) o.addProperty("pdfUrl", "");
			if (uri.equals("/evidencias/manter")) o.addProperty("sequenciaEvidencia", 0);
			return json(o);
		}
	}

	private JsonObject obterChecklist(JsonObject c) {
		int passo = inteiro(c, "passo");
		JsonObject p = new JsonObject();
		p.addProperty("passo", passo);
		p.addProperty("descricao", passoModelo(passo).get("descricao").getAsString());
		p.add("itensChecklist", itens(chave(inteiro(c, "nroCheckin"), inteiro(c, "ordemServico")), passo));
		JsonObject r = resposta(true);
		r.add("passo", p);
		return r;
	}

	private JsonObject passoModelo(int passo) {
		for (JsonElement e : modelo)
			if (e.getAsJsonObject().get("passo").getAsInt() == passo) return e.getAsJsonObject();
		throw new Falha("Passo inexistente: " + passo);
	}

	/** The template's items of the step overlaid with the saved answers. */
	private JsonArray itens(String chave, int passo) {
		Map<Integer, JsonObject> itens = new TreeMap<>();
		for (JsonElement d : passoModelo(passo).getAsJsonArray("itens")) {
			JsonObject i = new JsonObject();
			i.addProperty("item", itens.size() + 1);
			i.addProperty("descricao", d.getAsString());
			i.addProperty("resposta", "");
			i.addProperty("observacao", "");
			itens.put(itens.size() + 1, i);
		}
		for (JsonElement e : checklists.getOrDefault(chave, Map.of()).getOrDefault(passo, new JsonArray())) {
			JsonObject salvo = e.getAsJsonObject(), i = itens.computeIfAbsent(salvo.get("item").getAsInt(), k -> salvo.deepCopy());
			i.add("resposta", salvo.get("resposta"));
			i.add("observacao", salvo.get("observacao"));
		}
		JsonArray a = new JsonArray();
		itens.values().forEach(a::add);
		return a;
	}

	private JsonObject manterChecklist(JsonObject c) {
		JsonElement cat = c.get("categoria");
		JsonObject categoria = cat != null && cat.isJsonObject() ? cat.getAsJsonObject() : new JsonObject();
		int passo = inteiro(categoria, "passo");
		if (passo < 1 || passo > 4) return resposta(false, "Passo inválido");
		int checkin = inteiro(c, "nroCheckin"), os = inteiro(c, "ordemServico");
		if (checkin <= 0 && os <= 0) return resposta(false, "Informe o check-in ou a OS");
		JsonArray itens = new JsonArray();
		JsonElement lista = categoria.get("itensChecklist");
		if (lista != null && lista.isJsonArray()) for (JsonElement e : lista.getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject(), i = new JsonObject();
			i.addProperty("item", inteiro(o, "item"));
			i.addProperty("descricao", texto(o, "descricao"));
			i.addProperty("resposta", texto(o, "resposta"));
			i.addProperty("observacao", texto(o, "observacao"));
			itens.add(i);
		}
		checklists.computeIfAbsent(chave(checkin, os), k -> new TreeMap<>()).put(passo, itens);
		return resposta(true);
	}

	private JsonObject listarEvidencias(JsonObject c) {
		int checkin = inteiro(c, "nroCheckin"), os = inteiro(c, "nroOS");
		List<Evidencia> lista = new ArrayList<>(grupo("checkin_" + checkin).values());
		lista.addAll(grupo(grupoAssinatura(checkin, os)).values());
		JsonArray a = new JsonArray();
		for (Evidencia e : lista) {
			JsonObject o = new JsonObject();
			o.addProperty("codigoParte", e.parte);
			o.addProperty("caminhoFoto", e.arquivo == null ? "" : "http://127.0.0.1:" + getPorta() + "/arquivos/" + e.arquivo);
			a.add(o);
		}
		JsonObject r = resposta(true);
		r.add("evidencias", a);
		return r;
	}

	private JsonObject incluirMarcacoes(JsonObject c) throws IOException {
		int checkin = inteiro(c, "checkin");
		if (checkin <= 0) return resposta(false, "Check-in inválido: " + checkin);
		JsonElement l = c.get("evidencias");
		JsonArray lista = l != null && l.isJsonArray() ? l.getAsJsonArray().deepCopy() : new JsonArray();
		marcacoes.put(checkin, lista);
		File arquivo = new File(arquivos, "checkin_" + checkin + "/marcacoes.json");
		arquivo.getParentFile().mkdirs();
		Files.writeString(arquivo.toPath(), lista.toString());
		return resposta(true);
	}

	/** Part 188 (signature) is one per OS (per check-in while there is no OS); other parts get sequences per check-in. */
	private JsonObject manterEvidencia(Map<String, String> p, String enviado) throws IOException {
		String modo = p.getOrDefault("modo", "");
		int checkin = inteiro(p.get("codigoCheckin"), "codigoCheckin"), os = inteiro(p.get("nroOS"), "nroOS");
		int parte = inteiro(p.get("codigoParteVeiculo"), "codigoParteVeiculo"), seq = inteiro(p.get("sequenciaEvidencia"), "sequenciaEvidencia");
		if (!modo.matches("[IAE]")) throw new Falha("Modo inválido: " + modo);
		boolean assinatura = parte == 188;
		if (checkin <= 0 && (!assinatura || os <= 0)) throw new Falha("Check-in inválido: " + checkin);
		String nomeGrupo = assinatura ? grupoAssinatura(checkin, os) : "checkin_" + checkin;
		TreeMap<Integer, Evidencia> grupo = grupos.computeIfAbsent(nomeGrupo, k -> new TreeMap<>());
		if (assinatura) {
			seq = 1;
			if (!modo.equals("E")) modo = grupo.isEmpty() ? "I" : "A";
		} else if (modo.equals("I")) {
			seq = contadores.merge(nomeGrupo, 1, Integer::sum);
		}
		Evidencia e = grupo.get(seq);
		if (!modo.equals("I") && e == null) throw new Falha("Evidência inexistente: " + seq);
		if (modo.equals("E")) {
			grupo.remove(seq);
			apagar(e);
		} else {
			if (e == null) {
				e = new Evidencia();
				e.parte = parte;
				e.descricao = p.getOrDefault("descricaoParteVeiculo", "");
				grupo.put(seq, e);
			}
			e.observacao = p.getOrDefault("observacao", "");
			if (enviado != null) {
				apagar(e);
				String nome = p.getOrDefault("imageName", "");
				nome = (nome.isBlank() ? p.getOrDefault("arquivo", "") : nome).replaceAll(".*[/\\\\|]", "").replaceAll("[^\\w.-]", "_");
				e.arquivo = nomeGrupo + "/" + seq + "_" + (nome.isEmpty() || nome.startsWith(".") ? "arquivo" + nome : nome);
				File destino = new File(arquivos, e.arquivo);
				destino.getParentFile().mkdirs();
				Files.copy(new File(enviado).toPath(), destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		JsonObject r = resposta(true);
		r.addProperty("sequenciaEvidencia", seq);
		return r;
	}

	private static String grupoAssinatura(int checkin, int os) {
		return "assinatura_" + (os > 0 ? "os_" + os : "checkin_" + checkin);
	}

	private void apagar(Evidencia e) {
		if (e.arquivo != null) new File(arquivos, e.arquivo).delete();
		e.arquivo = null;
	}

	private JsonObject pdfCheckin(JsonObject c) throws Exception {
		int n = inteiro(c, "codigoCheckin");
		String nome = "checkin_" + n;
		if (n <= 0 || !marcacoes.containsKey(n) && grupo(nome).isEmpty() && !checklists.containsKey(nome))
			throw new Falha("Check-in inexistente: " + n);
		Document d = abrir(nome, "Check-in nº " + n);
		List<String[]> linhas = new ArrayList<>();
		for (JsonElement e : marcacoes.getOrDefault(n, new JsonArray())) {
			JsonObject m = e.getAsJsonObject();
			StringJoiner fotos = new StringJoiner(", ");
			JsonElement seqs = m.get("sequenciaEvidencia");
			if (seqs != null && seqs.isJsonArray()) for (JsonElement f : seqs.getAsJsonArray())
				fotos.add(inteiro(f.getAsJsonObject(), "sequenciaEvidenciaCaminho") + ": " + texto(f.getAsJsonObject(), "caminhoFoto"));
			linhas.add(new String[]{texto(m, "id"), texto(m, "tipo"), texto(m, "x"), texto(m, "y"), fotos.toString()});
		}
		secao(d, "Marcações", linhas, "Id", "Tipo", "X", "Y", "Fotos");
		linhas = new ArrayList<>();
		for (Map.Entry<Integer, Evidencia> e : grupo(nome).entrySet()) {
			Evidencia v = e.getValue();
			linhas.add(new String[]{"" + e.getKey(), v.parte + " " + v.descricao, v.observacao, v.arquivo == null ? "" : v.arquivo});
		}
		secao(d, "Evidências", linhas, "Seq.", "Parte", "Observação", "Arquivo");
		secaoChecklist(d, nome);
		if (c.has("fotos") && c.get("fotos").getAsBoolean()) for (Evidencia v : grupo(nome).values()) imagem(d, v);
		d.close();
		return pdfUrl(nome);
	}

	private JsonObject pdfOs(JsonObject c) throws Exception {
		int n = inteiro(c, "nroOS");
		int[] o = ordens.get(n);
		if (o == null) throw new Falha("OS inexistente: " + n);
		Document d = abrir("os_" + n, "Ordem de Serviço nº " + n);
		d.add(new Paragraph("Empresa " + o[2] + " / revenda " + o[3] + " - emitida pelo usuário " + inteiro(c, "codUsuario")));
		d.add(new Paragraph("Check-in: " + o[0]));
		d.add(new Paragraph("Categoria: " + o[1] + " - " + descricaoCategoria(o[1]) + "\n\n"));
		secaoChecklist(d, chave(o[0], n));
		TreeMap<Integer, Evidencia> assinatura = grupo(grupoAssinatura(o[0], n));
		for (Evidencia v : (assinatura.isEmpty() ? grupo(grupoAssinatura(o[0], 0)) : assinatura).values()) {
			d.add(new Paragraph("Assinatura do técnico:"));
			imagem(d, v);
		}
		d.close();
		return pdfUrl("os_" + n);
	}

	private Document abrir(String nome, String titulo) throws IOException {
		File dir = new File(pdfs, nome);
		dir.mkdirs();
		Document d = new Document(PageSize.A4);
		PdfWriter.getInstance(d, new FileOutputStream(new File(dir, nome + ".pdf")));
		d.open();
		d.add(new Paragraph(titulo, FontFactory.getFont(FontFactory.HELVETICA_BOLD, 16)));
		d.add(new Paragraph("Emitido em " + LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")) + "\n\n"));
		return d;
	}

	private void secaoChecklist(Document d, String chave) {
		List<String[]> linhas = new ArrayList<>();
		Map<String, String> nomes = Map.of("S", "Conforme", "N", "Não conforme", "", "Sem resposta");
		for (Integer passo : checklists.getOrDefault(chave, Map.of()).keySet())
			for (JsonElement e : itens(chave, passo)) {
				JsonObject i = e.getAsJsonObject();
				linhas.add(new String[]{"" + passo, texto(i, "item"), texto(i, "descricao"), nomes.get(texto(i, "resposta")), texto(i, "observacao")});
			}
		secao(d, "Checklist", linhas, "Passo", "Item", "Descrição", "Resposta", "Observação");
	}

	private static void secao(Document d, String titulo, List<String[]> linhas, String... cabecalho) {
		d.add(new Paragraph(titulo + " (" + linhas.size() + ")", FontFactory.getFont(FontFactory.HELVETICA_BOLD, 12)));
		PdfPTable t = new PdfPTable(cabecalho.length);
		t.setWidthPercentage(100);
		t.setSpacingBefore(4);
		t.setSpacingAfter(12);
		Font negrito = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 9), normal = FontFactory.getFont(FontFactory.HELVETICA, 9);
		for (String h : cabecalho) t.addCell(new Phrase(h, negrito));
		for (String[] l : linhas) for (String v : l) t.addCell(new Phrase(v, normal));
		d.add(linhas.isEmpty() ? new Paragraph("Nenhum registro.\n\n") : t);
	}

	private void imagem(Document d, Evidencia e) {
		if (e.arquivo == null) return;
		try {
			Image i = Image.getInstance(Files.readAllBytes(new File(arquivos, e.arquivo).toPath()));
			i.scaleToFit(240, 160);
			d.add(i);
		} catch (IOException | RuntimeException x) {
			d.add(new Paragraph("(imagem ilegível: " + e.arquivo + ")"));
		}
	}

	private static JsonObject pdfUrl(String nome) {
		JsonObject r = resposta(true);
		r.addProperty("pdfUrl", "C:\\DMS\\pdf\\" + nome + "\\" + nome + ".pdf");
		return r;
	}

	/** Maps the last two backslash-separated segments of the server path to pdf/<folder>/<file>. */
	private Response recuperarPdf(String url) throws IOException {
		String[] s = url == null ? new String[0] : url.split("\\\\");
		if (s.length < 2 || s[s.length - 2].isEmpty()) return texto(Status.BAD_REQUEST, "PDFURL inválido: " + url);
		return enviar(pdfs, s[s.length - 2] + "/" + s[s.length - 1], "application/pdf");
	}

	private Response enviar(File base, String caminho, String tipo) throws IOException {
		File f = new File(base, caminho);
		if (!f.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator))
			return texto(Status.FORBIDDEN, "Caminho recusado: " + caminho);
		if (!f.isFile()) return texto(Status.NOT_FOUND, "Arquivo inexistente: " + caminho);
		if (tipo == null) tipo = Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(f.getName()), "application/octet-stream");
		return newFixedLengthResponse(Status.OK, tipo, new FileInputStream(f), f.length());
	}

	private JsonObject categoriasOs(JsonObject c) {
		JsonObject r = resposta(true);
		r.add("listaCategoriaOS", categorias);
		return r;
	}

	private int geraOs(JsonObject c) {
		int checkin = inteiro(c, "nroCheckin"), categoria = inteiro(c, "categoria");
		if (descricaoCategoria(categoria) == null) throw new Falha("Categoria de OS inexistente: " + categoria);
		if (checkin <= 0) throw new Falha("Check-in inválido: " + checkin);
		ordens.put(proximaOS, new int[]{checkin, categoria, inteiro(c, "empresa"), inteiro(c, "revenda")});
		return proximaOS++;
	}

	private String descricaoCategoria(int codigo) {
		for (JsonElement e : categorias)
			if (e.getAsJsonObject().get("categoriaOS").getAsInt() == codigo) return e.getAsJsonObject().get("desCategoria").getAsString();
		return null;
	}

	private TreeMap<Integer, Evidencia> grupo(String nome) {
		return grupos.getOrDefault(nome, new TreeMap<>());
	}

	private static String chave(int checkin, int os) {
		return checkin > 0 ? "checkin_" + checkin : "os_" + os;
	}

	private static JsonObject resposta(boolean ok, String... mensagens) {
		JsonObject r = new JsonObject(), o = new JsonObject();
		JsonArray m = new JsonArray();
		for (String t : mensagens) m.add(t);
		r.addProperty("ok", ok);
		r.addProperty("erro", ok ? 0 : 1);
		r.add("mensagens", m);
		o.add("resposta", r);
		return o;
	}

	private static String texto(JsonObject o, String campo) {
		JsonElement e = o.get(campo);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int inteiro(JsonObject o, String campo) {
		return inteiro(texto(o, campo), campo);
	}

	private static int inteiro(String valor, String campo) {
		try {
			return valor == null || valor.isBlank() ? 0 : Integer.parseInt(valor.trim());
		} catch (NumberFormatException e) {
			throw new Falha("Valor inválido em " + campo + ": " + valor);
		}
	}

	private static JsonObject objeto(String corpo) {
		try {
			return JsonParser.parseString(corpo).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Falha("JSON inválido");
		}
	}

	private static Map<String, String> parametros(IHTTPSession s) {
		Map<String, String> p = new HashMap<>();
		s.getParameters().forEach((k, v) -> p.put(k, v.isEmpty() ? "" : v.get(0)));
		return p;
	}

	private static String corpo(IHTTPSession s) throws IOException {
		byte[] b = new byte[Integer.parseInt(s.getHeaders().getOrDefault("content-length", "0").trim())];
		new DataInputStream(s.getInputStream()).readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	private static JsonElement ler(String nome) {
		try (Reader r = new InputStreamReader(ServidorDms.class.getResourceAsStream(nome), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r);
		} catch (IOException e) {
			throw new UncheckedIOException("Dados do servidor não encontrados: " + nome, e);
		}
	}

	private static Response json(JsonObject o) {
		return newFixedLengthResponse(Status.OK, JSON, o.toString());
	}

	private static Response texto(Status status, String mensagem) {
		return newFixedLengthResponse(status, "text/plain; charset=UTF-8", mensagem);
	}
}
