/*
 * Gson target for a readings reply; its "Retorno" array fills retorno.
 */
package com.ixmedor.condoprosupervisao.Consumo.Model

import com.google.gson.annotations.SerializedName

class LeituraRetorno {
    @SerializedName("Retorno")
    var retorno: List<LeituraModel> = ArrayList()
}
