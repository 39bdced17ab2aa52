package com.ixmedor.condoprosupervisao.Consumo.Model;

/**
 * Sugar ORM record of the reading being typed for one common-area meter (table NOVA_LEITURA_MODEL),
 * filled by Gson from the meter's JSON (controle, descricao). It is a unit's reading without the
 * unit: controleUnidade and controlePai stay empty.
 */
public class NovaLeituraModel extends NovaLeituraUnidadeModel {

    public NovaLeituraModel() {
        super();
    }

    public NovaLeituraModel(String controle, String descricao, String valorLeitura) {
        this.controle = controle;
        this.descricao = descricao;
        this.valorLeitura = valorLeitura;
    }
}
