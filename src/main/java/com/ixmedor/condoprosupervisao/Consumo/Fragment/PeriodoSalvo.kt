package com.ixmedor.condoprosupervisao.Consumo.Fragment

import com.ixmedor.condoprosupervisao.Ferramentas.DateHelper
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias
import java.util.Calendar

/**
 * Like the chart fragments at start: filters by the range that the filter dialog saved under these
 * keys, else by the last six months.
 */
internal fun filtrarPeriodoSalvo(chaveInicio: String, chaveFim: String, filtrar: (String, String) -> Unit) {
    val inicio = Calendar.getInstance()
    inicio.add(Calendar.MONTH, -6)
    if (Preferencias.getStringByKey(chaveInicio) == "" && Preferencias.getStringByKey(chaveFim) == "")
        filtrar(DateHelper.timeStampToBr(inicio.timeInMillis), DateHelper.timeStampToBr(System.currentTimeMillis()))
    else
        filtrar(Preferencias.getStringByKey(chaveInicio), Preferencias.getStringByKey(chaveFim))
}
