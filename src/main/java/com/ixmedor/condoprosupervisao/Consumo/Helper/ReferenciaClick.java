/*
 * Single-method callback that receives an object and an int.
 */
package com.ixmedor.condoprosupervisao.Consumo.Helper;

public interface ReferenciaClick {
    void click(Object object, int i);
}
