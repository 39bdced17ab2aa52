/*
 * Shows a list of correspondence entries fetched from a remote list endpoint, and lets the user
 * open one, filter the list or start a new entry. On start, and again when the filter or
 * registration screen returns OK, BuscarCorresponcia builds a JSON body and a token header and
 * hands them to GenericService on a new thread. The result comes back through requestCompleted or
 * requestError, which this activity implements as the listener. Each parsed response rebuilds the
 * adapter. A row click passes that row's fields as extras to the details screen. mDataset and
 * adapter are replaced, not mutated, on every parse.
 */
package com.ixmedor.condoprosupervisao.CorrespondenciaSimples

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.ixmedor.condoprosupervisao.Inspecoes.Interface.ClickRecyclerView_Interface
import com.ixmedor.condoprosupervisao.CorrespondenciaSimples.Adapter.CorrespondenciaSimplesAdapter
import com.ixmedor.condoprosupervisao.CorrespondenciaSimples.Model.CorrespondenciaModel
import com.ixmedor.condoprosupervisao.CorrespondenciaSimples.Model.RetornoListCorrespond
import com.ixmedor.condoprosupervisao.CorrespondenciaSimples.NovaCorrespondencia.UnidadeStepActivitySimplificadoActivity
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest.CorrespondenciaRequest
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias
import com.ixmedor.condoprosupervisao.R
import com.ixmedor.condoprosupervisao.Servicos.GenericService
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

import org.json.JSONObject

class CorrespondenciaSimplesActivity : AppCompatActivity(), ClickRecyclerView_Interface,
    GenericService.PostCommentResponseListener {

    internal lateinit var toolbar: Toolbar
    internal lateinit var adapter: CorrespondenciaSimplesAdapter
    internal lateinit var recycler_correspondencia: RecyclerView
    /**
     * Set to an empty list in onCreate before the first fetch, and replaced by a new list object
     * each time a response parses.
     */
    internal lateinit var mDataset: List<CorrespondenciaModel>
    internal var gson = Gson()

    /**
     * Result code that triggers a reload with the default seven-day window when the returning
     * activity reports RESULT_OK.
     */
    val CADASTRO_CORRESPONDENCIA_REQUEST = 201
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_correspondencia_simples)

        toolbar = findViewById(R.id.toolbar)
        recycler_correspondencia = findViewById(R.id.recycler_correspondencia)
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle("Correspondência")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        recycler_correspondencia.setHasFixedSize(true)
        recycler_correspondencia.layoutManager = LinearLayoutManager(this)
        recycler_correspondencia.isNestedScrollingEnabled = false
        // Assigned before the fetch so the field holds a list even if no response ever parses.
        mDataset = ArrayList()
        // A null filter selects the default window of the last seven days up to today.
        BuscarCorresponcia(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or other results leave the list as it is. Code 301 matches the filter screen
        // started from onOptionsItemSelected, which must put its filter as JSON under the
        // filtroJson extra.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == CADASTRO_CORRESPONDENCIA_REQUEST){
                BuscarCorresponcia(null)
            }

            if(requestCode == 301){
                BuscarCorresponcia(data!!.getStringExtra("filtroJson"))
            }


        }

    }

    /**
     * Builds the list request and fires it; the list itself is updated later in requestCompleted,
     * not here. With a filter, the dates and the optional unit are taken from the filter JSON as
     * given. Without one, both dates are formatted dd/MM/yyyy, with DataAte set to today and
     * DataDe to seven days earlier. For example, a call on day 10 of a month asks for day 3
     * through day 10.
     */
    fun BuscarCorresponcia(filtroJson: String?){
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        val calEnd: Calendar = Calendar.getInstance()
        val calStart: Calendar = Calendar.getInstance()

        val sdf = SimpleDateFormat("dd/MM/yyyy")
        var unidade:String? = null
        var dataInicio =""
        var dataFim = ""

        if(filtroJson != null){
            var filtro = gson.fromJson(filtroJson, CorrespondenciaRequest::class.java)
            dataInicio = filtro.dataDe
            dataFim = filtro.dataAte
            unidade = filtro.unidade

        }else{
             dataFim = sdf.format(calEnd.time)
            calStart.add(Calendar.DATE, -7)
             dataInicio = sdf.format(calStart.time)
        }

        val url = "https://api.example/api/Correspondencia/Listar"
        val headers: ArrayMap<String, String> = ArrayMap()
        headers["Token"] = Preferencias.getToken()
        var params = JSONObject()
        // Entregues is always sent as the string False, whichever source the dates come from.
        params.put("Entregues", "False")
        params.put("DataDe", dataInicio)
        params.put("DataAte",dataFim)
        // When the filter has no unit, the Unidade key is left out entirely rather than sent as
        // null.
        if(unidade != null){
            params.put("Unidade",unidade)
        }


        // The service call is started off the main thread. The activity passes itself both as the
        // context and as the listener whose callbacks update the screen.
        val thread = Thread(Runnable {
            GenericService.requestJsonObjectNew(
                this,
                Request.Method.POST,
                url,
                this,
                params, headers
            )
        })

        thread.start()


    }

    /**
     * The cast assumes the adapter reports a CorrespondenciaModel. The extra keys must match the
     * ones CorrespondenciaSimplesDetalhes reads in its onCreate.
     */
    override fun onCustomClick(obj: Any) {
        var correspondenciaModel = obj as CorrespondenciaModel
        val intent: Intent = Intent(this, CorrespondenciaSimplesDetalhes::class.java)
        intent.putExtra("id", correspondenciaModel.controle)
        intent.putExtra("data", correspondenciaModel.data)
        intent.putExtra("hora", correspondenciaModel.hora)
        intent.putExtra("unidade", correspondenciaModel.unidade)
        intent.putExtra("remetente", correspondenciaModel.remetente)
        startActivity(intent)
    }


    /**
     * Takes a View so it can serve as a layout click handler. The new-entry flow is started
     * without a request code, so it returns no result to this screen.
     */
    fun NovaCorrespondencia(view: View){
        val i: Intent = Intent(this, UnidadeStepActivitySimplificadoActivity::class.java)
        startActivity(i)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate menu to add items to action bar if it is present.
        menuInflater.inflate(R.menu.search_filter, menu)

        val filter = menu.findItem(R.id.filter_action)
        val search = menu.findItem(R.id.search_action)

        // Only the filter action is offered on this screen; the search action from the shared menu
        // is hidden.
        filter.setVisible(true)
        search.isVisible = false



        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId
        //noinspection SimplifiableIfStatement
        when (id) {
            // Request code 301 routes the filter's returned JSON into BuscarCorresponcia through
            // onActivityResult.
            R.id.filter_action -> {
                val i: Intent = Intent(this, FiltroCorrespondenciaActivity::class.java)
                startActivityForResult(i, 301)
            }
        }

        return super.onOptionsItemSelected(item)
    }



    override fun requestCompleted(json: String?, request: String?) {
        // Gson yields null for a null or empty body, and the checks below treat that as a failed
        // parse.
        var retornoListCorrespond = gson.fromJson(json, RetornoListCorrespond::class.java)

        // The list is replaced when the response parses and total is above zero, and emptied when
        // it parses with no entries. Otherwise the rows already on screen stay, and the progress
        // bar is hidden either way.
        if(retornoListCorrespond != null && retornoListCorrespond.retorno != null && retornoListCorrespond.total > 0){
            mDataset = retornoListCorrespond.retorno
            adapter = CorrespondenciaSimplesAdapter(mDataset, this)
            recycler_correspondencia.adapter = adapter
        } else if(retornoListCorrespond != null){
            mDataset = ArrayList()
            adapter = CorrespondenciaSimplesAdapter(mDataset, this)
            recycler_correspondencia.adapter = adapter
        }
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
    }

    /**
     * The list already on screen is kept. The user sees a fixed message, while the error text only
     * goes to the debug log under the tag Error listCorresp.
     */
    override fun requestError(error: String?) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        Toast.makeText(
            this@CorrespondenciaSimplesActivity,
            "Não foi possivel sincronizar as correspondências",
            Toast.LENGTH_SHORT
        ).show()

        Log.d("Error listCorresp", error.toString())
    }
}
