/*
 * Callback that hands the clicked list item's model to a listener.
 */
package com.ixmedor.condoprosupervisao.Inspecoes.Interface;

public interface ClickRecyclerView_Interface {
    void onCustomClick(Object model);
}
