/*
 * Static helpers over stored reading records, using NovaLeituraModel's listAll, find, save and
 * delete, with the controle column as the key. sync inserts or updates a record from JSON, update
 * writes a value and an optional date into an existing record, ValidaItens deletes readings that
 * have no patrimonio with the same controle, and deleteAll removes readings that have no value
 * yet. Each method catches every exception and reports it as null or false instead of throwing.
 */
package com.ixmedor.condoprosupervisao.Consumo.Database;

import com.ixmedor.condoprosupervisao.Consumo.Model.NovaLeituraModel;
import com.ixmedor.condoprosupervisao.Consumo.Model.PatrimonioModel;
import com.google.gson.Gson;

import java.util.List;

public class NovaLeituraDao {

    public static List<NovaLeituraModel> getAll() {
        List<NovaLeituraModel> mData;
        try {
            mData = NovaLeituraModel.listAll(NovaLeituraModel.class);
            return mData;
        } catch (Exception ex) {
            return null;
        }
    }


    public static boolean sync(String json) {
        Gson gson = new Gson();
        try {
            // A parse error, or a null model from empty JSON failing on getControle, ends in the
            // catch and returns false.
            NovaLeituraModel model = gson.fromJson(json, NovaLeituraModel.class);
            // procurando registro igual. Se tiver, editar, se não criar
            List<NovaLeituraModel> item = NovaLeituraModel.find(NovaLeituraModel.class, "controle = ?", model.getControle());
            // With no match the whole incoming model is saved. With a match only descricao is
            // copied into the first stored record, so the other incoming fields are dropped.
            if (item.size() == 0) {
                model.save();
            } else {
                item.get(0).setDescricao(model.getDescricao());
                item.get(0).save();
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean teste(){
        try {
            new NovaLeituraModel("FHJDHJDHJDHJDHJDHJDH", "Title here", "2nd edition").save();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns true even when nothing was deleted; false only if a query or delete throws.
     */
    public static boolean ValidaItens() {
        try {
            List<NovaLeituraModel> novaLeituraList = NovaLeituraModel.listAll(NovaLeituraModel.class);
            // Readings are compared by controle against every patrimonio in the table.
            List<PatrimonioModel> mData = PatrimonioModel.listAll(PatrimonioModel.class);

            // keeps only the readings whose patrimonio no longer exists
            for(int i=0; i<mData.size(); i++) {
                for(int j=0; j<novaLeituraList.size( ); j++) {
                    // The test is an exact match, so a reading "12" matches only a patrimonio
                    // "12". j-- keeps the index on the element that shifts into slot j after the
                    // remove.
                    if (mData.get(i).getControle().equals(novaLeituraList.get(j).getControle())) {
                        novaLeituraList.remove(j);
                        j--;
                    }
                }
            }

            for(NovaLeituraModel deImportados : novaLeituraList) {
                deImportados.delete();
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Deletes every reading whose valor is null. Returns true if any was deleted, false when no
     * reading qualifies or the query throws.
     */
    public static boolean deleteAll() {
        try {
            List<NovaLeituraModel> itensDeletar = NovaLeituraModel.listAll(NovaLeituraModel.class);
            boolean deletado = false;
            if(itensDeletar != null) {
                for(NovaLeituraModel itemNovaLeitura : itensDeletar) {
                    if(itemNovaLeitura.getValorLeitura() == null) {
                        // |= keeps the result true once any delete has succeeded.
                        deletado |= NovaLeituraModel.delete(itemNovaLeitura);
                    }
                }
            }
            return deletado;
        } catch (Exception ex) {

        }

        return false;
    }

    public static boolean update(String controle, String valor, long data) {

        try {

            // An unknown controle gives an empty list, get(0) throws, and the method returns
            // false.
            List<NovaLeituraModel> torres = NovaLeituraModel.find(NovaLeituraModel.class, "controle = ?", controle);
            torres.get(0).setValorLeitura(valor);
            // A data of 0 keeps the stored date and changes only the value.
            if(data != 0)
                torres.get(0).setData(data);
            torres.get(0).save();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

}
