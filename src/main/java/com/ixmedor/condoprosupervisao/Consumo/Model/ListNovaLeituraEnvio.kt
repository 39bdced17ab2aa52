package com.ixmedor.condoprosupervisao.Consumo.Model

/** Body of a new-readings request. */
class ListNovaLeituraEnvio {
    var registros: MutableList<NovaLeituraEnvio> = ArrayList()
}
