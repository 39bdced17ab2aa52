/*
 * Sugar ORM record with descricao, controle and familia text fields. Every constructor first sets
 * familia to an empty string, so familia is always set. Reading descricao or controle throws
 * unless the constructor used assigned them. The empty constructor lets the ORM build instances
 * when it reads rows.
 */
package com.ixmedor.condoprosupervisao.Consumo.Model

import com.orm.SugarRecord

class PatrimonioModel: SugarRecord {

    lateinit var descricao: String
    lateinit var controle: String
    lateinit var familia : String

    constructor() : super() {
        this.familia = ""
    }

    constructor(descricao: String) : super() {
        this.familia = ""
        this.descricao = descricao
    }

    constructor(descricao: String, controle: String) : super() {
        this.familia = ""
        this.descricao = descricao
        this.controle = controle
    }

    constructor(descricao: String, controle: String, familia: String) : super() {
        this.familia = ""
        this.descricao = descricao
        this.controle = controle
        this.familia = familia
    }
}
