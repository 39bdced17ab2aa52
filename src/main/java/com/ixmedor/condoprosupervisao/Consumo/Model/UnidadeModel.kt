/*
 * Sugar ORM record with controle, descricao, unidade and controlePai fields. Each constructor sets
 * a different subset of these fields.
 */
package com.ixmedor.condoprosupervisao.Consumo.Model

import com.orm.SugarRecord

class UnidadeModel : SugarRecord  {
    lateinit var controle: String
    lateinit var descricao: String
    lateinit var unidade: String
    lateinit var controlePai: String

    constructor() : super() {

    }

    /**
     * This constructor omits super(), but Kotlin still runs SugarRecord's no-argument constructor.
     * It sets only descricao, so reading controle, unidade or controlePai throws.
     */
    constructor(descricao: String) {
        this.descricao = descricao
    }

    /**
     * controlePai stays unset; only the four-argument constructor assigns it.
     */
    constructor(controle: String, descricao: String, unidade: String) {
        this.controle = controle
        this.descricao = descricao
        this.unidade = unidade
    }

    constructor(controle: String, descricao: String, unidade: String, controlePai: String) {
        this.controle = controle
        this.descricao = descricao
        this.unidade = unidade
        this.controlePai = controlePai
    }
}
