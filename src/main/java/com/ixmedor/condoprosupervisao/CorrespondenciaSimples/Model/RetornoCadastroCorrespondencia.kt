/*
 * Wrapper that Gson parses the registration response into; the result sits under the Retorno key.
 */
package com.ixmedor.condoprosupervisao.CorrespondenciaSimples.Model

import com.google.gson.annotations.SerializedName

class RetornoCadastroCorrespondencia {
    @SerializedName("Retorno")
    var retorno: Retorno? = null
}
