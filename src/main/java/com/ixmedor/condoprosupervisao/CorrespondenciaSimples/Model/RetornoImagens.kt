/*
 * Response wrapper whose Retorno key holds a list of image entries.
 */
package com.ixmedor.condoprosupervisao.CorrespondenciaSimples.Model

import com.google.gson.annotations.SerializedName

class RetornoImagens {
    @SerializedName("Retorno")
    var retorno: List<ImagensModel>? = null
}
