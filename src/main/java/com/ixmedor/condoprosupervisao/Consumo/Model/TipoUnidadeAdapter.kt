/*
 * RecyclerView adapter that shows the descricao of each TipoUnidadeModel in a row_consumo row and
 * can filter those rows by text. It keeps two lists: mDataset is the full source, and
 * mFilterDataset is what the adapter displays, counts, extends and passes to clicks. The two lists
 * start as the same object. A published filter result replaces mFilterDataset, and the next query
 * always searches mDataset. A row click passes the displayed item at that row to the supplied
 * ClickRecyclerView_Interface.
 */
package com.ixmedor.condoprosupervisao.Consumo.Model

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixmedor.condoprosupervisao.Inspecoes.Interface.ClickRecyclerView_Interface
import com.ixmedor.condoprosupervisao.R

class TipoUnidadeAdapter(mDataset: MutableList<TipoUnidadeModel>?, clickInterface: ClickRecyclerView_Interface) : RecyclerView.Adapter<TipoUnidadeAdapter.ConsumoViewHolder>(), Filterable {
    private var clickRecyclerViewInterface: ClickRecyclerView_Interface
    protected var mDataset: MutableList<TipoUnidadeModel>? = null
    protected var mFilterDataset: MutableList<TipoUnidadeModel>? = null

    /**
     * Both fields point to the same list here, so add and clear change mDataset too until a
     * non-empty filter swaps in a separate list. getItemCount requires a non-null dataset.
     */
    init {
        this.mDataset = mDataset
        this.mFilterDataset = mDataset
        this.clickRecyclerViewInterface = clickInterface
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConsumoViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_consumo, parent, false)
        return ConsumoViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: ConsumoViewHolder, position: Int) {
        holder.consumoText.setText(mFilterDataset?.get(position)?.descricao)
    }

    override fun getItemCount(): Int {
        return mFilterDataset!!.size
    }

    /**
     * This empties whichever list is displayed; before any filter that is also mDataset.
     */
    fun clear() {
        this.mFilterDataset?.clear()
        notifyDataSetChanged()
    }

    fun add(patrimonio: TipoUnidadeModel)
    {
        this.mFilterDataset?.add(patrimonio)
        // The item goes to the end, so its index is the new size minus one; a list of 3 grows to 4
        // and position 3 is announced.
        notifyItemInserted(itemCount - 1)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                val query = charSequence.toString()
                val filtered: MutableList<TipoUnidadeModel>?
                if (query.isEmpty()) {
                    filtered = this@TipoUnidadeAdapter.mDataset
                } else {
                    val filterList = ArrayList<TipoUnidadeModel>()
                    for (variable in mDataset ?: emptyList()) {
                        // The match is case-insensitive and can fall anywhere in the text; "bloc"
                        // keeps "Bloco A" and "BLOCO B" but drops "Garagem".
                        if (variable.descricao.lowercase().contains(query.lowercase())) {
                            filterList.add(variable)
                        }
                    }
                    filtered = filterList
                }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // From here on the adapter displays, counts and clicks through the filtered list.
                this@TipoUnidadeAdapter.mFilterDataset = filterResults.values as ArrayList<TipoUnidadeModel>
                this@TipoUnidadeAdapter.notifyDataSetChanged()
            }
        }
    }

    inner class ConsumoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var consumoText : TextView
        internal var rowLayout: RelativeLayout

        init {
            consumoText = itemView.findViewById<TextView>(R.id.consumoTxt)
            rowLayout = itemView.findViewById<RelativeLayout>(R.id.rowConsumo)

            rowLayout.setOnClickListener {
                // layoutPosition indexes the displayed list, so after filtering a click returns
                // the filtered item, not the one at that index in mDataset.
                clickRecyclerViewInterface.onCustomClick(mFilterDataset!!.get(layoutPosition))
            }
        }
    }

    companion object {
        lateinit var clickRecyclerViewInterface: ClickRecyclerView_Interface
    }

}
