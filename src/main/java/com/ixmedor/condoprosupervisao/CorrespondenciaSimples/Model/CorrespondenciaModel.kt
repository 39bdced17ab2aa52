/*
 * Represents one piece of mail. Gson fills it from server JSON using the SerializedName keys, and
 * as a SugarRecord it can also be stored by Sugar ORM. The short constructor sets only control,
 * unit, sender, date and time; every other field keeps its empty string or null.
 */
package com.ixmedor.condoprosupervisao.CorrespondenciaSimples.Model

import com.google.gson.annotations.SerializedName
import com.orm.SugarRecord

open class CorrespondenciaModel:SugarRecord {
    constructor() : super() {}
    constructor(controle: String, unidade: String, remetente: String, data: String, hora: String) : super() {
        this.controle = controle
        this.unidade = unidade
        this.remetente = remetente
        this.data = data
        this.hora = hora
    }
    @SerializedName("Controle")
    var controle: String =""
    @SerializedName("Unidade")
    var unidade: String=""
    @SerializedName("Destinatario")
    var destinatario: String=""
    @SerializedName("Remetente")
    var remetente: String=""
    @SerializedName("Tipo")
    var tipo: String=""
    /**
     * Has no SerializedName, so Gson maps it by the field name tipoDesc itself.
     */
    var tipoDesc: String=""
    /**
     * Reading accepts either Recebimento or Data; writing always uses Recebimento. The same rule
     * applies to hora with HoraRecebimento or Hora.
     */
    @SerializedName(value = "Recebimento",alternate = arrayOf("Data"))
    var data: String=""
    @SerializedName(value = "HoraRecebimento",alternate = arrayOf("Hora"))
    var hora: String=""
    @SerializedName("CodigoBarra")
    var etiqueta: String=""
    @SerializedName("Origem")
    var origem: String=""
    var origemDesc: String=""
    @SerializedName("Documento")
    var documento: String=""
    @SerializedName("Observacao")
    var observacoes: String=""
    @SerializedName("Status")
    var status: String=""
    /**
     * Unlike the fields above, these four are nullable and stay null when the JSON omits them.
     */
    @SerializedName("DataEntregue")
    var dataEntregue: String? = null
    @SerializedName("Entregador")
    var entregador: String? = null
    @SerializedName("ObservacaoBaixa")
    var observacaoEntrega: String? = null
    @SerializedName("Receptor")
    var receptor: String? = null
}
