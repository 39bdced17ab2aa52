package com.ixmedor.condoprosupervisao.Consumo.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixmedor.condoprosupervisao.Consumo.Model.LeituraModel
import com.ixmedor.condoprosupervisao.Ferramentas.DateHelper
import com.ixmedor.condoprosupervisao.R

/**
 * mFilterDataset starts as this same list object; add and clear change mDataset, and also the
 * separate list while a non-empty search has replaced it.
 */
class LeituraComumAdapter(private val mDataset: MutableList<LeituraModel>) : RecyclerView.Adapter<LeituraComumAdapter.LeituraViewHolder>(), Filterable {

    private var mFilterDataset: MutableList<LeituraModel>? = mDataset

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeituraViewHolder {
        //Infla o layout vindo do XML
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_leitura, parent, false)
        //Retorna o ViewHolder que deve ser achado a partir do layout que acabou de ser inflado
        return LeituraViewHolder(v)
    }

    override fun onBindViewHolder(holder: LeituraViewHolder, position: Int) {
        // An empty formatData hides the date row; any other value is shown after
        // DateHelper.convertDataToBr.
        if(mFilterDataset!![position].formatData!="") {
            holder.layoutData.visibility = View.VISIBLE
            holder.txtData.text = DateHelper.convertDataToBr(mFilterDataset!![position].formatData)
        } else {
            holder.layoutData.visibility = View.GONE
        }
        holder.txtLeitura.text = "Leitura: "+mFilterDataset!![position].leitura
        holder.txtRealizado.text = "Realizado por: "+mFilterDataset!![position].usuario
        // The hour is read with the pattern "HH:mm:ss", for example "14:05:30".
        holder.txtHora.text = DateHelper.convertHoraToBr(mFilterDataset!![position].hora,"HH:mm:ss")
    }

    //Limpa toda a lista da recycler view
    fun clear() {
        //Esta limpando o mFilterDataset para mostrar vazio na tela
        mDataset.clear()
        if (mFilterDataset !== mDataset) mFilterDataset?.clear()
        notifyDataSetChanged()
    }

    //Adiciona uma leitura na lista da recycler view
    fun add(leitura: LeituraModel) {
        mDataset.add(leitura)
        if (mFilterDataset !== mDataset) mFilterDataset?.add(leitura)
        notifyItemInserted(itemCount - 1)
    }

    //Pega a quantidade de itens da lista
    override fun getItemCount(): Int {
        return mFilterDataset!!.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            //Pesquisa dentro da lista decorrente da String digitada
            override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
                var stringConst = constraint.toString().toLowerCase();
                var novaLista: MutableList<LeituraModel> = mDataset

                if( stringConst.length == 0){
                    // An empty search puts back the full list itself, so every reading shows
                    // again.
                    novaLista = mDataset
                }else {
                    val listaFiltrada = ArrayList<LeituraModel>()
                    for (compara in mDataset) {
                        // leitura and usuario must be non-null here, or the !! throws while
                        // filtering. A reading matches when either field holds the text, ignoring
                        // case.
                        val semLeitura = compara.leitura!!.toLowerCase().contains(stringConst)
                        val semNome = compara.usuario!!.toLowerCase().contains(stringConst)

                        if (semLeitura || semNome) {
                            listaFiltrada.add(compara)
                        }
                    }
                    //Guarda a lista filtrada para o publishResults
                    novaLista = listaFiltrada
                }
                //Retorna um FilterResults para passar para a parte que faz o update visual na tela
                val filterResults = Filter.FilterResults()
                // Android runs performFiltering on a worker thread; publishResults assigns this
                // list on the main thread before the redraw.
                filterResults.values = novaLista

                return filterResults
            }

            //Faz o update da View seja com um filtro ou nao.
            override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
                // After an empty search, values holds mDataset itself, so that list must be an
                // ArrayList or this cast throws.
                mFilterDataset = results.values as ArrayList<LeituraModel>
                notifyDataSetChanged()
            }
        }
    }

    inner class LeituraViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var txtData: TextView = itemView.findViewById(R.id.dataTxt) as TextView
        internal var txtLeitura: TextView = itemView.findViewById(R.id.txt_leitura) as TextView
        internal var txtRealizado: TextView = itemView.findViewById(R.id.txt_realizado) as TextView
        internal var txtHora: TextView = itemView.findViewById(R.id.txt_hora) as TextView

        internal var layoutData : RelativeLayout= itemView.findViewById(R.id.rowDataConsumo) as RelativeLayout
    }
}
