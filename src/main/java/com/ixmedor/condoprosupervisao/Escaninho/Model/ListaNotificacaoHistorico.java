/*
 * Holds a list of HistoricoNotificacoes in the public field retorno, which is also exposed through
 * a getter and a setter; the field is null after the empty constructor.
 */
package com.ixmedor.condoprosupervisao.Escaninho.Model;

import java.util.List;

public class ListaNotificacaoHistorico {
    public List<HistoricoNotificacoes> retorno;

    public  ListaNotificacaoHistorico(){}

    public ListaNotificacaoHistorico(List<HistoricoNotificacoes> retorno) {
        this.retorno = retorno;
    }

    public List<HistoricoNotificacoes> getRetorno() {
        return retorno;
    }

    public void setRetorno(List<HistoricoNotificacoes> retorno) {
        this.retorno = retorno;
    }
}
