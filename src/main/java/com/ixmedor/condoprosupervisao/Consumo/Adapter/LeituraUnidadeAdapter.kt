/*
 * Shows a searchable list of meter readings for one unit in a RecyclerView. Each row shows the
 * date header, the reading value and the user who took it. The adapter keeps two list references:
 * mDataset holds every reading, and mFilterDataset holds what is displayed. getFilter replaces the
 * displayed reference with either mDataset itself or a new filtered list. clear() and add() update
 * both lists so that an active filter stays in step with new data.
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
import com.ixmedor.condoprosupervisao.Consumo.Model.LeituraModel
import com.ixmedor.condoprosupervisao.Ferramentas.DateHelper
import com.ixmedor.condoprosupervisao.R

class LeituraUnidadeAdapter(internal val mDataset: MutableList<LeituraModel>) : RecyclerView.Adapter<LeituraUnidadeAdapter.LeituraUnidadeViewHolder>(), Filterable {
    /**
     * Starts as the same list object as mDataset; clear() and add() change mDataset, and also the
     * separate list while a non-empty filter has replaced this reference.
     */
    internal var mFilterDataset: MutableList<LeituraModel>? = mDataset

    inner class LeituraUnidadeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var txtData: TextView
        internal var txtLeitura: TextView
        internal var txtRealizado: TextView
        internal var txtHora: TextView
        internal var layoutData: RelativeLayout

        init {
            txtData = itemView.findViewById(R.id.dataTxt)
            txtLeitura = itemView.findViewById(R.id.txt_leitura)
            txtRealizado = itemView.findViewById(R.id.txt_realizado)
            txtHora = itemView.findViewById(R.id.txt_hora)
            layoutData = itemView.findViewById(R.id.rowDataConsumo)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeituraUnidadeViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_leitura, parent, false)
        return LeituraUnidadeViewHolder(v)
    }

    override fun onBindViewHolder(holder: LeituraUnidadeViewHolder, position: Int) {
        // An empty formatData hides the whole date row, so consecutive readings can share one date
        // header shown only on the first of them.
        if (mFilterDataset!![position].formatData != "") {
            holder.layoutData.visibility = View.VISIBLE
            holder.txtData.text = DateHelper.convertDataToBr(mFilterDataset!![position].formatData)
        } else {
            holder.layoutData.visibility = View.GONE
        }

        holder.txtLeitura.text = "Leitura: " + mFilterDataset!![position].leitura
        holder.txtRealizado.text = "Realizado por: " + mFilterDataset!![position].usuario
    }

    override fun getItemCount(): Int {
        return mFilterDataset!!.size
    }

    fun clear() {
        mDataset.clear()
        // The identity check stops the same list from being cleared twice when no filter is active
        // and both references point to one object.
        if (mFilterDataset != null && mFilterDataset !== mDataset) {
            mFilterDataset!!.clear()
        }
        notifyDataSetChanged()
    }

    fun add(leitura: LeituraModel) {
        mDataset.add(leitura)
        // Without the identity check, an unfiltered adapter would add the reading twice to the
        // single shared list.
        if (mFilterDataset != null && mFilterDataset !== mDataset) {
            mFilterDataset!!.add(leitura)
        }
        // itemCount counts the displayed list, so the insert position is the last visible row
        // whether or not a filter is active.
        notifyItemInserted(itemCount - 1)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            protected override fun performFiltering(constraint: CharSequence): FilterResults {
                val charString = constraint.toString().toLowerCase()
                val result: MutableList<LeituraModel>
                // An empty query returns mDataset itself, so after publishing, the two references
                // become one object again and later add() calls write only once.
                if (charString.isEmpty()) {
                    result = mDataset
                } else {
                    val filteredList = ArrayList<LeituraModel>()
                    for (row in mDataset) {

                        // match on reading value or user name, case-insensitive
                        if (row.leitura!!.toLowerCase().contains(charString) || row.usuario!!.toLowerCase().contains(charString)) {
                            filteredList.add(row)
                        }
                    }

                    result = filteredList
                }

                val filterResults = Filter.FilterResults()
                filterResults.values = result
                return filterResults
            }

            protected override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // publishResults runs on the main thread after performFiltering, so the displayed
                // reference is swapped there and the whole list is redrawn.
                mFilterDataset = results.values as ArrayList<LeituraModel>
                notifyDataSetChanged()
            }
        }
    }
}
