/*
 * Static helpers that save, clear and query Atividades records through the model's own persistence
 * methods.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Database;

import com.ixmedor.condoprosupervisao.Correspondencias.Model.Atividades;

import java.util.List;

public class AtividadesDao {


    public static void save(Atividades atividades) {

        atividades.save();

    }



    public static void deleteAll()
    {

        Atividades.deleteAll(Atividades.class);

    }

    public static List<Atividades> getAll() {

        // getAll returns only records whose STATUS column equals the literal "Entrega", passed as
        // a bound query argument.
        String[] argumentos = new String[]{"Entrega"};
        return Atividades.find(Atividades.class, "STATUS = ?", argumentos);

    }
}
