// Stand-in for the outside br.linx.dmscore library: written from its callers in this app.
package br.linx.dmscore.model.oficina;

public class CategoriaOS {

    private int categoriaOS;
    private String desCategoria;

    public int getCategoriaOS() {
        return categoriaOS;
    }

    public String getDesCategoria() {
        return desCategoria;
    }
}
