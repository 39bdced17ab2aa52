package com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest;

import java.util.ArrayList;
import java.util.List;

/**
 * The controles of the mail being delivered together, handed from step to step as JSON.
 */
public class ListEntregas {

    private List<String> controles = new ArrayList<>();

    public List<String> getControles() {
        return controles;
    }
}
