/*
 * Gson wrapper whose JSON key "Retorno" fills retorno, which defaults to an empty list.
 */
package com.ixmedor.condoprosupervisao.Consumo.Model

import com.google.gson.annotations.SerializedName

class PatrimonioResultModel {
    @SerializedName("Retorno")
    var retorno: List<PatrimonioModel> = ArrayList()
}
