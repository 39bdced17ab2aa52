package com.ixmedor.condoprosupervisao.Correspondencias.Model;

import com.ixmedor.condoprosupervisao.CorrespondenciaSimples.Model.CorrespondenciaModel;

/**
 * One piece of mail. Its fields and JSON keys are those of CorrespondenciaModel; this name keeps
 * its own Sugar table (CORRESPONDENCIA), where the in-progress list is kept offline.
 */
public class Correspondencia extends CorrespondenciaModel {

    public Correspondencia() {
        super();
    }
}
