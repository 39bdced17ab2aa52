/*
 * Flattens grouped references into one list of entries. Each group's patrimônios are visited in
 * order. Only those whose description exactly equals one of the two texts fixed in the loop are
 * kept, each becoming a ModelNovoReferencia of type PATRIMONIO with its description, quantity and
 * controle.
 */
package com.ixmedor.condoprosupervisao.Consumo.Helper;

import com.ixmedor.condoprosupervisao.Consumo.Model.ModelDeserializeReferencia;
import com.ixmedor.condoprosupervisao.Consumo.Model.ModelNovoReferencia;

import java.util.ArrayList;
import java.util.List;

public final class ReferenciaData {

    public static List<ModelNovoReferencia> getData(List<ModelDeserializeReferencia> refLeitura) {

        List<ModelNovoReferencia> list = new ArrayList<>();
        String costioTemp ;
        String relogioLuz ;

        for (int i = 0; i < refLeitura.size(); i++) {

            for (int y = 0; y < refLeitura.get(i).getPatrimonios().size(); y++) {

                String titulo = refLeitura.get(i).getPatrimonios().get(y).getDescricao();
                int quantidade = refLeitura.get(i).getPatrimonios().get(y).getQuantidade();
                String controle = refLeitura.get(i).getPatrimonios().get(y).getControle();

                costioTemp = "RELÓGIO DE ÁGUA";
                relogioLuz = "RELOGIO DE LUZ / ENERGIA";

                // Exact, case- and accent-sensitive comparison: "RELÓGIO DE ÁGUA" matches but
                // "Relógio de água" or "RELOGIO DE AGUA" does not.
                if (titulo.equals(costioTemp) || titulo.equals(relogioLuz) ) {
                    ModelNovoReferencia model = new ModelNovoReferencia(titulo, quantidade, controle, ModelNovoReferencia.PATRIMONIO);
                    list.add(model);
                }
            }
        }

        return list;
    }
}
