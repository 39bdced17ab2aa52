/*
 * Shows one meter's readings for a chosen period, fetching them from the server when online and
 * always displaying them from local storage. filter stores the period in calendarInicio and
 * calendarFinal and posts the "Controle" argument with the dates on a background thread; otherwise
 * it reads storage at once. requestCompleted replaces the stored readings with the returned ones,
 * and both it and requestError end in getDadosBanco, which reads that stored range. onCreateView
 * must run before filter, because the views and mActivity are lateinit.
 */
package com.ixmedor.condoprosupervisao.Consumo.Fragment

import android.annotation.SuppressLint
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
import com.ixmedor.condoprosupervisao.Consumo.Adapter.LeituraUnidadeAdapter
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
import java.util.ArrayList
import java.util.Calendar
import org.json.JSONObject

@SuppressLint("ValidFragment")
class LeituraUnidadeFragment() : Fragment(),JsonRequest.PostCommentResponseListener , Parcelable {

    internal lateinit var recyclerLeitura: RecyclerView
    internal lateinit var mLinearLayoutManager: LinearLayoutManager

    lateinit var progress: ProgressBar
    lateinit var nenhumResultadoTxt: TextView

    /**
     * Both calendars start at the current time until filter sets them to the chosen period's
     * bounds, which getDadosBanco then reads.
     */
    var calendarInicio: Calendar = Calendar.getInstance()
    var calendarFinal: Calendar = Calendar.getInstance()

    var consumoParametros = ConsumoParametros()
    /**
     * If the conversion in filter throws, this keeps the previous body, or an empty object on the
     * first call.
     */
    var jsonObject = JSONObject()

    var mAdapter:LeituraUnidadeAdapter? = null
    var mDataset: MutableList<LeituraModel> = ArrayList()
    var gson = Gson()

    companion object CREATOR : Parcelable.Creator<LeituraUnidadeFragment> {
        override fun createFromParcel(parcel: Parcel): LeituraUnidadeFragment {
            return LeituraUnidadeFragment(parcel)
        }

        override fun newArray(size: Int): Array<LeituraUnidadeFragment?> {
            return arrayOfNulls(size)
        }

        // This companion property is separate from the instance mAdapter, which shadows it by name
        // inside the class.
        var mAdapter:LeituraComumAdapter? = null

    }

    /**
     * Set by the secondary constructor or onCreateView; reading it before either has run throws.
     */
    lateinit var mActivity:Activity

    /**
     * Reads nothing from the parcel, so only the defaults of the primary constructor apply.
     */
    constructor(parcel: Parcel) : this() {

    }

    /**
     * The activity is needed for the connectivity check, the request and runOnUiThread. onCreateView
     * sets it again, so a fragment the system rebuilt with no arguments has it too.
     */
    constructor(activity: Activity) : this() {
        mActivity = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_leitura_consumo, container, false)
        recyclerLeitura = view.findViewById(R.id.recycler_leitura)
        progress = view.findViewById(R.id.progress_leitura)
        nenhumResultadoTxt = view.findViewById(R.id.nenhum_resultado)
        mLinearLayoutManager = LinearLayoutManager(context)
        recyclerLeitura.layoutManager = mLinearLayoutManager
        // The adapter is built over mDataset, and later loads go through its clear and add calls.
        mAdapter = LeituraUnidadeAdapter(mDataset)
        recyclerLeitura.adapter = mAdapter
        // requireActivity throws if the fragment is not attached.
        mActivity = requireActivity()
        // The two keys and filter as a callback are handed to filtrarPeriodoSalvo, which starts
        // the first load.
        filtrarPeriodoSalvo("dataInicioUnidade", "dataFinalUnidade", ::filter)
        return view
    }

    override fun requestCompleted(json: String, request: String) {

        // The server's JSON is parsed into LeituraRetorno, whose retorno list holds the readings.
        val mLeituraRetorno: LeituraRetorno = gson.fromJson(json,LeituraRetorno::class.java)

        if (mLeituraRetorno.retorno.size > 0) {
            recyclerLeitura.visibility = View.VISIBLE
            nenhumResultadoTxt.visibility = View.GONE

            // This meter's stored readings are wiped only when the server returns at least one; an
            // empty result leaves the previous local data in place.
            LeituraDao.deleteAll(arguments?.get("Controle").toString())

            for (model in mLeituraRetorno.retorno) {

                // Each reading is tagged with this meter's control id so that LeituraDao.find can
                // return it for this fragment.
                model.controle = arguments?.get("Controle").toString()

                LeituraDao.save(gson.toJson(model))
            }

            mAdapter?.clear()

            // The list is rebuilt from storage, not from the response, so only readings inside
            // calendarInicio to calendarFinal appear.
            getDadosBanco()

        } else {
            recyclerLeitura.visibility = View.GONE
            nenhumResultadoTxt.visibility = View.VISIBLE
        }

        if(mActivity != null){
            mActivity.runOnUiThread { progress.visibility = View.INVISIBLE }
        }

    }

    override fun requestError(error: String, request: String) {

        // On an error the stored readings for the current range are shown instead.
        mAdapter?.clear()

        getDadosBanco()

       if(mActivity != null){
            mActivity.runOnUiThread { progress.visibility = View.INVISIBLE }
        }

    }

    fun filter(dataInicial: String, dataFinal: String) {

        progress.visibility = View.VISIBLE

        // No id is appended to this query string; the control id travels in the JSON body.
        var url = "https://consumo-api.example/api/Consumo/Registros?controle="

        // This cast throws if the argument is missing or not a String, unlike the toString calls
        // elsewhere, which yield "null".
        consumoParametros.controle = arguments?.get("Controle") as String
        consumoParametros.dataInicio = dataInicial
        consumoParametros.dataFim = dataFinal
        // The stored readings shown are those of these days, the last one included.
        calendarInicio.timeInMillis = DateHelper.getTimeStamp(dataInicial, "dd/MM/yyyy")
        // 86399999 ms is one day less one millisecond, so the bound is 23:59:59.999 of the final
        // day.
        calendarFinal.timeInMillis = DateHelper.getTimeStamp(dataFinal, "dd/MM/yyyy") + 86399999

        val headers = ArrayMap<String, String>().apply {
            put("Token", Preferencias.getToken())
        }

        try {
            // The parameters go through Gson to a string and then into a JSONObject for the
            // request.
            jsonObject = JSONObject(gson.toJson(consumoParametros))
        } catch (e: Exception) {
            e.printStackTrace()
        }


        if (Conexao.checkInternetConnection(mActivity)) {
            // The request is started from a new thread, and the listener is this fragment.
            val thread = Thread {
                JsonRequest.jsonObjectRequest(
                        mActivity,
                        1, // POST
                        url,
                        jsonObject,
                        headers,
                        this)
            }
            thread.start()
        } else {
            getDadosBanco()
            progress.visibility = View.INVISIBLE
        }
    }

    private fun getDadosBanco() {

        // Holds the date of the previous record, so a record repeating it is shown with an empty
        // date.
        var data = ""

        // The range comes from calendarInicio and calendarFinal in milliseconds, set by filter.
        var registros = LeituraDao.find(arguments?.get("Controle").toString(), calendarInicio.getTimeInMillis(), calendarFinal.getTimeInMillis())

        mAdapter?.clear()

        if (registros != null) {
            // Only the first reading of each day shows its date
            for (mRegistros in registros) {
                if (mRegistros.formatData == data)
                    mAdapter?.add(LeituraModel("", mRegistros.formatHora, mRegistros.usuario, mRegistros.leitura))
                else {
                    data = mRegistros.formatData
                    mAdapter?.add(LeituraModel(mRegistros.formatData, mRegistros.formatHora, mRegistros.usuario, mRegistros.leitura))
                }
            }

        }

        if(mActivity != null){
            mActivity.runOnUiThread { progress.visibility = View.INVISIBLE }
        }
    }

    /**
     * Returns 0, so the parcel content declares no special objects.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

}
