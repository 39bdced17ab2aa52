/*
 * Shows the unit meter types in a list. onCreateView builds the list, then either starts the API
 * request on a new thread or, when offline, goes straight to the cache. Both request callbacks end
 * in mostrarTipos, which redraws the list from TipoUnidadeDao. So the screen shows cached data
 * whether the request succeeded, failed or never ran. A click on a type opens UnidadeActivity for
 * it.
 */
package com.ixmedor.condoprosupervisao.Consumo.Fragment

import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixmedor.condoprosupervisao.Consumo.Activity.ConsumoActivity
import com.ixmedor.condoprosupervisao.Consumo.Activity.UnidadeActivity
import com.ixmedor.condoprosupervisao.Consumo.Database.TipoUnidadeDao
import com.ixmedor.condoprosupervisao.Consumo.Model.TipoUnidadeAdapter
import com.ixmedor.condoprosupervisao.Consumo.Model.TipoUnidadeModel
import com.ixmedor.condoprosupervisao.Consumo.Model.TipoUnidadeResult
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias
import com.ixmedor.condoprosupervisao.Inspecoes.Interface.ClickRecyclerView_Interface
import com.ixmedor.condoprosupervisao.R
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest
import com.google.gson.Gson

/**
 * The "Unidade" tab: the types of unit meters (water, gas...). They come from the API when online
 * and from the TipoUnidadeDao cache when offline or on error. Clicking a type opens its units.
 */
class UnidadeFragment() : Fragment(), JsonRequest.PostCommentResponseListener, ClickRecyclerView_Interface {

    /**
     * Set in onCreateView; mostrarTipos hides it once the list is drawn, on every path.
     */
    private lateinit var progress: ProgressBar
    private val gson = Gson()

    companion object {
        // Shared like AreaComumFragment's, so ConsumoActivity's search can filter it.
        lateinit var adapter: TipoUnidadeAdapter
    }

    constructor(activity: ConsumoActivity) : this()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_unidade_consumo, container, false)
        progress = rootView.findViewById(R.id.progress_tipo_unidade)
        val recycler: RecyclerView = rootView.findViewById(R.id.recycler_tipo_unidade)
        recycler.layoutManager = LinearLayoutManager(context)
        // A new adapter on each view creation replaces the shared one, so the search reaches the
        // list now on screen.
        adapter = TipoUnidadeAdapter(ArrayList(), this)
        recycler.adapter = adapter

        val header = ArrayMap<String, String>()
        header["Token"] = Preferencias.getToken()
        val url = "https://patrimonioapi.example/api/Consumo/Patrimonios/Unidade"
        if (Conexao.checkInternetConnection(inflater.context)) {
            // The request runs off the main thread; its reply comes back through requestCompleted
            // or requestError.
            Thread { JsonRequest.jsonObjectRequest(inflater.context, 0, url, null, header, this) }.start()
        } else {
            mostrarTipos()
        }
        return rootView
    }

    override fun requestCompleted(json: String, request: String) {
        // The cache holds only the latest server list.
        TipoUnidadeDao.deleteAll()
        // Each type in the reply's retorno list is stored as its own JSON text.
        for (item in gson.fromJson(json, TipoUnidadeResult::class.java).retorno) {
            TipoUnidadeDao.save(gson.toJson(item))
        }
        mostrarTipos()
    }

    override fun requestError(error: String, request: String) {
        // The message shows only when there is no cached list to fall back on.
        if (TipoUnidadeDao.getAll().isNullOrEmpty()) {
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
        }
        mostrarTipos()
    }

    private fun mostrarTipos() {
        // Cleared first, so redrawing after the cache was replaced shows no duplicates.
        adapter.clear()
        // When getAll gives null, nothing is added and the list stays empty.
        for (item in TipoUnidadeDao.getAll() ?: emptyList()) {
            adapter.add(item)
        }
        progress.visibility = View.INVISIBLE
    }

    override fun onCustomClick(objeto: Any) {
        val item = objeto as TipoUnidadeModel
        val intent = Intent(activity, UnidadeActivity::class.java)
        // UnidadeActivity gets the type's description under "Consumo" and its controle under
        // "Controle".
        intent.putExtra("Consumo", item.descricao)
        intent.putExtra("Controle", item.controle)
        startActivity(intent)
    }
}
