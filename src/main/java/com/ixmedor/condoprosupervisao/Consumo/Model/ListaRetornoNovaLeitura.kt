package com.ixmedor.condoprosupervisao.Consumo.Model

import com.google.gson.annotations.SerializedName

/** Reply to a new-readings request: whether each meter's reading was stored. */
class ListaRetornoNovaLeitura {
    @SerializedName("Retorno")
    var retorno: List<RetornoNovaLeitura> = ArrayList()
}
