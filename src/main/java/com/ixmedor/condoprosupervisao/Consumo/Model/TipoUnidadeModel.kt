/*
 * Sugar ORM record with the same fields and constructors as PatrimonioModel. familia always starts
 * as an empty string. descricao and controle throw on read unless a constructor set them.
 * TipoUnidadeAdapter displays and filters these records by descricao.
 */
package com.ixmedor.condoprosupervisao.Consumo.Model

import com.orm.SugarRecord

class TipoUnidadeModel : SugarRecord {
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
