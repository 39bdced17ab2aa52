/*
 * Static helpers over stored unit readings, each tied to a parent through controle_pai and
 * identified by controle. sync inserts or updates a reading from JSON, update writes a value and
 * an optional date, validaItens deletes a parent's readings that have no unidade with the same
 * controle under that parent, and deleteAll removes readings that have no value yet. Every method
 * catches exceptions and returns null or false in place of throwing.
 */
package com.ixmedor.condoprosupervisao.Consumo.Database;

import com.ixmedor.condoprosupervisao.Consumo.Model.NovaLeituraUnidadeModel;
import com.ixmedor.condoprosupervisao.Consumo.Model.UnidadeModel;
import com.google.gson.Gson;

import java.util.List;

public class NovaLeituraUnidadeDao {

    /**
     * Returns only the readings whose controle_pai equals the given controle, or null if the query
     * throws.
     */
    public static List<NovaLeituraUnidadeModel> getAll(String controle) {
        List<NovaLeituraUnidadeModel> mData;
        try {
            mData = NovaLeituraUnidadeModel.find(NovaLeituraUnidadeModel.class, "controle_pai = ?", controle);
            return mData;
        } catch (Exception ex) {
            return null;
        }
    }

    public static boolean sync(String json) {
        Gson gson = new Gson();
        try {
            // Bad JSON, or a null model from empty input failing on getControle, is caught and
            // gives false.
            NovaLeituraUnidadeModel model = gson.fromJson(json, NovaLeituraUnidadeModel.class);
            // procurando registro igual. Se tiver, editar, se não criar
            List<NovaLeituraUnidadeModel> item = NovaLeituraUnidadeModel.find(NovaLeituraUnidadeModel.class, "controle = ?", model.getControle());
            // On a match only descricao is copied into the first stored record; other incoming
            // fields are ignored.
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

    /**
     * Does no work and always reports success.
     */
    public static boolean teste(){
        return true;
    }


    public static boolean validaItens(String controle) {
        try {
            List<NovaLeituraUnidadeModel>novaLeituraList = NovaLeituraUnidadeModel.find(NovaLeituraUnidadeModel.class,"controle_pai = ?", controle);
            // Both lists are limited to the same parent, so a reading is kept only if its unidade
            // exists under that parent.
            List<UnidadeModel> mData = UnidadeModel.find(UnidadeModel.class, "controle_pai = ?", controle);

            // keeps only the readings whose unidade no longer exists
            for(int i=0; i<mData.size(); i++) {
                for(int j=0; j<novaLeituraList.size( ); j++) {
                    // This is an exact match, so a reading "12" matches only unidade "12". j--
                    // revisits the slot after the remove.
                    if (mData.get(i).getControle().equals(novaLeituraList.get(j).getControle())) {
                        novaLeituraList.remove(j);
                        j--;
                    }
                }
            }

            for(NovaLeituraUnidadeModel deImportados : novaLeituraList) {
                deImportados.delete();
            }
            // True even when nothing was removed.
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Deletes every reading with a null valor. Returns true if any was deleted, false if none
     * qualifies or the query throws.
     */
    public static boolean deleteAll() {
        try {
            // Unlike validaItens, this scans the readings of every parent, not one.
            List<NovaLeituraUnidadeModel> itensDeletar = NovaLeituraUnidadeModel.listAll(NovaLeituraUnidadeModel.class);
            boolean deletado = false;
            if(itensDeletar != null) {
                for(NovaLeituraUnidadeModel itemNovaLeitura : itensDeletar) {
                    if(itemNovaLeitura.getValorLeitura() == null) {
                        // deletado stays true once any delete succeeds.
                        deletado |= NovaLeituraUnidadeModel.delete(itemNovaLeitura);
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

            // No record with this controle leaves the list empty, so get(0) throws and false is
            // returned.
            List<NovaLeituraUnidadeModel> torres = NovaLeituraUnidadeModel.find(NovaLeituraUnidadeModel.class, "controle = ?", controle);
            torres.get(0).setValorLeitura(valor);
            // 0 means the stored date is kept.
            if(data != 0)
                torres.get(0).setData(data);
            torres.get(0).save();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
