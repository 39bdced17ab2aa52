/*
 * Shows one editable meter reading per unit in a RecyclerView. The typed values live in leituras,
 * a list indexed like mDataset, so they survive view recycling. Row holders write into leituras
 * and pass every change and every focus loss to INovaLeituraUnidadeEvent. onBindViewHolder puts
 * the stored text back when a row is reused. gravar() then copies every row's current reading,
 * typed or seeded, into new models for saving.
 */
package com.ixmedor.condoprosupervisao.Consumo.Adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixmedor.condoprosupervisao.Consumo.Model.NovaLeituraUnidadeModel
import com.ixmedor.condoprosupervisao.R

class NovaLeituraUnidadeAdapter(
    internal var mDataset: List<NovaLeituraUnidadeModel>,
    internal var iNovaLeituraUnidadeEvent: INovaLeituraUnidadeEvent,
    internal var leituraCamera: Boolean
) : RecyclerView.Adapter<NovaLeituraUnidadeAdapter.NovaLeiuraUnidadeViewHolder>() {

    /**
     * The item argument is the mDataset entry of the row. onFocusChange fires both when the field
     * loses focus and after every text change.
     */
    interface INovaLeituraUnidadeEvent {
        fun onFocusChange(item: Any, value: String)
        fun onCameraClick(item: Any, position: Int)
    }

    /**
     * One entry per row from the start, seeded from the model's valorLeitura.
     */
    internal var leituras: MutableList<String> = ArrayList()
    /**
     * Every gravar() call clears and refills this same list, so a list returned earlier changes
     * with the next call.
     */
    internal var listToSave: MutableList<NovaLeituraUnidadeModel> = ArrayList()

    init {
        // Every row has its entry from the start, so gravar() also reads the rows never shown.
        mDataset.forEach { leituras.add(it.valorLeitura) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NovaLeiuraUnidadeViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_nova_leitura_comum, parent, false)
        return NovaLeiuraUnidadeViewHolder(view)
    }

    override fun onBindViewHolder(holder: NovaLeiuraUnidadeViewHolder, position: Int) {

        holder.txtUnidade.text = mDataset[position].descricao
        holder.leituraEdit.setText(leituras[position])
        // Every row has its entry from the start (init), so a rebind keeps the typed value.
        if (leituras.size == mDataset.size) {
            // Writes back the value just set, so the bind itself leaves leituras[position]
            // unchanged.
            leituras[position] = holder.leituraEdit.text.toString()
        } else {
            // This runs only when the two sizes differ, which init rules out unless mDataset is
            // replaced. It then inserts the model's seeded reading at this position.
            leituras.add(position, mDataset[position].valorLeitura)
        }

        // A data of zero or less means there is no earlier reading, so the label is hidden. A
        // recycled row needs the explicit GONE, or it would keep another unit's date.
        if (mDataset[position].data > 0) {
            holder.dataTxt.visibility = View.VISIBLE
            holder.dataTxt.text = "Última leitura: " + mDataset[position].formattedData
        } else {
            holder.dataTxt.visibility = View.GONE
        }
    }

    /**
     * Builds one new model per mDataset entry, in the same order, taking controle from the entry
     * and the reading from leituras. Rows never scrolled into view keep their seeded value.
     */
    fun gravar(): List<NovaLeituraUnidadeModel> {
        listToSave.clear()

        for (i in mDataset.indices) {
            val leitura = NovaLeituraUnidadeModel()
            leitura.controle = mDataset[i].controle
            leitura.valorLeitura = leituras[i]
            // A null or empty description passes through unchanged; any other is trimmed, so "
            // Bloco A 101 " becomes "Bloco A 101".
            leitura.descricao = if (mDataset[i].descricao.isNullOrEmpty()) {
                mDataset[i].descricao
            } else {
                mDataset[i].descricao.trim()
            }

            listToSave.add(leitura)
        }

        return listToSave
    }

    override fun getItemCount(): Int {
        return mDataset.size
    }

    inner class NovaLeiuraUnidadeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var txtUnidade: TextView = itemView.findViewById(R.id.txt_patrimonio)
        internal var leituraEdit: EditText = itemView.findViewById(R.id.edit_leitura)
        internal var dataTxt: TextView = itemView.findViewById(R.id.txtData)
        internal var cameraButton: ImageView = itemView.findViewById(R.id.leitura_camera_btn)

        /**
         * Listeners are set once per holder. Each reads layoutPosition when it fires, so a
         * recycled holder reports the row it shows now, not the row it was created for.
         */
        init {

            cameraButton.setOnClickListener {
                iNovaLeituraUnidadeEvent.onCameraClick(
                    mDataset[layoutPosition],
                    layoutPosition
                )
            }

            leituraEdit.setOnFocusChangeListener { v, hasFocus ->
                if (!hasFocus) {
                    iNovaLeituraUnidadeEvent.onFocusChange(
                        mDataset[layoutPosition],
                        leituraEdit.text.toString()
                    )
                }
            }

            leituraEdit.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(editable: Editable?) {
                    // Every row has its entry in leituras (init), so every keystroke, and the
                    // setText in onBindViewHolder, is stored and reported.
                    if (layoutPosition < leituras.size) {
                        // The guard stops an index at or past the end of leituras from throwing.
                        leituras[layoutPosition] = leituraEdit.text.toString()
                        iNovaLeituraUnidadeEvent.onFocusChange(
                            mDataset[layoutPosition],
                            leituraEdit.text.toString()
                        )
                    }
                }
            })
        }


    }
}
