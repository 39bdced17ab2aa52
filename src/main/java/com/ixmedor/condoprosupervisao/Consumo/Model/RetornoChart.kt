/*
 * Sugar ORM record for one chart entry: a text periodo and valor, a controle, and a numeric
 * periodotime. The empty and two-argument constructors leave controle unset and periodotime at 0.
 */
package com.ixmedor.condoprosupervisao.Consumo.Model

import com.orm.SugarRecord

class RetornoChart: SugarRecord {
    lateinit var periodo: String
    lateinit var valor: String
    lateinit var controle:  String
    var periodotime: Long = 0L

    constructor() : super() {

    }

    constructor(periodo: String, valor: String) : super() {
        this.periodo = periodo
        this.valor = valor
    }

    constructor(periodo: String, valor: String, controle: String, periodotime: Long) : super() {
        this.periodo = periodo
        this.valor = valor
        this.controle = controle
        this.periodotime = periodotime
    }


}
