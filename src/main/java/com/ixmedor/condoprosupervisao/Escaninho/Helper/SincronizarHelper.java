/*
 * Turns a JSON reply into rows for the registration screen. Gson parses the reply into a
 * CadastroTag, and then each Patrimonio, its Filho entries and their Identificadores are walked so
 * that each identifier yields one ModelTelaCadastro. Each row carries the parent serial as ip, the
 * child serial as canal, the identifier serial as unidade, and the three controle values.
 * Identifiers whose unidade EscaninhoCrud.ConsultaRegistroExistente reports as already stored are
 * skipped.
 */
package com.ixmedor.condoprosupervisao.Escaninho.Helper;

import android.util.Log;

import com.ixmedor.condoprosupervisao.Escaninho.DAO.EscaninhoCrud;
import com.ixmedor.condoprosupervisao.Escaninho.Model.CadastroTag;
import com.ixmedor.condoprosupervisao.Escaninho.Model.Filho;
import com.ixmedor.condoprosupervisao.Escaninho.Model.Identificadores;
import com.ixmedor.condoprosupervisao.Escaninho.Model.ModelTelaCadastro;
import com.ixmedor.condoprosupervisao.Escaninho.Model.Patrimonio;
import com.google.gson.Gson;

import java.util.ArrayList;

public class SincronizarHelper {

    Gson gson = new Gson();
    /**
     * These fields hold the values of the current loop level and are overwritten as the nested
     * loops advance; they persist on the instance between calls.
     */
    String unidade = null, ip = null, canal = null, identificador = null, controlePai = null, controleFilho=null, controleIdentificador=null;

    public  ArrayList<ModelTelaCadastro> TratarDados(String Retorno){

        CadastroTag cadastroTag = gson.fromJson(Retorno,CadastroTag.class);

        ArrayList<ModelTelaCadastro> model = new ArrayList<>();
        for (int p = 0; p < cadastroTag.getPatrimonio().size(); p++) {
            Patrimonio pai = cadastroTag.getPatrimonio().get(p);
            ip = pai.getConfiguracoes().getSerial();
            controlePai = pai.getControle();
            for (int f = 0; f < pai.getFilho().size(); f++) {
                Filho filho = pai.getFilho().get(f);
                canal = filho.getConfiguracoes().getSerial();
                controleFilho = filho.getControle();
                // Only identificadores is null-checked; the patrimonio and filho lists and each
                // configuracoes object are dereferenced directly.
                if (filho.getIdentificadores() != null) {
                    for (int i = 0; i < filho.getIdentificadores().size(); i++) {
                        Identificadores identificadores = filho.getIdentificadores().get(i);
                        unidade = identificadores.getSerial();
                        controleIdentificador = identificadores.getControle();
                        boolean existeRegistro = EscaninhoCrud.ConsultaRegistroExistente(unidade);
                        if (!existeRegistro) {
                            // New rows get an empty ControleInterno.
                            model.add(new ModelTelaCadastro(unidade, ip, canal, "", controlePai, controleFilho, controleIdentificador));
                        }
                    }
                }
            }
            Log.i("", "");
        }
        Log.i("", "");

return model;
    }
}
