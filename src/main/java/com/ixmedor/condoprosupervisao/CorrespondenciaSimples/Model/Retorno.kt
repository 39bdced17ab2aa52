/*
 * Gson target for the result of registering mail: whether it was registered, plus its barcode, id
 * and control number.
 */
package com.ixmedor.condoprosupervisao.CorrespondenciaSimples.Model

import com.google.gson.annotations.SerializedName

class Retorno {
    @SerializedName("Cadastrada")
    var cadastrada: Boolean = false
    @SerializedName("CodigoBarra")
    var codigoBarra: String? = null
    @SerializedName("Id")
    var id: String? = null
    @SerializedName("NumeroControle")
    var numeroControle: Int = 0
}
