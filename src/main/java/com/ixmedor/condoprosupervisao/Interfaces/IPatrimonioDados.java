/*
 * Single callback, AvancarClick, receiving the Patrimonio being handled.
 */
package com.ixmedor.condoprosupervisao.Interfaces;

import com.ixmedor.condoprosupervisao.Patrimonio.Patrimonio;

public interface IPatrimonioDados {
    void AvancarClick(Patrimonio patrimonio);
}
