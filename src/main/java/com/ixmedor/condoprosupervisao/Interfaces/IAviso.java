/*
 * Mixes one request, EnviarAviso, with callbacks that report a fetched list, no notices, a Volley
 * error, a sent notice's result and a push status.
 */
package com.ixmedor.condoprosupervisao.Interfaces;

import com.android.volley.VolleyError;
import com.ixmedor.condoprosupervisao.Aviso.Aviso;

import java.util.List;

/**
 * Interface para a busca e envio de avisos.
 */
public interface IAviso {
    void AvisosObtidos(List<Aviso> lista);
    void ServiceError(VolleyError erro);
    void SemAviso();
    void EnviarAviso(String mensagem);
    void AvisoEnviado(String resultado);
    void PushEnviado(boolean status);
}
