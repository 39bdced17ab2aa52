/*
 * Lists units in a RecyclerView by their formatted text, filters them by a typed substring and
 * reports the tapped unit. mDataset is kept whole, while mFilterDataset holds what is shown. On
 * each query the filter rebuilds the shown list from the source, then publishResults swaps it in
 * and redraws.
 */
package com.ixmedor.condoprosupervisao.CorrespondenciaSimples.Adapter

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
import com.ixmedor.condoprosupervisao.Unidade.Unidade

import java.util.ArrayList

class UnidadeAdapter (internal var mDataset: List<Unidade>, var clickRecyclerView_interface: ClickRecyclerView_Interface) : RecyclerView.Adapter<UnidadeAdapter.UnidadeViewHolder>() , Filterable {


        /**
         * Begins equal to the source, so all units are listed until a filter runs.
         */
        internal var mFilterDataset: List<Unidade> = mDataset

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnidadeViewHolder {

            // Rows use the row_consumo layout, and the unit text goes into its consumoTxt view.
            val consumoView = LayoutInflater.from(parent.context).inflate(R.layout.row_consumo, parent, false)
            return UnidadeViewHolder(consumoView)
        }



        override fun onBindViewHolder(holder: UnidadeViewHolder, position: Int) {
            holder.unidadeTxt.text = mFilterDataset[position].getunidadeFormatada()

        }

        override fun getItemCount(): Int {
            return mFilterDataset.size
        }

        inner class UnidadeViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

            internal var unidadeTxt: TextView = itemView.findViewById<View>(R.id.consumoTxt) as TextView


            internal var rowConsumo: RelativeLayout
            init {
                rowConsumo =  itemView.findViewById<View>(R.id.rowConsumo) as RelativeLayout
                // Bound once per holder; layoutPosition is read when tapped, so a recycled holder
                // reports the unit it now shows.
                rowConsumo.setOnClickListener {
                    // Reads from the filtered list, so the unit passed on matches the visible row.
                    clickRecyclerView_interface.onCustomClick(mFilterDataset.get(layoutPosition))

                }
            }
        }

        override fun getFilter(): Filter {
            return object : Filter() {
                override fun performFiltering(charString: CharSequence): FilterResults {
                    val charString = charString.toString()
                    val result: List<Unidade>
                    // Empty text restores every unit, not an empty list.
                    if (charString.isEmpty()) {
                        result = mDataset

                    } else {
                        val filteredList = ArrayList<Unidade>()

                        // Scans the full source each time and matches against getunidadeFormatada,
                        // the same text the row displays. Typing any part of a row's visible text,
                        // in any letter case, keeps that row.
                        for (row in mDataset) {

                            // case-insensitive match on the formatted unit
                            if (row.getunidadeFormatada()!!.toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(row)
                            }
                        }

                        result = filteredList
                    }

                    val filterResults = Filter.FilterResults()
                    // The list built here is assigned in publishResults on the main
                    // thread.
                    filterResults.values = result
                    return filterResults
                }

                override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
                    mFilterDataset = filterResults.values as ArrayList<Unidade>
                    // Redraws all rows, since the count and order may have changed.
                    notifyDataSetChanged()
                }
            }

        }

}
