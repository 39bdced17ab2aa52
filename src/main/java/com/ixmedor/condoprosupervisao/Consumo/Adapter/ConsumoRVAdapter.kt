package com.ixmedor.condoprosupervisao.Consumo.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixmedor.condoprosupervisao.Inspecoes.Interface.ClickRecyclerView_Interface
import com.ixmedor.condoprosupervisao.Consumo.Model.PatrimonioModel
import com.ixmedor.condoprosupervisao.R

/**
 * Rows come from mFilterDataset, which starts as the same list object as mDataset, so add and
 * clear change the full list too until a non-empty search replaces it.
 */
class ConsumoRVAdapter( mDataset: MutableList<PatrimonioModel>?, private val clickInterface: ClickRecyclerView_Interface): RecyclerView.Adapter<ConsumoRVAdapter.ConsumoViewHolder>(),
    Filterable
{
    //mDataset = Lista completa, sem filtro
    protected var mDataset : MutableList<PatrimonioModel>? = mDataset
    //mFilterDataset = Lista filtrada (ou nao), para ser mostrada na RecyclerView
    protected var mFilterDataset : MutableList<PatrimonioModel>? = mDataset

    companion object {
        //clickRecyclerViewInterface - Interface que trata o comportamento no click da RecyclerView
        lateinit var clickRecyclerViewInterface : ClickRecyclerView_Interface
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConsumoRVAdapter.ConsumoViewHolder {
        //Infla o layout vindo do XML
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_consumo, parent, false)
        //Retorna o ViewHolder que deve ser achado a partir do layout que acabou de ser inflado
        return ConsumoViewHolder(v)
    }

    //Modelagem das views em cada ViewHolder
    override fun onBindViewHolder(holder: ConsumoViewHolder, position: Int) {
        //Nota para devs: Como estamos filtrando a lista, eh necessario mostrar a lista filtrada
        holder.consumoText.text = mFilterDataset?.get(position)?.descricao
    }

    //Quantidade de ViewHolders ocupados
    override fun getItemCount(): Int {
        //Esse count tbm funciona com o filtro
        return mFilterDataset!!.size
    }

    //Remove todos os itens ate entao mostrados e faz o update da view
    fun clear() {
        //Esta limpando o mFilterDataset para mostrar vazio na tela
        mFilterDataset?.clear()
        notifyDataSetChanged()
    }

    //Adiciona um item na lista e faz o update do view
    fun add(patrimonio: PatrimonioModel) {
        mFilterDataset?.add(patrimonio)
        notifyDataSetChanged()
        notifyItemInserted(itemCount - 1)
    }

    //Comportamento do filtro
    override fun getFilter(): Filter {
        return object : Filter() {
            //Pesquisa dentro da lista decorrente da String digitada
            override fun performFiltering(constraint: CharSequence): FilterResults {
                var stringConst = constraint.toString().toLowerCase();
                val resultado: MutableList<PatrimonioModel>?

                // An empty search puts back the full list itself, so every item shows again.
                if( stringConst.length == 0){
                    resultado = mDataset
                }else {
                    val listaFiltrada = ArrayList<PatrimonioModel>()
                    // A null full list is treated as empty, giving an empty result.
                    for (compara in mDataset ?: emptyList<PatrimonioModel>()) {
                        var com = compara.descricao.toLowerCase()
                        // Case-insensitive substring match on descricao; for example "bloco"
                        // matches "Bloco A".
                        if (com.contains(stringConst)) {
                            listaFiltrada.add(compara)
                        }
                    }
                    //Guarda a lista filtrada no resultado
                    resultado = listaFiltrada
                }
                //Retorna um FilterResults para passar para a parte que faz o update visual na tela
                val filterResults = FilterResults()
                // Android runs performFiltering on a worker thread; publishResults assigns this
                // list on the main thread before the redraw.
                filterResults.values = resultado

                return filterResults
            }

            //Faz o update da View seja com um filtro ou nao.
            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // After an empty search, values holds mDataset itself, so that list must be an
                // ArrayList or this cast throws.
                mFilterDataset = results.values as ArrayList<PatrimonioModel>
                notifyDataSetChanged()
            }
        }
    }

    //Classe ViewHolder para ser utilizada no Adapter
    inner class ConsumoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        //TextView em layout com id "consumoTxt"
        internal var consumoText: TextView = itemView.findViewById(R.id.consumoTxt) as TextView
        //Layout utilizado na row
        internal var rowLayout: RelativeLayout = itemView.findViewById(R.id.rowConsumo) as RelativeLayout

        //Inicializacao da classe
        init {
            //Setar OnClick para quando clicarem em um dos itens da lista
            rowLayout.setOnClickListener {
                //Notifica o click do usuario
                clickInterface.onCustomClick(mFilterDataset!![layoutPosition])
            }
        }
    }
}
