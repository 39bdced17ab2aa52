/*
 * Keeps the local PatrimonioModel table through Sugar ORM. save decodes one JSON item and stores a
 * fresh record that carries only descricao and controle. getAll returns every row, or null after
 * printing the stack trace, and deleteAll empties the whole table with no filter. No method
 * throws, so callers must check the Boolean or null result.
 */
package com.ixmedor.condoprosupervisao.Consumo.Database

import com.ixmedor.condoprosupervisao.Consumo.Model.PatrimonioModel
import com.google.gson.Gson
import com.orm.SugarRecord

object PatrimonioDao {

    val gson = Gson()

    fun save(params: String): Boolean{

        try {
            val query = gson.fromJson(params, PatrimonioModel::class.java)
            val obj = PatrimonioModel(query.descricao, query.controle)
            obj.save()
            return true
        }catch (e: Exception){
            return false
        }

    }

    fun getAll(): List<PatrimonioModel>?{

        try {
            return SugarRecord.listAll(PatrimonioModel::class.java)
        }catch (e: Exception){
            e.printStackTrace()
            return null
        }
    }

    fun deleteAll(): Boolean{

        try {
            SugarRecord.deleteAll(PatrimonioModel::class.java)
            return true
        }catch (e: Exception){
            return false
        }

    }
}
