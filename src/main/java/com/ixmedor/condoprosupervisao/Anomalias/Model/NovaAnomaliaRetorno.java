package com.ixmedor.condoprosupervisao.Anomalias.Model;

import java.util.List;

/**
 * Reply of the create and edit routes, with the same fields as AnomaliaRetorno.
 */
public class NovaAnomaliaRetorno extends AnomaliaRetorno {
    public List<String> getMensagensErro() {
        return getMensagemErro();
    }
}
