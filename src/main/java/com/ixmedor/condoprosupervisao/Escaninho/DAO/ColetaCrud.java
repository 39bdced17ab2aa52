/*
 * Persists Coleta records through the ICrud contract. Gravar parses a JSON string into a Coleta
 * and saves a fresh copy of it. ConsultarColetas and ConsultarColetasUnidade read the stored
 * records, and the delete methods remove one record by numeric ID or all of them. Each method
 * catches its own exceptions, logs them, and reports failure as false or null instead of throwing.
 */
package com.ixmedor.condoprosupervisao.Escaninho.DAO;

import android.util.Log;

import com.ixmedor.condoprosupervisao.Escaninho.Model.Coleta;
import com.ixmedor.condoprosupervisao.Interfaces.ICrud;
import com.google.gson.Gson;

import java.util.List;

public class ColetaCrud implements ICrud {
    Gson gson = new Gson();

    @Override
    public boolean Gravar(String objetoEscaninho) {
        try {


            Coleta modelTelaCadastro = gson.fromJson(objetoEscaninho, Coleta.class);

            // Only unidade, usuario, data and hora are passed to the new Coleta that gets saved,
            // so other values in the JSON do not reach it through this path.
            Coleta cadastroTagData = new Coleta(modelTelaCadastro.getUnidade(),modelTelaCadastro.getUsuario(),modelTelaCadastro.getData(),modelTelaCadastro.getHora());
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

    public List<Coleta> ConsultarColetas(){

        try{


            // Returns every stored Coleta; null rather than an empty list means the read threw.
            return Coleta.listAll(Coleta.class);
        }
        catch (Exception error){

            Log.i("ColetaCrudDeletar: ",error.getMessage());
        }
        return null;
    }

    public boolean ConsultarColetasUnidade(String unidadeAtual){
try{
    // True when at least one record has exactly this unidade; no match and a failed query both
    // give false.
    List<Coleta> cadastroTagData =  Coleta.find(Coleta.class, "unidade = ?", unidadeAtual);

    if(cadastroTagData.size() > 0){
        return true;
    }
}
        catch (Exception error){

            Log.i("ColetaCrudDeletar: ",error.getMessage());
        }
        return false;
    }

    @Override
    public boolean Deletar(String objetoEscaninho) {

        try{
        // The string must parse as an int, so "12" looks up ID 12. A non-numeric string throws, is
        // caught and yields false, as does an ID with no record.
        Coleta coleta = Coleta.findById( Coleta.class,Integer.valueOf(Integer.parseInt(objetoEscaninho)));

        if(coleta != null){

            coleta.delete();

            return true;
        }

        }
        catch (Exception error){

            Log.i("EscaninhoCrudDeletar: ",error.getMessage());
        }

        return false;
    }

    @Override
    public boolean DeletarTodos() {

        try{
            Coleta.deleteAll(Coleta.class);

            return true;
        }
        catch (Exception error){

            Log.i("EscaninhoCrudDeletar: ",error.getMessage());
        }

        return false;

    }





}
