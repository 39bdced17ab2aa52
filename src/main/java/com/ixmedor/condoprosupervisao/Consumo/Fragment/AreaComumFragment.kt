/*
 * Lists the common-area patrimonio items, taking fresh data from the server when online and the
 * local table otherwise. onCreateView builds the views and the shared adapter. It then either
 * starts a GET on a new thread or, when offline, fills the adapter straight from PatrimonioDao. A
 * successful reply replaces the stored table, syncs each item into NovaLeituraDao and reloads the
 * list from the database, while an error shows whatever is stored. Tapping a row opens the
 * readings screen for its controle.
 */
package com.ixmedor.condoprosupervisao.Consumo.Fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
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
import com.ixmedor.condoprosupervisao.Consumo.Activity.LeituraComumActivity
import com.ixmedor.condoprosupervisao.Consumo.Activity.NovaLeitura.NovaLeituraComumActivity
import com.ixmedor.condoprosupervisao.Consumo.Activity.NovoPatrimonio.NovoReferenciaActivity
import com.ixmedor.condoprosupervisao.Consumo.Adapter.ConsumoRVAdapter
import com.ixmedor.condoprosupervisao.Consumo.Database.NovaLeituraDao
import com.ixmedor.condoprosupervisao.Consumo.Database.PatrimonioDao
import com.ixmedor.condoprosupervisao.Inspecoes.Interface.ClickRecyclerView_Interface
import com.ixmedor.condoprosupervisao.Consumo.Model.PatrimonioModel
import com.ixmedor.condoprosupervisao.Consumo.Model.PatrimonioResultModel
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias
import com.ixmedor.condoprosupervisao.R
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.google.gson.Gson

class AreaComumFragment : Fragment, JsonRequest.PostCommentResponseListener, ClickRecyclerView_Interface, Parcelable {

    //region Componentes
    internal lateinit var patrimonio_fab: FloatingActionButton
    internal lateinit var leitura_fab: FloatingActionButton
    internal lateinit var fab_menu: FloatingActionMenu
    private var mListener: OnFragmentInteractionListener? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var recyclerViewConsumo: RecyclerView? = null
    /**
     * The callbacks replace this list rather than change it, so it stops being the list the
     * adapter received. The adapter is refilled through clear and add instead.
     */
    internal var mDataset: MutableList<PatrimonioModel>? = ArrayList()
    private lateinit var progress: ProgressBar
    private lateinit var consumoActivity: ConsumoActivity
    //endregion

    //region Variaveis
    private var gson = Gson()
    companion object {
        // Held in the companion object, so every instance of this fragment shares one adapter and
        // each onCreateView replaces it.
        lateinit var adapter: ConsumoRVAdapter
    }

    //endregion

    constructor()

    constructor(parcel: Parcel) : this()

    /**
     * The request callbacks post through the progress bar, so a fragment the framework recreates
     * without this constructor answers too.
     */
    constructor(activity: ConsumoActivity) : this() {
        consumoActivity = activity
    }

    override fun describeContents(): Int {
        TODO("not implemented")
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        TODO("Not yet implemented")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                       savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater!!.inflate(R.layout.fragment_area_comum, container, false)

        //region Inicializar Componentes
        progress = rootView.findViewById(R.id.progress_bar)
        progress.isIndeterminate = true

        recyclerViewConsumo = rootView.findViewById(R.id.recyclerViewConsumo)
        recyclerViewConsumo!!.setHasFixedSize(true)

        layoutManager = LinearLayoutManager(context)
        recyclerViewConsumo!!.layoutManager = layoutManager

        // Wraps mDataset as it is now, which is empty on a first creation. This fragment is the
        // click listener, so row taps arrive in onCustomClick.
        adapter = ConsumoRVAdapter(mDataset!!, this)

        leitura_fab = rootView.findViewById(R.id.leitura_fab)
        patrimonio_fab = rootView.findViewById(R.id.patrimonio_fab)
        fab_menu = rootView.findViewById(R.id.fab_menu)
        fab_menu.setClosedOnTouchOutside(true)

        leitura_fab.setOnClickListener {
            startActivity(Intent(context, NovaLeituraComumActivity::class.java))
        }
        patrimonio_fab.setOnClickListener{
            startActivity(Intent(context, NovoReferenciaActivity::class.java))
        }
        //endregion

        val params = ArrayMap<String, String>()
        params["Token"] = Preferencias.getToken()
        val url = "https://patrimonioapi.example/api/Consumo/Patrimonios"
        // With a connection the list stays empty until a callback fills it. Without one, the
        // stored rows are shown at once and the spinner is hidden.
        if(Conexao.checkInternetConnection(inflater.context)) {
            // GET request (method 0)
            val run = Thread {
                // The request starts from a new thread. The callbacks hide the bar through
                // progress.post, so that view change runs on the UI thread whichever thread calls
                // them.
                JsonRequest.jsonObjectRequest(context, 0, url, null, params, this)
            }
            run.start()
        }else{

            val consumos = PatrimonioDao.getAll()
            adapter.clear()
            for(item in consumos ?: emptyList()){
                adapter.add(item)
            }
            progress.visibility = View.INVISIBLE
        }

        recyclerViewConsumo!!.adapter = adapter

        return rootView
    }

    fun onButtonPressed(uri: Uri) {
        if (mListener != null) {
            mListener!!.onFragmentInteraction(uri)
        }
    }

    override fun requestCompleted(json: String, request: String) {
        // The table is emptied before the reply is parsed, so afterwards it holds exactly the
        // items in this reply.
        PatrimonioDao.deleteAll()

        val consumoResult = gson.fromJson(json, PatrimonioResultModel::class.java)
        // A reply without retorno leaves the table empty. Each item is serialized back to JSON
        // because both DAOs take strings, and a false from save is not checked, so that item is
        // just absent from the reload.
        for (item in consumoResult.retorno ?: emptyList()) {
            PatrimonioDao.save(gson.toJson(item))
            NovaLeituraDao.sync(gson.toJson(item))
        }

        NovaLeituraDao.ValidaItens()

        // Reading back from the database shows what was actually stored. A null from getAll leaves
        // mDataset null and the adapter empty.
        mDataset = PatrimonioDao.getAll()?.toMutableList()
        adapter.clear()
        for(item in mDataset ?: emptyList()){
            adapter.add(item)
        }
        progress.post{
            progress.visibility = View.INVISIBLE
        }
    }

    override fun requestError(error: String, request: String) {
        mDataset = PatrimonioDao.getAll()?.toMutableList()
        // When any rows are stored, they are shown with no message. The error text is toasted only
        // when the table is empty.
        if(mDataset!!.size > 0){
            adapter.clear()
            for(item in mDataset ?: emptyList()){
                adapter.add(item)
            }
        }else{
            Toast.makeText(progress.context, error, Toast.LENGTH_SHORT).show()
        }
        progress.post{
            progress.visibility = View.INVISIBLE
        }
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * The cast expects the adapter to pass PatrimonioModel items. The readings screen receives
     * descricao under Consumo and controle under Controle.
     */
    override fun onCustomClick(objeto: Any) {

        val item = objeto as PatrimonioModel
        val intent = Intent(activity, LeituraComumActivity::class.java)
        intent.putExtra("Consumo", item.descricao)
        intent.putExtra("Controle", item.controle)
        startActivity(intent)
    }

}// Required empty public constructor
