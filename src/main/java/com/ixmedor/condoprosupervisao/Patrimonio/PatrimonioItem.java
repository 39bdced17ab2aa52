/*
 * Holds one reference asset by id, description and family, and toString returns the description,
 * so a list built from these items shows their descriptions.
 */
package com.ixmedor.condoprosupervisao.Patrimonio;

import java.io.Serializable;

/**
 * A reference asset (a model of asset) offered when a new asset is registered.
 */
public class PatrimonioItem implements Serializable {
    public static String TAG = "PatrimonioItem";

    private int Id;
    private String Descricao;
    private String Familia;

    public PatrimonioItem(int id, String descricao, String familia) {
        Id = id;
        Descricao = descricao;
        Familia = familia;
    }

    public int getId() { return Id; }

    public String getDescricao() { return Descricao; }

    public String getFamilia() { return Familia; }

    @Override
    public boolean equals(Object o) {
        // Two items are equal when their ids match, whatever their description or family; hashCode
        // returns the id, so equal items also hash alike.
        return o instanceof PatrimonioItem && ((PatrimonioItem) o).Id == Id;
    }

    @Override
    public int hashCode() { return Id; }

    @Override
    public String toString() { return Descricao; }
}
