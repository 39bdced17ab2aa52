/*
 * Holds an asset type or environment with an id, a control number, a name and a description;
 * toString yields the name for list display.
 */
package com.ixmedor.condoprosupervisao.Patrimonio;

import java.io.Serializable;

/**
 * A type or an environment of asset: id and controle identify it, nome is what the lists show.
 */
public class PatrimonioTipo implements Serializable {
    public static String TAG = "PatrimonioTipo";
    public static String TAG_TIPO = "PatrimonioTipoTipo";

    private int Id;
    private int Controle;
    private String Nome;
    private String Descricao;

    public PatrimonioTipo(int id, int controle, String nome, String descricao) {
        Id = id;
        Controle = controle;
        Nome = nome;
        Descricao = descricao;
    }

    /**
     * Short form: controle repeats the id and descricao repeats the name, so (3, "Piscina") gives
     * controle 3 and descricao "Piscina".
     */
    public PatrimonioTipo(int id, String nome) {
        this(id, id, nome, nome);
    }

    public int getId() { return Id; }

    public int getControle() { return Controle; }

    public String getNome() { return Nome; }

    @Override
    public boolean equals(Object o) {
        // Equality needs both id and name to match; String.valueOf keeps a null name from
        // throwing, and hashCode on the id alone agrees with this.
        return o instanceof PatrimonioTipo && ((PatrimonioTipo) o).Id == Id
                && String.valueOf(((PatrimonioTipo) o).Nome).equals(String.valueOf(Nome));
    }

    @Override
    public int hashCode() { return Id; }

    @Override
    public String toString() { return Nome; }
}
