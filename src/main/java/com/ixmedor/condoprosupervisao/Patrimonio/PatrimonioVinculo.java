package com.ixmedor.condoprosupervisao.Patrimonio;

import java.io.Serializable;

/**
 * An asset that a new or edited asset can be linked to (its parent): controle identifies it,
 * descricao is what the list shows.
 */
public class PatrimonioVinculo implements Serializable {
    private int Id;
    private int Controle;
    private String Descricao;
    private String Grupo;

    public PatrimonioVinculo(int id, int controle, String descricao, String grupo) {
        Id = id;
        Controle = controle;
        Descricao = descricao;
        Grupo = grupo;
    }

    public int getControle() { return Controle; }

    @Override
    public String toString() { return Descricao; }
}
