/*
 * Saves and reads UnidadeModel rows through Sugar ORM, and catches every exception so that callers
 * get false or null instead. save copies controle, descricao, unidade and controlePai from the
 * decoded JSON into a fresh record.
 */
package com.ixmedor.condoprosupervisao.Consumo.Database

import com.ixmedor.condoprosupervisao.Consumo.Model.UnidadeModel
import com.google.gson.Gson
import com.orm.SugarRecord

object UnidadeDao {

    val gson = Gson()

    fun save(params: String): Boolean{

        try {
            val query = gson.fromJson(params, UnidadeModel::class.java)
            val obj = UnidadeModel(query.controle, query.descricao, query.unidade, query.controlePai)
            obj.save()
            return true
        }catch (e: Exception){
            return false
        }

    }

    fun getAll(): List<UnidadeModel>?{

        try {
            return SugarRecord.listAll(UnidadeModel::class.java)
        }catch (e: Exception){
            e.printStackTrace()
            return null
        }
    }

    fun deleteAll(controlePai: String): Boolean{

        try {
            // Only rows whose controle_pai column matches are removed, so units under other
            // parents stay.
            SugarRecord.deleteAll(UnidadeModel::class.java, "controle_pai = ?", controlePai)
            return true
        }catch (e: Exception){
            return false
        }

    }
}
