/*
 * Pairs one PatrimonioTipo with a list of PatrimonioItem; the list passed in is stored and
 * returned as the same object, not copied.
 */
package com.ixmedor.condoprosupervisao.Patrimonio;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The reference assets of one type.
 */
public class PatrimonioRefTipo implements Serializable {
    private PatrimonioTipo Tipo;
    private ArrayList<PatrimonioItem> Items;

    public PatrimonioRefTipo(PatrimonioTipo tipo, ArrayList<PatrimonioItem> items) {
        Tipo = tipo;
        Items = items;
    }

    public PatrimonioTipo getTipo() { return Tipo; }

    public ArrayList<PatrimonioItem> getItems() { return Items; }
}
