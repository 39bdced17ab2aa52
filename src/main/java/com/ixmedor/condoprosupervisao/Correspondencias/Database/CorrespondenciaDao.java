/*
 * Static helpers that store, list, look up and delete Correspondencia records, using CONTROLE as
 * the key for save and delete and ETIQUETA for lookup.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Database;

import com.ixmedor.condoprosupervisao.Correspondencias.Model.Correspondencia;

import java.util.List;

public class CorrespondenciaDao {


    public static void save(Correspondencia correspondencia) {

        List<Correspondencia> mDataList = Correspondencia.find(Correspondencia.class, "CONTROLE = ?", correspondencia.getControle());

        if (mDataList.size() > 0) {

            Correspondencia mData = mDataList.get(0);

            // Copying the stored row's id makes save overwrite that row instead of inserting
            // another, so saving the same controle repeatedly keeps one row.
            correspondencia.setId(mData.getId());
            correspondencia.save();
        } else {

            correspondencia.save();

        }
    }

    public static List<Correspondencia> getAll() {

        return Correspondencia.listAll(Correspondencia.class);

    }

    public static Correspondencia getByCode(String code) {

        // Throws when no record has this label, since get(0) runs on an empty list.
        return Correspondencia.find(Correspondencia.class, "ETIQUETA = ?", code).get(0);

    }

    public static void delete(String controle){

        List<Correspondencia> mDataList = Correspondencia.find(Correspondencia.class, "CONTROLE = ?", controle);

        if (mDataList.size() > 0) {
            Correspondencia mData = mDataList.get(0);

            mData.delete();
        }
    }
}
