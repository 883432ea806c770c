// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.model.general;

public enum ModoOperacao {
    INCLUIR("I"), ALTERAR("A"), EXCLUIR("E");

    private final String codigo;

    ModoOperacao(String codigo) { this.codigo = codigo; }

    public String getCodigo() { return codigo; }

    public static ModoOperacao fromCodigo(String codigo) {
        for (ModoOperacao modo : values()) if (modo.codigo.equals(codigo)) return modo;
        return null;
    }
}
