package com.ixmedor.condoprosupervisao.Consumo.Model

/**
 * One reading sent to the server: the meter, the value and the time "yyyy-MM-dd HH:mm"; a unit's
 * reading also carries the unit's name.
 */
class NovaLeituraEnvio(var controle: String, var leitura: Double, var data: String?, var descricao: String? = null)
