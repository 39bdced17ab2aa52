/*
 * Lets the user enter common-area meter readings and post them to the consumption API. On create,
 * it loads the saved readings from NovaLeituraDao into a NovaLeituraComumAdapter and lets the user
 * pick a reading date, which is kept in the shared calendar field. The adapter calls back into
 * onFocusChange to store each typed value and into onCameraClick to open RecognizerActivity.
 * gravar gathers the filled values, stamps them with the chosen date, serializes them with Gson
 * and sends them through JsonRequest on a background thread. requestCompleted clears the accepted
 * readings and closes the screen, while requestError only reports the failure.
 */
package com.ixmedor.condoprosupervisao.Consumo.Activity.NovaLeitura

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.ixmedor.condoprosupervisao.Consumo.Adapter.NovaLeituraComumAdapter
import com.ixmedor.condoprosupervisao.Consumo.Database.NovaLeituraDao
import com.ixmedor.condoprosupervisao.Consumo.Model.ListNovaLeituraEnvio
import com.ixmedor.condoprosupervisao.Consumo.Model.ListaRetornoNovaLeitura
import com.ixmedor.condoprosupervisao.Consumo.Model.NovaLeituraEnvio
import com.ixmedor.condoprosupervisao.Consumo.Model.NovaLeituraModel
import com.ixmedor.condoprosupervisao.Consumo.Recognizer.RecognizerActivity
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao
import com.ixmedor.condoprosupervisao.Ferramentas.DateHelper
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias
import com.ixmedor.condoprosupervisao.R
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.Calendar

class NovaLeituraComumActivity : AppCompatActivity(),
    NovaLeituraComumAdapter.INovaLeituraEvent,
    JsonRequest.PostCommentResponseListener {

    internal lateinit var toolbar: Toolbar
    internal lateinit var recyclerLeituras: RecyclerView
    internal lateinit var adapter: NovaLeituraComumAdapter
    internal lateinit var layoutManager: LinearLayoutManager
    internal lateinit var selectData: RelativeLayout
    internal var mDataset: MutableList<NovaLeituraModel> = ArrayList<NovaLeituraModel>()
    internal var scroll: ScrollView? = null
    internal lateinit var txtData: TextView
    lateinit var progress: ProgressBar
    /**
     * Holds the selected reading date, starting at the current moment. The date picker writes to
     * it, and both gravar and requestCompleted read its millis.
     */
    var calendar: Calendar = Calendar.getInstance()
    internal var gson = Gson()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nova_leitura_comum)

        toolbar = findViewById(R.id.toolbar)
        recyclerLeituras = findViewById(R.id.recycler_leituras)
        selectData = findViewById(R.id.layout_data)
        txtData = findViewById(R.id.txtData)
        progress = findViewById(R.id.progressBar)

        setSupportActionBar(toolbar)
        supportActionBar!!.title = "Nova Leitura"
        supportActionBar!!.subtitle = "Área Comum"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        // Calendar.MONTH is zero-based, so one is added for display; for example, MONTH 2 is shown
        // as 03.
        txtData.text = String.format("%02d/%02d/%04d", calendar.get(Calendar.DAY_OF_MONTH),
            calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR))
        selectData.setOnClickListener {
            val dialog = DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.YEAR, year)

                txtData.text = String.format("%02d/%02d/%04d", dayOfMonth, month + 1, year)
            }

            // The picker opens preset to the calendar's current values, so reopening it shows the
            // last date chosen.
            DatePickerDialog(this, dialog, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show()
        }

        // The list from the DAO replaces the empty initial list before the adapter is built, so
        // the adapter and mDataset share that list.
        mDataset = NovaLeituraDao.getAll()

        layoutManager = LinearLayoutManager(this)

        recyclerLeituras.setHasFixedSize(true)
        recyclerLeituras.layoutManager = layoutManager

        adapter =
            NovaLeituraComumAdapter(this.mDataset, this, Preferencias.isLeituraCamera())
        recyclerLeituras.adapter = adapter
        recyclerLeituras.isNestedScrollingEnabled = false

    }

    /**
     * Declared because building the JSONObject from the Gson output can throw JSONException.
     */
    @Throws(JSONException::class)
    fun gravar(view: View) {
        progress.visibility = View.VISIBLE
        // Atualizar data das leituras com a data selecionada
        var list: List<NovaLeituraModel> = adapter.gravar()
        var listTemp = ArrayList<NovaLeituraModel>()

        // Rows with a null or empty value are skipped. Only the filled rows are sent, and their
        // model date is overwritten with the selected date.
        for (item in list) {
            if (!item.valorLeitura.isNullOrEmpty()) {
                item.data = calendar.timeInMillis
                listTemp.add(item)
            }
        }

        // Montar URL de envio
        val url = "https://consumo-api.example/api/Consumo/Novo"

        // Montar Header
        val header = ArrayMap<String, String>()
        header["Token"] = Preferencias.getToken()

        // Montar Body
        var postedProduct = ListNovaLeituraEnvio()
        for (item in listTemp) {
            val controle = item.controle
            val leitura = item.valorLeitura.toDouble()
            // The item's date, formatted as dd/MM/yyyy, is converted to the yyyy-MM-dd HH:mm
            // layout expected in the request body.
            val data =
                DateHelper.convertDataWithFormats(item.getFormattedData(), "dd/MM/yyyy", "yyyy-MM-dd HH:mm")

            var novaLeitura = NovaLeituraEnvio(controle, leitura, data)
            postedProduct.registros.add(novaLeitura)
        }

        // The body is serialized with Gson and then reparsed, because JsonRequest takes a
        // JSONObject.
        var json = this.gson.toJson(postedProduct)
        val jsonObject = JSONObject(json)

        // Enviar
        if(Conexao.checkInternetConnection(this)){
            // The request starts off the UI thread, and its outcome comes back through
            // requestCompleted or requestError on this activity.
            val thread = Thread {
                JsonRequest.jsonObjectRequest(this, Request.Method.POST, url, jsonObject, header, this)
            }
            thread.start()
        }
        else{
            // When offline, nothing is sent and the stored readings stay in the DAO, so the user
            // can retry later.
            runOnUiThread {
                progress.visibility = View.INVISIBLE
            }
            Toast.makeText(
                this,
                "É necessário estar online para sincronizar.",
                Toast.LENGTH_SHORT
            ).show()
        }

    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Saves each edited value as soon as focus changes, passing 0 as the third argument;
     * requestCompleted passes the date millis instead.
     */
    override fun onFocusChange(obj: Any, value: String) {
        // Update Valor Real Item
        obj as NovaLeituraModel
        NovaLeituraDao.update(obj.controle, value, 0)
    }

    override fun onCameraClick(item: Any, position: Int) {
        // Open Camera
        item as NovaLeituraModel
        // Passes the reading's controle and the type "comum" so the recognizer knows which reading
        // it is for.
        var intent = Intent(this, RecognizerActivity::class.java)
            .putExtra("Controle", item.controle).putExtra("Tipo", "comum")
        startActivity(intent)
    }

    override fun requestCompleted(json: String?, request: String?) {
        var callbackJson = gson.fromJson(json, ListaRetornoNovaLeitura::class.java)

        // Only readings flagged cadastrado are cleared, with an empty value and the selected
        // date's millis. Rejected readings keep their value for another attempt.
        for (item in callbackJson.retorno) {
            if(item.cadastrado)
                NovaLeituraDao.update(item.controle, "", calendar.timeInMillis)
        }

        Toast.makeText(this, "Gravação Finalizada!", Toast.LENGTH_SHORT).show()
        runOnUiThread {
            progress.visibility = View.INVISIBLE
        }
        // Closes the screen after success so the same readings are not submitted again.
        finish()
    }

    /**
     * On failure the DAO is left untouched and the screen stays open, so the user can press save
     * again.
     */
    override fun requestError(error: String?, request: String?) {
        Toast.makeText(this, "Não foi possível realizar a gravação dos dados.", Toast.LENGTH_SHORT).show()
        runOnUiThread {
            progress.visibility = View.INVISIBLE
        }
    }
}
