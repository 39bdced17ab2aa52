/*
 * Lets the user pick a unit (Unidade) for a new correspondence, using a searchable list. onCreate
 * loads every stored unit into a UnidadeAdapter, the search box in the menu filters that adapter
 * as text changes, and the adapter reports a tap back through onCustomClick. The "qualActivity"
 * extra decides whether the chosen unit's formatted text goes back to the caller as a result or
 * forward to the sender step.
 */
package com.ixmedor.condoprosupervisao.CorrespondenciaSimples.NovaCorrespondencia

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixmedor.condoprosupervisao.Inspecoes.Interface.ClickRecyclerView_Interface
import com.ixmedor.condoprosupervisao.CorrespondenciaSimples.Adapter.UnidadeAdapter
import com.ixmedor.condoprosupervisao.R
import com.ixmedor.condoprosupervisao.Unidade.Unidade
import com.google.gson.Gson

import java.util.ArrayList

class UnidadeStepActivitySimplificadoActivity  : AppCompatActivity(), ClickRecyclerView_Interface {

    internal lateinit var toolbar: Toolbar
    internal lateinit var recycler_unidade: RecyclerView
    internal lateinit var mDataset: List<Unidade>
    internal lateinit var adapter: UnidadeAdapter
    internal var gson = Gson()
    /**
     * Stays "" when the intent has no extras; only the exact value "FiltroCorrespondenciaActivity"
     * changes what onCustomClick does.
     */
    internal var qualActivity = ""
    lateinit var controle : String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unidade_step_simplificado)
        toolbar = findViewById(R.id.toolbar)
        recycler_unidade = findViewById(R.id.recycler_unidade)

        var extras: Bundle? = intent.extras
        if (extras != null) {
            // If the key is missing, getString gives null and Kotlin's toString turns it into the
            // text "null", so the click takes the else branch and opens the next step.
            qualActivity = extras.getString("qualActivity").toString()
        }
        setSupportActionBar(toolbar)
        supportActionBar!!.title = "Cadastrar Correspondência"
        supportActionBar!!.setSubtitle("Selecione Unidade")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)


        recycler_unidade.setHasFixedSize(true)
        recycler_unidade.layoutManager = LinearLayoutManager(this)
        recycler_unidade.isNestedScrollingEnabled = false

        mDataset = ArrayList()

        // This list backs the adapter built next; onCreateOptionsMenu filters that adapter, so it
        // must be assigned here before any menu callback runs.
        mDataset = Unidade.listAll(Unidade::class.java, "bloco,tipo,unidade");
        adapter = UnidadeAdapter(mDataset, this)
        recycler_unidade.adapter = adapter
    }




    /**
     * onBackPressed finishes this screen, so the Up arrow acts like Back.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.search_item, menu)
        val searchViewActinon: MenuItem? = menu.findItem(R.id.action_search)
        val searchView = MenuItemCompat.getActionView(searchViewActinon) as SearchView
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning true marks the submit as handled, so only the live filtering in
            // onQueryTextChange applies.
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }
            override fun onQueryTextChange(newText: String): Boolean {

                // Filters on every keystroke, and an empty query goes to the filter too.
                adapter.filter.filter(newText)
                return false
            }
        })


        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return super.onOptionsItemSelected(item)
    }

    /**
     * The adapter must pass a Unidade; any other object makes this cast throw ClassCastException.
     */
    override fun onCustomClick(obj: Any) {
        val unidade = obj as Unidade

        // Opened to serve a filter screen, this returns the formatted unit as RESULT_OK and
        // closes, so the caller receives it through its activity-result callback.
        if (qualActivity == "FiltroCorrespondenciaActivity") {
            val intent = Intent()
            intent.putExtra("Unidade",unidade.getunidadeFormatada())
            setResult(RESULT_OK, intent)
            finish()
        } else {
            // Otherwise the flow moves on, and this screen stays on the back stack under the
            // sender step.
            var i = Intent(this, RemetenteStepSimplificadoActivity::class.java)
            i.putExtra("Unidade", unidade.getunidadeFormatada())
            startActivity(i)
        }

    }


}
