/*
 * Keeps the TipoUnidadeModel table through Sugar ORM. save decodes a JSON object and stores a new
 * record holding only descricao and controle. getAll lists every row, or prints the stack trace
 * and returns null on failure, and deleteAll wipes the table unconditionally. Errors never
 * propagate, so callers rely on the Boolean or null result.
 */
package com.ixmedor.condoprosupervisao.Consumo.Database

import com.ixmedor.condoprosupervisao.Consumo.Model.TipoUnidadeModel
import com.google.gson.Gson
import com.orm.SugarRecord

object TipoUnidadeDao {

    val gson = Gson()

    fun save(params: String): Boolean{

        try {
            val query = gson.fromJson(params, TipoUnidadeModel::class.java)
            val obj = TipoUnidadeModel(query.descricao, query.controle)
            obj.save()
            return true
        }catch (e: Exception){
            return false
        }

    }

    fun getAll(): List<TipoUnidadeModel>?{

        try {
            return SugarRecord.listAll(TipoUnidadeModel::class.java)
        }catch (e: Exception){
            e.printStackTrace()
            return null
        }
    }

    fun deleteAll(): Boolean{

        try {
            SugarRecord.deleteAll(TipoUnidadeModel::class.java)
            return true
        }catch (e: Exception){
            return false
        }

    }
}
