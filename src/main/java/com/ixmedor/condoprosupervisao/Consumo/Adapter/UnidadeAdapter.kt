/*
 * Lists units by description in a RecyclerView, with a case-insensitive text filter. mDataset
 * holds every unit, and mFilterDataset holds the units on screen. Both point to the same list
 * until a non-empty filter swaps in a new list; an empty filter points mFilterDataset back at
 * mDataset. Binding, item counting and row clicks all read mFilterDataset, so positions refer to
 * the filtered list.
 */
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
import com.ixmedor.condoprosupervisao.Consumo.Model.UnidadeModel
import com.ixmedor.condoprosupervisao.R

class UnidadeAdapter(internal var mDataset: MutableList<UnidadeModel>?, var clickRecyclerView_interface: ClickRecyclerView_Interface) :
    RecyclerView.Adapter<UnidadeAdapter.UnidadeViewHolder>(), Filterable {

    /**
     * Starts as the same reference as mDataset; add() checks that identity to know whether the
     * full list is on screen.
     */
    internal var mFilterDataset: List<UnidadeModel>? = mDataset

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnidadeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_consumo, parent, false)
        return UnidadeViewHolder(view)
    }

    override fun onBindViewHolder(holder: UnidadeViewHolder, position: Int) {
        holder.unidadeTxt.text = mFilterDataset!![position].descricao
    }

    override fun getItemCount(): Int {
        return mFilterDataset!!.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Keeps units whose lowered description contains the lowered constraint, so "bl" keeps
             * "Bloco B" but drops "Casa 3". An empty constraint returns mDataset itself, not a
             * copy.
             */
            override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
                val charString = constraint.toString().toLowerCase()
                var lista: MutableList<UnidadeModel>?
                if (charString.isEmpty()) {
                    lista = mDataset

                } else {

                    lista = ArrayList()
                    for (unidadeModel in mDataset ?: emptyList<UnidadeModel>()) {

                        if (unidadeModel.descricao!!.toLowerCase().contains(charString)) {
                            lista.add(unidadeModel)
                        }
                    }
                }

                val results = Filter.FilterResults()
                results.values = lista
                return results
            }

            override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
                // The whole shown list is replaced, so the full refresh is needed.
                mFilterDataset = results.values as ArrayList<UnidadeModel>
                notifyDataSetChanged()
            }
        }
    }

    fun add(unidade: UnidadeModel) {
        mDataset?.add(unidade)
        // The insertion is announced only when no filter is active, because a filtered view holds
        // a separate list that lacks the new unit. itemCount already counts the new unit, so
        // itemCount - 1 is its index.
        if (mFilterDataset === mDataset) notifyItemInserted(itemCount - 1)
    }

    fun clearAll() {
        mDataset!!.clear()
        notifyDataSetChanged()
    }

    inner class UnidadeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var unidadeTxt: TextView = itemView.findViewById(R.id.consumoTxt)
        internal var rowConsumo: android.widget.RelativeLayout = itemView.findViewById(R.id.rowConsumo)

        init {

            // Passes the model at this position in the filtered list, which is the unit the user
            // sees.
            rowConsumo.setOnClickListener { clickRecyclerView_interface.onCustomClick(mFilterDataset!![layoutPosition]) }
        }
    }
}
