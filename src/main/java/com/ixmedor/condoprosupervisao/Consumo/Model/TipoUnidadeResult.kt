/*
 * Gson wrapper mapping JSON key "Retorno" to a list of TipoUnidadeModel, empty by default.
 */
package com.ixmedor.condoprosupervisao.Consumo.Model

import com.google.gson.annotations.SerializedName

class TipoUnidadeResult {
    @SerializedName("Retorno")
    var retorno: List<TipoUnidadeModel> = ArrayList()
}
