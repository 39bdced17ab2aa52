/*
 * Shows mail records in a RecyclerView and narrows them by unit text. The constructor list stays
 * whole as the source, while mFilterDataset holds what is counted, bound and clicked. The filter's
 * performFiltering builds a new list from the source, and publishResults swaps it in and redraws.
 * A row tap passes the record at that row of the displayed list to the supplied click interface.
 */
package com.ixmedor.condoprosupervisao.CorrespondenciaSimples.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.ixmedor.condoprosupervisao.Inspecoes.Interface.ClickRecyclerView_Interface
import com.ixmedor.condoprosupervisao.CorrespondenciaSimples.Model.CorrespondenciaModel
import com.ixmedor.condoprosupervisao.R

import java.util.ArrayList

class CorrespondenciaSimplesAdapter(internal var mDataset: List<CorrespondenciaModel>, var clickRecyclerView_interface: ClickRecyclerView_Interface) : RecyclerView.Adapter<CorrespondenciaSimplesAdapter.CorrespondenciaViewHolder>(), Filterable {
    /**
     * Starts as the same list as mDataset, so every record is shown until a filter runs.
     */
    internal var mFilterDataset: List<CorrespondenciaModel> = mDataset

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CorrespondenciaViewHolder {

        val layoutCorrespondencia = LayoutInflater.from(parent.context).inflate(R.layout.correspondenciasimples_row, parent, false)
        return CorrespondenciaViewHolder(layoutCorrespondencia)
    }

    override fun getItemCount(): Int {
        // Counts the displayed list, so the row count shrinks after a search and returns in full
        // when the query is cleared.
        return mFilterDataset.size
    }


    override fun onBindViewHolder(holder: CorrespondenciaViewHolder, position: Int) {
        // Date and time are joined with one space after the "Data: " label.
        holder.data.text = "Data: " + mFilterDataset[position].data + " " + mFilterDataset[position].hora
        holder.unidade.text = "Unidade: " + mFilterDataset[position].unidade
        holder.remetente.text = "Remetente: " + mFilterDataset[position].remetente

    }

    inner class CorrespondenciaViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var data: TextView = itemView.findViewById<TextView>(R.id.tvData) as TextView
        internal var unidade: TextView = itemView.findViewById<TextView>(R.id.tvUnidade) as TextView
        internal var remetente: TextView = itemView.findViewById<TextView>(R.id.tvRemetente) as TextView

        /**
         * The listener is attached once per inflated row and reads the position only at tap time,
         * so a recycled holder reports the record it currently shows.
         */
        internal var rowCorrespondencia = itemView.findViewById<ConstraintLayout>(R.id.rowCorrespondencia).setOnClickListener {


                    // Indexes the filtered list, not mDataset, so after a search the tap maps to
                    // the visible row.
                    clickRecyclerView_interface.onCustomClick(mFilterDataset.get(layoutPosition))

            }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charString: CharSequence): FilterResults {
                val charString = charString.toString()
                val resultList: List<CorrespondenciaModel>
                // An empty query restores the full source list rather than giving an empty result.
                if (charString.isEmpty()) {
                    resultList = mDataset

                } else {
                    val filteredList = ArrayList<CorrespondenciaModel>()

                    // Always scans mDataset, so each query starts from all records instead of
                    // narrowing the previous result. Typing "10" keeps units containing "10", and
                    // going back to "1" widens the list again.
                    for (row in mDataset) {

                        // case-insensitive match on the unit
                        if (row.unidade!!.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row)
                        }
                    }

                    resultList = filteredList
                }

                val filterResults = Filter.FilterResults()
                // performFiltering runs off the main thread. publishResults then assigns this list
                // on the main thread before redrawing.
                filterResults.values = resultList
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
                mFilterDataset = filterResults.values as ArrayList<CorrespondenciaModel>
                // Redraws every row, since the new list can differ from the old one in size and
                // order.
                notifyDataSetChanged()
            }
        }

    }


}
