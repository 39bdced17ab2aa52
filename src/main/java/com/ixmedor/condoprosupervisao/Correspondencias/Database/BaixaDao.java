/*
 * Static helpers that save, list, update and delete Baixa records, finding a single record by its
 * CONTROLE column.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Database;

import com.ixmedor.condoprosupervisao.Correspondencias.Model.Baixa;

import java.util.List;

public class BaixaDao {
    public static void save(Baixa baixa) {
        baixa.save();
    }

    public static List<Baixa> getAll() {

        return Baixa.listAll(Baixa.class);


    }

    public static void updateImageAssinatura(String controle, String imageAssinatura) {

        // Takes the first match; when no record has this controle, get(0) throws, whereas delete
        // below checks for an empty result first.
        Baixa baixa = Baixa.find(Baixa.class, "CONTROLE = ?", controle).get(0);
        baixa.setImageAssinatura(imageAssinatura);
        baixa.save();

    }

    public static void updateImageFoto(String controle, String imageFoto) {

        Baixa baixa = Baixa.find(Baixa.class, "CONTROLE = ?", controle).get(0);
        baixa.setImageDocumento(imageFoto);
        baixa.save();
    }

    public static void delete(String controle){

        List<Baixa> mDataList = Baixa.find(Baixa.class, "CONTROLE = ?", controle);

        // Only the first match is removed; any other rows with the same controle remain.
        if (mDataList.size() > 0) {
            Baixa baixa = mDataList.get(0);

            baixa.delete();
        }
    }
}
