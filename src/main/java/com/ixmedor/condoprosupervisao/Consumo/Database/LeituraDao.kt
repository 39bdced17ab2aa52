/*
 * Stores and queries LeituraModel readings through Sugar ORM, and returns false or null instead of
 * throwing. save decodes JSON, rebuilds the record and derives dataTime from the data string. find
 * can then filter on a numeric data_time range together with controle, and deleteAll clears the
 * readings of one controle.
 */
package com.ixmedor.condoprosupervisao.Consumo.Database

import com.ixmedor.condoprosupervisao.Consumo.Model.LeituraModel
import com.ixmedor.condoprosupervisao.Ferramentas.DateHelper
import com.google.gson.Gson
import com.orm.SugarRecord
import android.util.Log

object LeituraDao {

    val gson = Gson()

    fun save(params: String): Boolean{

        try {
            val query = gson.fromJson(params, LeituraModel::class.java)
            val obj = LeituraModel(query.data, query.usuario, query.leitura)
            // dataTime is computed from data with the pattern yyyy-MM-dd'T'HH:mm:ss. The bounds
            // given to find must use the same units that getTimeStamp returns.
            obj.dataTime = DateHelper.getTimeStamp(query.data, "yyyy-MM-dd'T'HH:mm:ss")
            obj.controle = query.controle
            obj.save()
            return true
        }catch (e: Exception){
            return false
        }

    }

    fun getAll(): List<LeituraModel>?{

        try {
            return SugarRecord.listAll(LeituraModel::class.java)
        }catch (e: Exception){
            return null
        }
    }

    fun find(controle: String, dataInicial: Long, dataFinal: Long): List<LeituraModel>?{

        try {
            val list = SugarRecord
                .find(
                    LeituraModel::class.java,
                    "controle = ? and data_time >= ? and data_time <= ?",
                    controle,
                    dataInicial.toString(),
                    dataFinal.toString())
            return list
        }catch (e: Exception){
            Log.e("LeituraDao", e.localizedMessage ?: "find failed", e)
        }

        return null
    }

    fun deleteAll(controle: String): Boolean{

        try {
            SugarRecord.deleteAll(LeituraModel::class.java, "controle = ?", controle)
            return true
        }catch (e: Exception){
            return false
        }

    }
}
