// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.util.net;

public final class Service {

    public enum Operation {
        OBTER_CHECKLIST("/checklist/obter"),
        MANTER_CHECKLIST_MECANICO("/checklist/manter"),
        LISTA_EVIDENCIAS("/evidencias/listar"),
        INCLUIR_EVIDENCIA("/evidencias/marcacoes"),
        MANTER_EVIDENCIA_CHECKIN("/evidencias/manter"),
        MANTER_PDF_CHECKIN("/pdf/checkin"),
        IMPRESSAO_OS("/pdf/os"),
        RECUPERAR_PDF("/pdf/recuperar");

        private final String path;

        Operation(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
