/*
 * Shows the meter readings stored for the "Controle" argument over a chosen date period.
 * onCreateView wires the list and hands filter to filtrarPeriodoSalvo. filter sets the period and
 * either posts a request on a background thread or, offline, reads the local store at once. The
 * reply arrives in requestCompleted or requestError, and both end in getDadosBanco. That method
 * reads the period from calendarInicio and calendarFinal, so filter must run before it.
 */
package com.ixmedor.condoprosupervisao.Consumo.Fragment

import android.app.Activity
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixmedor.condoprosupervisao.Consumo.Adapter.LeituraComumAdapter
import com.ixmedor.condoprosupervisao.Consumo.Database.LeituraDao
import com.ixmedor.condoprosupervisao.Consumo.Model.ConsumoParametros
import com.ixmedor.condoprosupervisao.Consumo.Model.LeituraModel
import com.ixmedor.condoprosupervisao.Consumo.Model.LeituraRetorno
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao
import com.ixmedor.condoprosupervisao.Ferramentas.DateHelper
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias
import com.ixmedor.condoprosupervisao.R
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest
import com.google.gson.Gson

import java.util.Calendar

import org.json.JSONObject

class LeituraComumFragment() : Fragment(), JsonRequest.PostCommentResponseListener, Parcelable {

    /**
     * Period bounds in milliseconds, written only by filter and read by getDadosBanco; until
     * filter runs, both hold the fragment's creation time.
     */
    var calendarInicio: Calendar = Calendar.getInstance()
    var calendarFinal: Calendar = Calendar.getInstance()
    internal lateinit var recyclerLeitura: RecyclerView
    internal lateinit var mLinearLayoutManager: LinearLayoutManager

    lateinit var progress: ProgressBar
    lateinit var nenhumResultadoTxt: TextView

    /**
     * Request body fields, turned into jsonObject through Gson in filter.
     */
    var consumoParametros: ConsumoParametros = ConsumoParametros()
    var jsonObject: JSONObject = JSONObject()
    /**
     * This same list instance is passed to the adapter in onCreateView; rows are added and cleared
     * through mAdapter.
     */
    var mDataset: MutableList<LeituraModel> = ArrayList()
    lateinit var mActivity: Activity
    var gson = Gson()
    var mAdapter : LeituraComumAdapter? = null

    constructor(parcel: Parcel) : this() {
    }

    /**
     * onCreateView sets mActivity again, so a fragment the system rebuilt with no arguments has it
     * too.
     */
    constructor(activity: Activity) : this(){
        mActivity = activity
    }

    /**
     * Rebuilds a fragment through the Parcel constructor; newArray returns an array of the given
     * size filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<LeituraComumFragment> {
        override fun createFromParcel(parcel: Parcel): LeituraComumFragment {
            return LeituraComumFragment(parcel)
        }

        override fun newArray(size: Int): Array<LeituraComumFragment?> {
            return arrayOfNulls(size)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_leitura_consumo, container, false)
        recyclerLeitura = view.findViewById(R.id.recycler_leitura)
        progress = view.findViewById(R.id.progress_leitura)
        nenhumResultadoTxt = view.findViewById(R.id.nenhum_resultado)
        mLinearLayoutManager = LinearLayoutManager(context)
        recyclerLeitura.layoutManager = mLinearLayoutManager
        mAdapter = LeituraComumAdapter(mDataset)
        recyclerLeitura.adapter = mAdapter
        mActivity = requireActivity()
        // The views and mActivity are set above because filter shows progress and checks the
        // connection with mActivity; filter expects both dates as dd/MM/yyyy strings.
        filtrarPeriodoSalvo("dataInicio", "dataFinal", ::filter)
        return view
    }

    fun filter(dataInicial: String, dataFinal: String) {

        progress.visibility = View.VISIBLE
        var url =
            "https://api.example/api/Consumo/Registros?controle="
        // The "Controle" argument must be a String, since a missing value or another type makes
        // this cast throw.
        consumoParametros.controle = arguments?.get("Controle") as String
        consumoParametros.dataInicio = dataInicial
        consumoParametros.dataFim = dataFinal
        // The stored readings shown are those of these days, the last one included.
        calendarInicio.timeInMillis = DateHelper.getTimeStamp(dataInicial, "dd/MM/yyyy")
        // 86399999 ms is one day less one millisecond, so midnight plus this offset reaches
        // 23:59:59.999 of the final day.
        calendarFinal.timeInMillis = DateHelper.getTimeStamp(dataFinal, "dd/MM/yyyy") + 86399999


        val header = ArrayMap<String, String>()
        header["Token"] = Preferencias.getToken()

        // If serialization throws, jsonObject keeps its previous value, which is an empty object
        // before the first successful call.
        try {
            jsonObject = JSONObject(gson.toJson(consumoParametros))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The request runs on a new thread, so filter returns at once and the result comes back
        // through this listener's requestCompleted or requestError.
        if (Conexao.checkInternetConnection(mActivity)) {
            Thread(Runnable {
                JsonRequest.jsonObjectRequest(
                    mActivity,
                    1, // POST
                    url,
                    jsonObject,
                    header,
                    this
                )
            }).start()
        } else {
            getDadosBanco()
            progress.visibility = View.INVISIBLE
        }

    }

    override
    fun requestCompleted(json: String?, request: String?) {
        // Parses the whole reply into LeituraRetorno; its retorno list decides which branch runs.
        val retorno = gson.fromJson(json, LeituraRetorno::class.java)
        // An empty result leaves the local store untouched, so earlier readings survive; only a
        // non-empty reply replaces this meter's.
        if (retorno.retorno.size > 0) {
            LeituraDao.deleteAll(arguments?.get("Controle").toString())
            recyclerLeitura.visibility = View.VISIBLE
            nenhumResultadoTxt.visibility = View.GONE
            for (item in retorno.retorno) {
                // Each item is tagged with this fragment's control before saving, so
                // LeituraDao.find by control can return it later.
                item.controle = arguments?.get("Controle").toString()
                LeituraDao.save(gson.toJson(item))
            }
            mAdapter?.clear()
            // The list is refilled from the store and not from the reply, so only readings inside
            // the stored period are shown, grouped by date.
            getDadosBanco()
        } else {
            recyclerLeitura.visibility = View.GONE
            nenhumResultadoTxt.visibility = View.VISIBLE
        }
        // Hiding progress is posted to the activity's UI thread and is skipped when the fragment
        // has no activity.
        if (activity != null)
            activity?.runOnUiThread(Runnable { progress.visibility = View.INVISIBLE })
    }

    override
    fun requestError(error: String?, request: String?) {
        // On a failed request, whatever readings are already stored for this control and period
        // are shown.
        mAdapter?.clear()
        getDadosBanco()
        if (activity != null)
            activity?.runOnUiThread(Runnable { progress.visibility = View.INVISIBLE })
    }

    /**
     * Rebuilds the list from LeituraDao for the current control and period, showing either the
     * rows or the no-result text.
     */
    private fun getDadosBanco() {
        // The period comes from calendarInicio and calendarFinal, set by filter.
        val list = LeituraDao.find(
            arguments?.get("Controle").toString(),
            calendarInicio.timeInMillis,
            calendarFinal.timeInMillis
        )
        mAdapter?.clear()
        if (list!!.size > 0) {
            recyclerLeitura.visibility = View.VISIBLE
            nenhumResultadoTxt.visibility = View.GONE
            // Holds the date of the last row that showed one. For example, readings at 08:00 and
            // 14:00 on one day and 09:00 the next give rows with date and hour, hour only, then
            // date and hour. Only consecutive items are grouped, so grouping follows the order
            // find returns.
            var dataSeram = ""
            for (item in list) {
                if (item.getFormatData() == dataSeram) {
                    mAdapter?.add(
                        LeituraModel(
                            "",
                            item.getFormatHora(),
                            item.usuario,
                            item.leitura
                        )
                    )
                } else {
                    mAdapter?.add(
                        LeituraModel(
                            item.getFormatData(),
                            item.getFormatHora(),
                            item.usuario,
                            item.leitura
                        )
                    )
                    dataSeram = item.getFormatData()
                }
            }

        } else {
            recyclerLeitura.visibility = View.GONE
            nenhumResultadoTxt.visibility = View.VISIBLE
        }
        if (activity != null)
            activity?.runOnUiThread(Runnable { progress.visibility = View.INVISIBLE })
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes nothing, and the Parcel constructor reads nothing back, so a fragment made by CREATOR
     * starts with default field values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {

    }
}
