package com.ixmedor.condoprosupervisao.Anomalias;

/**
 * Gerenciamento de cliques para as anomalias.
 */
public interface Anomalias_click {
    /**
     * object is cast to Anomalia by the activity. position is the row index in the pending list
     * adapter.
     */
    void onCancelClick(Object object, int position);
    void onResolvedClick(Object object, int position);
    /**
     * Editing opens another screen, so no row index is needed.
     */
    void onEditClick(Object object);
}
