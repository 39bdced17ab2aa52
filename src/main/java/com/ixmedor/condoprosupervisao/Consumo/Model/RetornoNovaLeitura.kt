/*
 * Plain object, not an ORM record, that pairs a controle value with a cadastrado flag.
 */
package com.ixmedor.condoprosupervisao.Consumo.Model

class RetornoNovaLeitura  {
    lateinit var controle: String
    var cadastrado: Boolean = false

    constructor(controle: String, cadastrado: Boolean) {
        this.controle = controle
        this.cadastrado = cadastrado
    }
}
