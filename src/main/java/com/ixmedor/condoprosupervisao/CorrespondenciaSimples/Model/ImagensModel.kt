/*
 * Holds one image entry (file and description), read by Gson from the keys Arquivo and Descricao.
 */
package com.ixmedor.condoprosupervisao.CorrespondenciaSimples.Model

import com.google.gson.annotations.SerializedName

open class ImagensModel {
    @SerializedName("Arquivo")
    var arquivo: String? = null
    @SerializedName("Descricao")
    var descricao: String? = null
}
