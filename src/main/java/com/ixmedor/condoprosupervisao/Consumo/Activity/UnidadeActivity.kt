/*
 * Shows the units under the control code passed in the launching intent, loading them from a web
 * endpoint when online and from a local cache otherwise. onCreate sets up the list and either
 * starts a background GET or reads the cache directly. Both request callbacks, requestCompleted
 * and requestError, end in getBancoDados, so the list is always filled from cached rows, not from
 * the raw response. A successful response first replaces the cached rows for this control code.
 * The toolbar search filters the adapter, and tapping a row or the new-reading action opens
 * another screen.
 */
package com.ixmedor.condoprosupervisao.Consumo.Activity

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixmedor.condoprosupervisao.Consumo.Activity.NovaLeitura.NovaLeituraUnidadeActivity
import com.ixmedor.condoprosupervisao.Consumo.Adapter.UnidadeAdapter
import com.ixmedor.condoprosupervisao.Consumo.Database.NovaLeituraUnidadeDao
import com.ixmedor.condoprosupervisao.Consumo.Database.UnidadeDao
import com.ixmedor.condoprosupervisao.Inspecoes.Interface.ClickRecyclerView_Interface
import com.ixmedor.condoprosupervisao.Consumo.Model.UnidadeModel
import com.ixmedor.condoprosupervisao.Consumo.Model.UnidadeRetornoModel
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias
import com.ixmedor.condoprosupervisao.R
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest
import com.google.gson.Gson

class UnidadeActivity : AppCompatActivity(), ClickRecyclerView_Interface, JsonRequest.PostCommentResponseListener {

    internal lateinit var toolbar: Toolbar
    internal lateinit var recyclerLeitura: RecyclerView
    internal lateinit var progress: ProgressBar
    internal lateinit var linearLayoutManager: LinearLayoutManager
    internal lateinit var adapter: UnidadeAdapter
    /**
     * Handed to the adapter when it is created; rows are then added and cleared through adapter
     * methods, not through this list.
     */
    internal lateinit var mDataset: MutableList<UnidadeModel>
    internal var gson: Gson = Gson()
    internal lateinit var txtNenhumResult: TextView
    /**
     * Read from the "Controle" extra; toString() turns a missing extra into the text "null"
     * instead of throwing.
     */
    lateinit var controle: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unidade)
        toolbar = findViewById(R.id.toolbar)
        recyclerLeitura = findViewById(R.id.recycler_unidade)
        progress = findViewById(R.id.progress_unidade)
        txtNenhumResult = findViewById(R.id.nenhum_resultado)
        setSupportActionBar(toolbar)

        (supportActionBar)!!.title = intent.getStringExtra("Consumo")
        (supportActionBar)!!.subtitle = "Unidade"
        (supportActionBar)!!.setDisplayHomeAsUpEnabled(true)
        (supportActionBar)!!.setDisplayShowHomeEnabled(true)
        recyclerLeitura.setHasFixedSize(true)
        linearLayoutManager = LinearLayoutManager(this)
        recyclerLeitura.layoutManager = linearLayoutManager
        recyclerLeitura.isNestedScrollingEnabled = false

        mDataset = ArrayList()
        adapter = UnidadeAdapter(mDataset, this)
        recyclerLeitura.adapter = adapter
        controle = intent.getStringExtra("Controle").toString()
        val endPointLeitura = "https://api.example/api/Consumo/Patrimonio/Unidade?controle=${controle}"

        val headerLeitura: MutableMap<String, String> = ArrayMap()
        headerLeitura["Token"] = Preferencias.getToken()

        if (Conexao.checkInternetConnection(this)) {
            // The request runs on a separate thread so the network call stays off the main thread;
            // results come back through requestCompleted or requestError.
            Thread {
                // method 0 = GET
                JsonRequest.jsonObjectRequest(this, 0, endPointLeitura, null, headerLeitura, this)
            }.start()
        } else {
            // Offline, the cached units are shown at once and no request is made.
            progress.visibility = View.INVISIBLE
            getBancoDados()
        }
    }

    /**
     * Makes the toolbar up arrow act like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.search_item, menu)
        val item = menu.findItem(R.id.action_search)
        val searchView = MenuItemCompat.getActionView(item) as SearchView

        // Get the search manager
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning true marks the submit as handled, so the search view launches no search of
            // its own.
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }

            // The adapter filter is run again on every keystroke, so the list narrows as the user
            // types.
            override fun onQueryTextChange(newText: String): Boolean {
                adapter.getFilter().filter(newText)
                return false
            }
        })

        return super.onCreateOptionsMenu(menu)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    /**
     * The cast assumes the adapter only reports UnidadeModel rows. The unit's own controle becomes
     * the next screen's "Controle".
     */
    override fun onCustomClick(obj: Any) {
        val model: UnidadeModel = obj as UnidadeModel
        val intent = Intent(this, LeituraUnidadeActivity::class.java)
        intent.putExtra("Patrimonio", (supportActionBar)!!.title)
        intent.putExtra("Controle", model.controle)
        intent.putExtra("Unidade", model.descricao)
        startActivity(intent)
    }

    /**
     * Unlike onCustomClick, this passes this screen's controle, not a unit's.
     */
    fun novaLeituraClick(view: View) {
        val intent = Intent(this, NovaLeituraUnidadeActivity::class.java)
        intent.putExtra("patrimonio", (supportActionBar)!!.title)
        intent.putExtra("Controle", controle)

        startActivity(intent)
    }

    override fun requestCompleted(json: String?, endPoint: String?) {
        val model: UnidadeRetornoModel = gson.fromJson(json, UnidadeRetornoModel::class.java)
        // This type's previous cache is wiped before the new rows are saved, so units the server no
        // longer returns disappear locally.
        UnidadeDao.deleteAll(intent.getStringExtra("Controle").toString())

        for (unidadeModel in model.retorno){
            // Tagging each unit with its parent control code is what lets getBancoDados pick this
            // screen's rows out of the whole cache.
            unidadeModel.controlePai = intent.getStringExtra("Controle").toString()

            UnidadeDao.save(gson.toJson(unidadeModel))
            // The same JSON is stored as a unit and also passed to NovaLeituraUnidadeDao.sync.
            NovaLeituraUnidadeDao.sync(gson.toJson(unidadeModel))
        }

        getBancoDados()
        runOnUiThread {
            progress.visibility = View.INVISIBLE
        }
    }
    /**
     * Clears the adapter before adding rows, so repeated calls do not duplicate them. Example: a
     * cache holding 5 units, 3 of them with controlePai "A", shows 3 rows when controle is "A" and
     * hides the empty label.
     */
    private fun getBancoDados(){
        NovaLeituraUnidadeDao.validaItens(intent.getStringExtra("Controle"))

        val listUnidade = UnidadeDao.getAll()?.filter { it.controlePai == controle }

        adapter.clearAll()

        // An empty filtered list shows the "no results" label instead.
        if(listUnidade?.size!! > 0){
            txtNenhumResult.visibility = View.GONE
            listUnidade.forEach {
                // Cached units are synced again here too, so the offline and error paths also
                // reach NovaLeituraUnidadeDao.sync.
                NovaLeituraUnidadeDao.sync(gson.toJson(it))
                adapter.add(it)
            }
        }else{
            txtNenhumResult.visibility = View.VISIBLE
        }

    }

    /**
     * On a failed request the screen falls back to the cache, just as it does with no connection.
     */
    override fun requestError(error: String?, endPoint: String?) {
        getBancoDados()
        runOnUiThread {
        progress.visibility = View.INVISIBLE
        }
    }
}
