/*
 * Lets the user enter meter readings for the units under the "Controle" passed in the intent, pick
 * a reading date, and post the filled readings to a remote endpoint. onCreate loads the unit rows
 * from NovaLeituraUnidadeDao into NovaLeituraUnidadeAdapter. The adapter reports each edited value
 * through onFocusChange, which stores it at once, and each camera tap through onCameraClick.
 * gravar takes the rows that have a value, stamps them with the shared calendar date, serializes
 * them with Gson and starts the request on a new thread. JsonRequest answers through
 * requestCompleted or requestError; on success, rows the server marks as cadastrado are updated in
 * the DAO and the screen closes.
 */
package com.ixmedor.condoprosupervisao.Consumo.Activity.NovaLeitura

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixmedor.condoprosupervisao.Consumo.Activity.ConsumoActivity
import com.ixmedor.condoprosupervisao.Consumo.Adapter.NovaLeituraUnidadeAdapter
import com.ixmedor.condoprosupervisao.Consumo.Database.NovaLeituraUnidadeDao
import com.ixmedor.condoprosupervisao.Consumo.Model.ListNovaLeituraEnvio
import com.ixmedor.condoprosupervisao.Consumo.Model.ListaRetornoNovaLeitura
import com.ixmedor.condoprosupervisao.Consumo.Model.NovaLeituraEnvio
import com.ixmedor.condoprosupervisao.Consumo.Model.NovaLeituraUnidadeModel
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

class NovaLeituraUnidadeActivity : AppCompatActivity(), NovaLeituraUnidadeAdapter.INovaLeituraUnidadeEvent, JsonRequest.PostCommentResponseListener {

    internal lateinit var toolbar: Toolbar
    internal lateinit var patrimonioTxt: TextView
    internal lateinit var selectData: RelativeLayout
    internal lateinit var txtData: TextView
    internal lateinit var recyclerLeitura: RecyclerView
    lateinit var progress: ProgressBar

    internal lateinit var linearLayoutManager: LinearLayoutManager
    internal lateinit var mDataset: List<NovaLeituraUnidadeModel>
    internal lateinit var adapter: NovaLeituraUnidadeAdapter

    /**
     * The reading date shared by the date picker, gravar and requestCompleted. It starts at the
     * moment the activity is created, and the picker only replaces its day, month and year, so the
     * time of day stays at creation time.
     */
    var calendar: Calendar = Calendar.getInstance()

    internal lateinit var gson: Gson

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nova_leitura_unidade)

        this.gson = Gson()

        this.toolbar = this.findViewById(R.id.toolbar)
        this.patrimonioTxt = this.findViewById(R.id.txt_patrimonio)
        this.selectData = this.findViewById(R.id.layout_data)
        this.txtData = this.findViewById(R.id.txtData)

        this.recyclerLeitura = this.findViewById(R.id.recycler_nova_leitura)
        this.progress = this.findViewById(R.id.progress_leitura)

        patrimonioTxt.text = intent.getStringExtra("patrimonio")

        this.setSupportActionBar(this.toolbar)
        this.supportActionBar!!.title = "Nova Leitura"
        this.supportActionBar!!.subtitle = "Unidade"
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar!!.setDisplayShowHomeEnabled(true)

        // Calendar.MONTH is zero-based, hence the +1; a MONTH of 0 and DAY_OF_MONTH of 7 print as
        // "07/01/" followed by the four-digit year.
        txtData.text = String.format("%02d/%02d/%04d",
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.YEAR))

        selectData.setOnClickListener {
            // The dialog opens on the current calendar value, and its listener writes the chosen
            // date back into calendar before refreshing the label.
            val dpd = DatePickerDialog(this@NovaLeituraUnidadeActivity, DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                calendar.set(Calendar.MONTH, monthOfYear)
                calendar.set(Calendar.YEAR, year)

                txtData.text = String.format("%02d/%02d/%04d",
                        dayOfMonth,
                        monthOfYear + 1,
                        year)
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            dpd.show()
        }

        recyclerLeitura.setHasFixedSize(true)
        this.linearLayoutManager = LinearLayoutManager(this)
        recyclerLeitura.layoutManager = this.linearLayoutManager
        recyclerLeitura.isNestedScrollingEnabled = false

        // Rows are read for the parent "Controle" extra. The third adapter argument comes from
        // Preferencias.isLeituraCamera().
        this.mDataset = NovaLeituraUnidadeDao.getAll(intent.getStringExtra("Controle"))
        adapter = NovaLeituraUnidadeAdapter(this.mDataset, this, Preferencias.isLeituraCamera())
        recyclerLeitura.adapter = adapter
    }

    fun alterarPatrimonio(view: View) {
        val intent = Intent(this@NovaLeituraUnidadeActivity, ConsumoActivity::class.java)
        intent.putExtra("novaLeitura", true)
        startActivity(intent)
    }

    /**
     * JSONException can come from building the JSONObject out of the Gson output.
     */
    @Throws(JSONException::class)
    fun gravar(view: View) {
        progress.visibility = View.VISIBLE

        val result = adapter.gravar()
        val resultList = ArrayList<NovaLeituraUnidadeModel>()

        for (nova in result) {
            // Rows with a null or empty valorLeitura are skipped, so only filled readings are
            // sent. Each kept row's data is overwritten with the chosen date.
            if (!nova.valorLeitura.isNullOrEmpty()) {
                nova.data = calendar.timeInMillis
                resultList.add(nova)
            }
        }

        val url = "https://api.example/api/Consumo/Novo"
        val header = ArrayMap<String, String>()
        header["Token"] = Preferencias.getToken()

        val preparar = ListNovaLeituraEnvio()

        for (r in resultList) {
            preparar.registros.add(NovaLeituraEnvio(r.controle, r.valorLeitura!!.toDouble(),
                    DateHelper.convertDataWithFormats(r.formattedData, "dd/MM/yyyy", "yyyy-MM-dd HH:mm"),
                    r.descricao))
        }

        val jsonString = this@NovaLeituraUnidadeActivity.gson.toJson(preparar)
        // Gson produces a string, which is parsed into a JSONObject because
        // JsonRequest.jsonObjectRequest takes that type.
        val jsonObject = JSONObject(jsonString)

        // When offline, nothing is sent and the DAO is not touched; only the spinner is hidden and
        // a toast is shown.
        if (Conexao.checkInternetConnection(this)) {
            Thread {
                // The activity itself is passed as the listener, so the reply arrives in
                // requestCompleted or requestError.
                JsonRequest.jsonObjectRequest(this@NovaLeituraUnidadeActivity, 1, url, jsonObject, header, this)
            }.start()
        } else {
            runOnUiThread {
                progress.visibility = View.INVISIBLE
            }

            Toast.makeText(this, "É necessário estar online para sincronizar.", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Goes back first, then returns the base class result.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onFocusChange(obj: Any, value: String) {
        // Stores the typed value for that row's controle with 0 as the third argument.
        // requestCompleted later calls the same update with an empty value and the chosen time.
        NovaLeituraUnidadeDao.update((obj as NovaLeituraUnidadeModel).controle, value, 0)
    }

    override fun onCameraClick(item: Any, position: Int) {
        val unidade = item as NovaLeituraUnidadeModel

        // Forwards the row's controle, type "unidade", the parent Controle and patrimonio so the
        // camera screen has the same context as this one.
        val intentCamera = Intent(this@NovaLeituraUnidadeActivity, RecognizerActivity::class.java)
        intentCamera.putExtra("Controle", unidade.controle)
        intentCamera.putExtra("Tipo", "unidade")
        intentCamera.putExtra("ControlePai", intent.getStringExtra("Controle"))
        intentCamera.putExtra("patrimonio", intent.getStringExtra("patrimonio"))
        startActivity(intentCamera)
    }

    override fun requestCompleted(result: String, url: String) {
        // Each returned entry whose cadastrado is true has its stored value cleared and the chosen
        // time recorded. Entries with cadastrado false keep their value in the DAO.
        val leituraRetornada = gson.fromJson(result, ListaRetornoNovaLeitura::class.java)

        for (leitura in leituraRetornada.retorno) {
            if (leitura.cadastrado) {
                NovaLeituraUnidadeDao.update(leitura.controle, "", calendar.timeInMillis)
            }
        }

        // The success toast and finish happen no matter how many entries came back cadastrado.
        Toast.makeText(this@NovaLeituraUnidadeActivity, "Gravação Finalizada!", Toast.LENGTH_SHORT).show()
        runOnUiThread {
            progress.visibility = View.INVISIBLE
        }
        finish()
    }

    override fun requestError(error: String, url: String) {
        // The screen stays open and the DAO is left unchanged, so the entered values remain for
        // another gravar.
        Toast.makeText(this@NovaLeituraUnidadeActivity, "Não foi possível realizar a gravação dos dados.", Toast.LENGTH_SHORT).show()
        runOnUiThread {
            progress.visibility = View.INVISIBLE
        }
    }

}
