/*
 * Stores equipment registrations as CadastroTagData rows, each holding indexed columns plus a
 * Patrimonio JSON document. Incoming JSON is parsed into ModelTelaCadastro, and JsonSave rebuilds
 * it as a Patrimonio with a single Filho for the canal. Gravar, Atualizar and AtualizarControle
 * save that JSON next to the plate name, unidade, canal and IP. Records are matched by the
 * Identificador column, which holds controleInterno, while static helpers query and set a tag
 * string per record. The controleInterno field carries the value Gravar generates into JsonSave,
 * so the two share this instance's state.
 */
package com.ixmedor.condoprosupervisao.Escaninho.DAO;

import android.util.Log;

import com.ixmedor.condoprosupervisao.Database.CadastroTagData;
import com.ixmedor.condoprosupervisao.Escaninho.Helper.SplitHelper;
import com.ixmedor.condoprosupervisao.Escaninho.Model.Configuracoes;
import com.ixmedor.condoprosupervisao.Escaninho.Model.Filho;
import com.ixmedor.condoprosupervisao.Escaninho.Model.Identificadores;
import com.ixmedor.condoprosupervisao.Escaninho.Model.ModelTelaCadastro;
import com.ixmedor.condoprosupervisao.Escaninho.Model.Patrimonio;
import com.ixmedor.condoprosupervisao.Interfaces.ICrud;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class EscaninhoCrud implements ICrud {
    Gson gson = new Gson();
    /**
     * Last controleInterno generated by Gravar; stays null until Gravar has generated one, and
     * JsonSave falls back to it whenever the parsed JSON has an empty controleInterno.
     */
    String controleInterno = null;

    @Override
    public boolean Gravar(String objetoEscaninho) {
        try {
            ModelTelaCadastro modelTelaCadastro = gson.fromJson(objetoEscaninho, ModelTelaCadastro.class);
            // Only the exact empty string triggers generation; a null controleInterno is kept as
            // it is.
            if ("".equals(modelTelaCadastro.getControleInterno())){
                // Se o controle interno for vazio, gera um novo
                Thread.sleep(1);
                // Sleeping 1 ms before reading the clock keeps two back-to-back Gravar calls on
                // one thread from getting the same millisecond value, which becomes the record's
                // Identificador.
                controleInterno = Long.toString(System.currentTimeMillis());
                modelTelaCadastro.setControleInterno(controleInterno);
            }

            String nomePlaca = "placa "+ SplitHelper.SplitIp(modelTelaCadastro.getIp());
            // JsonSave receives the original JSON, whose controleInterno is still empty, so it
            // picks up the value generated above from the field. The record is created with a
            // boolean false and the string "false".
            CadastroTagData cadastroTagData = new CadastroTagData(modelTelaCadastro.getControleInterno(), JsonSave(objetoEscaninho), false, nomePlaca,modelTelaCadastro.getControlePai(),modelTelaCadastro.getControleFilho(),modelTelaCadastro.getUnidade(),modelTelaCadastro.getCanal(),modelTelaCadastro.getIp(),"false");
            cadastroTagData.save();

            return true;
        }
        catch (Exception error){

            Log.i("EscaninhoCrudGravar: ",error.getMessage());
        }

        return false;
    }

    @Override
    public boolean Atualizar(String objetoEscaninho) {
        try {

            ModelTelaCadastro modelTelaCadastro = gson.fromJson(objetoEscaninho, ModelTelaCadastro.class);
            String nomePlaca = "placa "+ SplitHelper.SplitIp(modelTelaCadastro.getIp());
            String controleInterno = modelTelaCadastro.getControleInterno();
            // Matches on the Identificador column. When several rows share the value only the
            // first returned is updated, and no match returns false without saving.
            List<CadastroTagData> cadastroTagData =  CadastroTagData.find(CadastroTagData.class, "Identificador = ?", controleInterno);

            if(cadastroTagData.size() <= 0){

             return false;
            }

            // The model is serialized back to JSON so the Patrimonio is rebuilt from the parsed
            // values. The controlePai and controleFilho columns and the boolean flag are left as
            // stored, unlike in AtualizarControle.
            String json = JsonSave(gson.toJson(modelTelaCadastro));
            cadastroTagData.get(0).setPatrimonio(json);
            cadastroTagData.get(0).setNomePlaca(nomePlaca);
            cadastroTagData.get(0).setUnidade(modelTelaCadastro.getUnidade());
            cadastroTagData.get(0).setCanal(modelTelaCadastro.getCanal());
            cadastroTagData.get(0).setIp(modelTelaCadastro.getIp());
            cadastroTagData.get(0).save();

            return true;
        }
        catch (Exception error){

            Log.i("EscaninhoCrudDeletar: ",error.getMessage());
        }

        return false;
    }

    @Override
    public void Consultar(String objetoEscaninho) {
        try {
            ModelTelaCadastro modelTelaCadastro = gson.fromJson(objetoEscaninho, ModelTelaCadastro.class);
            List<CadastroTagData> cadastro =  CadastroTagData.listAll(CadastroTagData.class);

            // An empty table ends the call before the first record's Patrimonio is parsed.
            if(cadastro.size() <= 0){
                return;
            }

            Patrimonio patrimonio1 = gson.fromJson(cadastro.get(0).getPatrimonio(), Patrimonio.class);

            String controle = patrimonio1.getControle();

            Log.i("EscaninhoCrudDeletar: ","");

        }
        catch (Exception error){
            Log.i("EscaninhoCrudDeletar: ",error.getMessage());
        }
    }


    public String ConsultarPlaca(String nomePlaca){

        try{
            // Looks up by the plate name as Gravar builds it, "placa " followed by SplitIp's
            // result. Returns the first match's controlePai, or null when nothing matches or the
            // query fails.
            List<CadastroTagData> cadastro =  CadastroTagData.find(CadastroTagData.class, "Nome_Placa = ?", nomePlaca);

            if(cadastro.size() <= 0){
                return null;
            }

            String controle = cadastro.get(0).getControlePai();

            Log.i("EscaninhoCrudDeletar: ","");
            return controle;

        }
        catch (Exception error){

            Log.i("EscaninhoCrudDeletar: ",error.getMessage());
        }
        return null;
    }

    public String ConsultarParaDeletar(String numId){

        try{
            // numId is compared with Identificador, the controleInterno value; the result is that
            // record's controleFilho, or null if absent or on error.
            List<CadastroTagData> cadastro =  CadastroTagData.find(CadastroTagData.class, "Identificador = ?", numId);

            if(cadastro.size() <= 0){
                return null;
            }

            String controle = cadastro.get(0).getControleFilho();

            return controle;

        }
        catch (Exception error){

            Log.i("EscaninhoCrudDeletar: ",error.getMessage());
        }
        return null;
    }

    public static boolean AtualizaSituacaoTag(String unidade){
        try{
           // Only the first record of the unit is set to "true". The method returns true whenever
           // the query succeeds, even with no match, and false only when an exception occurs.
           List<CadastroTagData> cadastroTagData =  CadastroTagData.find(CadastroTagData.class, "Unidade = ?", unidade);

           if(cadastroTagData.size() > 0){
                cadastroTagData.get(0).setTagGravada("true");
                cadastroTagData.get(0).save();
           }
        return true;
        }
        catch (Exception error){

            error.getMessage();

        }

        return false;
    }

    public static CadastroTagData ConsultaUnidadeTag(){
            String[] tag = {"false"};
            // Returns the first record whose Tag_Gravada is still "false", or null. There is no
            // catch here, so query exceptions reach the caller.
            List<CadastroTagData> cadastroTagData =  CadastroTagData.find(CadastroTagData.class, "Tag_Gravada = ?", tag);
            if(cadastroTagData.size() > 0){
                return cadastroTagData.get(0);
            }
return null;
    }

    public static CadastroTagData ConsultaPrimeiroUnidadeTag(){
            String[] tag = {"false"};
            // Same query and result as ConsultaUnidadeTag, including letting exceptions propagate.
            List<CadastroTagData> cadastroTagData =  CadastroTagData.find(CadastroTagData.class, "Tag_Gravada = ?", tag);
            if(cadastroTagData.size() > 0){
                return cadastroTagData.get(0);
            }
        return null;
    }

    public static boolean ConsultaRegistroExistente(String unidade){

            // True when any record has this unidade; query errors propagate to the caller.
            List<CadastroTagData> cadastroTagData =  CadastroTagData.find(CadastroTagData.class, "Unidade = ?", unidade);

            if(cadastroTagData.size() > 0){
                return true;
            }

        return false;
    }
    public static boolean validarTag(){
            String[] tag = {"false"};
            // True while at least one record still has Tag_Gravada "false", that is, exactly when
            // ConsultaUnidadeTag would return a record.
            List<CadastroTagData> cadastroTagData =  CadastroTagData.find(CadastroTagData.class, "Tag_Gravada = ?", tag);

            if(cadastroTagData.size() > 0){
                return true;
            }

        return false;
    }

    /**
     * Same lookup and column updates as Atualizar, and additionally sets the synchronized flag to
     * true and overwrites controlePai and controleFilho with the model's values. No match returns
     * false.
     */
    public boolean AtualizarControle(String objetoEscaninho) {
        try {

            ModelTelaCadastro modelTelaCadastro = gson.fromJson(objetoEscaninho, ModelTelaCadastro.class);
            String nomePlaca = "placa "+ SplitHelper.SplitIp(modelTelaCadastro.getIp());
            String controleInterno = modelTelaCadastro.getControleInterno();
            List<CadastroTagData> cadastroTagData =  CadastroTagData.find(CadastroTagData.class, "Identificador = ?", controleInterno);

            if(cadastroTagData.size() <= 0){

                return false;
            }

            String json = JsonSave(gson.toJson(modelTelaCadastro));
            cadastroTagData.get(0).setPatrimonio(json);
            cadastroTagData.get(0).setNomePlaca(nomePlaca);
            cadastroTagData.get(0).setUnidade(modelTelaCadastro.getUnidade());
            cadastroTagData.get(0).setCanal(modelTelaCadastro.getCanal());
            cadastroTagData.get(0).setIp(modelTelaCadastro.getIp());
            cadastroTagData.get(0).setSincronizado(true);
            cadastroTagData.get(0).setControlePai(modelTelaCadastro.getControlePai());
            cadastroTagData.get(0).setControleFilho(modelTelaCadastro.getControleFilho());
            cadastroTagData.get(0).save();

            return true;
        }
        catch (Exception error){

            Log.i("EscaninhoCrudDeletar: ",error.getMessage());
        }

        return false;
    }
    @Override
    public boolean Deletar(String objetoEscaninho) {
        try {

            ModelTelaCadastro modelTelaCadastro = gson.fromJson(objetoEscaninho, ModelTelaCadastro.class);

            String controleInterno = modelTelaCadastro.getControleInterno();
            // Only the first record whose Identificador equals the model's controleInterno is
            // deleted; a missing match gives false.
            List<CadastroTagData> cadastroTagData =  CadastroTagData.find(CadastroTagData.class, "Identificador = ?", controleInterno);

            if(cadastroTagData.size() <= 0){
                return false;
            }


            cadastroTagData.get(0).delete();

            return true;
        }
        catch (Exception error){

            Log.i("EscaninhoCrudDeletar: ",error.getMessage());
        }

        return false;
    }

    @Override
    public boolean DeletarTodos() {

        try{
            // Removes every CadastroTagData record whatever its tag or synchronized state.
            CadastroTagData.deleteAll(CadastroTagData.class);

            return true;
        }
        catch (Exception error){

            Log.i("EscaninhoCrudDeletar: ",error.getMessage());
        }

        return false;

    }
    /**
     * Builds the nested Patrimonio document. The Patrimonio carries controleInterno, controlePai,
     * the plate name and an IP Configuracoes. Its single Filho, named "canal " plus the canal,
     * carries controleFilho, a canal Configuracoes and one Identificadores entry for the unidade.
     * The numeric strings are fixed values passed as given.
     */
    public String JsonSave(String objetoEscaninho) {
        Patrimonio patrimonio = null;
        try {

            ModelTelaCadastro modelTelaCadastro = gson.fromJson(objetoEscaninho, ModelTelaCadastro.class);

            // With an empty controleInterno the shared field is used instead; when called from
            // Atualizar that field may still be null or hold the value from an earlier Gravar.
            if ("".equals(modelTelaCadastro.getControleInterno())){
                // Se o controle interno for vazio, usa a existente não atualiza
                modelTelaCadastro.setControleInterno(controleInterno);

            }

             //FILHOS
            ArrayList<Filho> listFilhos = new ArrayList<Filho>();
                 //IDENTIFICADORES
                ArrayList<Identificadores> listIdentificadores = new ArrayList<Identificadores>();
                listIdentificadores.add(new Identificadores(modelTelaCadastro.getUnidade(),modelTelaCadastro.getControleIdentificador(),"","Unidade","140", modelTelaCadastro.getUnidade()));

                //CONFIGURACOES

                //configurações Canal
                Configuracoes configuracaoCanal = new Configuracoes(modelTelaCadastro.getCanal(),"Outra Configuração Canal ","140");

                //configurações IP
                Configuracoes configuracaoIP = new Configuracoes(modelTelaCadastro.getIp(),"Outra configuração IP","");

            listFilhos.add(new Filho("canal "+modelTelaCadastro.getCanal(),modelTelaCadastro.getControleFilho(),"376",configuracaoCanal,listIdentificadores));

            //PATRIMONIO
            patrimonio = new Patrimonio(modelTelaCadastro.getControleInterno(),modelTelaCadastro.getControlePai(),"placa "+ SplitHelper.SplitIp(modelTelaCadastro.getIp()),"373","",configuracaoIP,listFilhos);

        }
        catch (Exception error){

        }

        // If parsing or building throws, patrimonio stays null and Gson serializes it as the
        // string "null", which the callers then store.
        return gson.toJson(patrimonio);

    }



}
