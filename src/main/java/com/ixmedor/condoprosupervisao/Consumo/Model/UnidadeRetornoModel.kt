package com.ixmedor.condoprosupervisao.Consumo.Model

import com.google.gson.annotations.SerializedName

/**
 * Gson wrapper for key "Retorno"; retorno has no default, so reading it before it is filled
 * throws.
 */
class UnidadeRetornoModel {

    @SerializedName("Retorno")
    lateinit var retorno : List<UnidadeModel>

}
