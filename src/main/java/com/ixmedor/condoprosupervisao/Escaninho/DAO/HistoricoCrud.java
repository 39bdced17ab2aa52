/*
 * Saves and clears HistoricoNotificacoes records through the ICrud contract. Gravar parses a JSON
 * string and stores a new record built from data, hora, unidade and usuario, and DeletarTodos
 * removes all of them. The remaining operations return fixed values without touching storage.
 */
package com.ixmedor.condoprosupervisao.Escaninho.DAO;

import android.util.Log;

import com.ixmedor.condoprosupervisao.Escaninho.Model.HistoricoNotificacoes;
import com.ixmedor.condoprosupervisao.Interfaces.ICrud;
import com.google.gson.Gson;

public class HistoricoCrud implements ICrud {
    Gson gson = new Gson();

    @Override
    public boolean Gravar(String objetoEscaninho) {
        try {


            HistoricoNotificacoes modelTelaCadastro = gson.fromJson(objetoEscaninho, HistoricoNotificacoes.class);

            // The constructor takes data, hora, unidade, usuario in that order, unlike Coleta's
            // unidade-first order. A parse or save failure is logged and gives false.
            HistoricoNotificacoes cadastroTagData = new HistoricoNotificacoes(modelTelaCadastro.getData(),modelTelaCadastro.getHora(),modelTelaCadastro.getUnidade(),modelTelaCadastro.getUsuario());
            cadastroTagData.save();

            return true;
        }
        catch (Exception error){

            Log.i("Error Gravar Coleta",error.getMessage());
        }

        return false;

    }

    @Override
    public boolean Atualizar(String objetoEscaninho) {
        return false;
    }

    @Override
    public void Consultar(String objetoEscaninho) {
    }

    @Override
    public boolean Deletar(String objetoEscaninho) {


        // Returns true without removing anything; history records are removed only through
        // DeletarTodos.
        return true;
    }




    @Override
    public boolean DeletarTodos() {

        try{
            HistoricoNotificacoes.deleteAll(HistoricoNotificacoes.class);

            return true;
        }
        catch (Exception error){

            Log.i("EscaninhoCrudDeletar: ",error.getMessage());
        }

        return false;

    }





}
