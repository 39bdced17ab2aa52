package com.ixmedor.condoprosupervisao.Consumo.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * One family of the reference list (a JSON array of these), with the references (patrimonios) it
 * holds and how many assets use each.
 */
public class ModelDeserializeReferencia {

    private String familia;
    private List<Patrimonio> patrimonios = new ArrayList<>();

    public String getFamilia() {
        return familia;
    }

    public List<Patrimonio> getPatrimonios() {
        return patrimonios;
    }

    public static class Patrimonio {
        private String descricao;
        private int quantidade;
        private String controle;

        public String getDescricao() {
            return descricao;
        }

        public int getQuantidade() {
            return quantidade;
        }

        public String getControle() {
            return controle;
        }
    }
}
