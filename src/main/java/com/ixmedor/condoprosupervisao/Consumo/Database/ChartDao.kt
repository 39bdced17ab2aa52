/*
 * Stores and reads RetornoChart rows through Sugar ORM, and returns false or null where an
 * exception would otherwise escape. save decodes a JSON string with the shared Gson instance and
 * stores a new record built from it. find filters by controle and an inclusive periodotime range,
 * and deleteAll removes only one controle's rows.
 */
package com.ixmedor.condoprosupervisao.Consumo.Database

import com.ixmedor.condoprosupervisao.Consumo.Model.RetornoChart
import com.google.gson.Gson
import com.orm.SugarRecord

object ChartDao {

    val gson = Gson()

    fun save(params: String): Boolean{

        try {
            val query = gson.fromJson(params, RetornoChart::class.java)
            // A new record is built from the decoded one, so only these four fields reach the
            // table.
            val obj = RetornoChart(query.periodo, query.valor, query.controle, query.periodotime)
            obj.save()
            return true
        }catch (e: Exception){
            return false
        }

    }

    fun getAll(): List<RetornoChart>?{

        try {
            return SugarRecord.listAll(RetornoChart::class.java)
        }catch (e: Exception){
            return null
        }
    }

    fun find(controle: String, dataInicio: String, dataFinal: String): List<RetornoChart>?{

        try {
            return SugarRecord.find(RetornoChart::class.java, "controle = ? and periodotime >= ? and periodotime <= ?", controle, dataInicio, dataFinal)
        }catch (e: Exception){
            e.printStackTrace()
        }

        return null
    }

    fun deleteAll(controle: String): Boolean{

        try {
            SugarRecord.deleteAll(RetornoChart::class.java, "controle = ?", controle)
            return true
        }catch (e: Exception){
            return false
        }

    }
}
