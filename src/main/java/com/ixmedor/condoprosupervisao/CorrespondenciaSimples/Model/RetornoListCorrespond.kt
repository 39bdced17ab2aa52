/*
 * Paged list response: the Retorno list of mail entries plus the Total count from the server.
 */
package com.ixmedor.condoprosupervisao.CorrespondenciaSimples.Model

import com.google.gson.annotations.SerializedName

class RetornoListCorrespond {
    @SerializedName("Retorno")
    lateinit var retorno: List<CorrespondenciaModel>
    @SerializedName("Total")
    var total: Int = 0
}
