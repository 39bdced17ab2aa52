/*
 * Two callbacks, EditarPatrimonio and MostrarFilhos, each receiving the Patrimonio item that was
 * acted on.
 */
package com.ixmedor.condoprosupervisao.Interfaces;

import com.ixmedor.condoprosupervisao.Patrimonio.Patrimonio;

public interface IPatrimonioClick {
    void EditarPatrimonio(Patrimonio iPatrimonio);
    void MostrarFilhos(Patrimonio patrimonio);
}
