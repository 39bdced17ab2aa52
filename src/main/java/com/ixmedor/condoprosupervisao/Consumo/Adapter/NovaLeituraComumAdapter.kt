/*
 * Lets the user type new meter readings, one row per item, and collects them for saving. leituras
 * is a list of strings that runs parallel to mDataset by position. It is seeded from each model's
 * valorLeitura, and the EditText watcher writes into it. Each edit and each loss of focus is
 * passed to the INovaLeituraEvent callback. gravar() then pairs each row's controle with its typed
 * string. add() must be used to append rows so that the two lists keep the same size.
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
import com.ixmedor.condoprosupervisao.Consumo.Model.NovaLeituraModel
import com.ixmedor.condoprosupervisao.R

class NovaLeituraComumAdapter(internal var mDataset: MutableList<NovaLeituraModel>, internal var novaLeituraEvent: INovaLeituraEvent, leituraCamera: Boolean) : RecyclerView.Adapter<NovaLeituraComumAdapter.NovaLeituraComumViewHolder>() {
    /**
     * Set in onCreateViewHolder, so it holds the parent of the most recently created row view.
     */
    internal lateinit var mParent: ViewGroup
    internal var leituras: MutableList<String> = ArrayList()
    private val leituraCamera: Boolean
    internal var listToSave: MutableList<NovaLeituraModel> = ArrayList()

    inner class NovaLeituraComumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var patrimonioTxt: TextView
        internal var dataTxt: TextView
        internal var leituraEdit: EditText
        internal var cameraButton: ImageView

        init {
            patrimonioTxt = itemView.findViewById(R.id.txt_patrimonio)
            dataTxt = itemView.findViewById(R.id.txtData)
            leituraEdit = itemView.findViewById(R.id.edit_leitura)
            cameraButton = itemView.findViewById(R.id.leitura_camera_btn)

            // layoutPosition is read when the click happens, so the callback gets the row's
            // current position, not the one it had when it was bound.
            cameraButton.setOnClickListener { novaLeituraEvent.onCameraClick(mDataset[layoutPosition], layoutPosition) }

            leituraEdit.setOnFocusChangeListener(object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View, hasFocus: Boolean) {
                    // Reports the final text when the field loses focus, in addition to the
                    // per-keystroke reports from the watcher below.
                    if (!hasFocus) {
                        novaLeituraEvent.onFocusChange(mDataset[layoutPosition], leituraEdit.getText().toString())
                    }
                }
            })

            leituraEdit.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }


                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(editable: Editable?) {
                    // Every row has its entry in leituras (init); the check avoids an out-of-range write.
                    if (layoutPosition < leituras.size) {
                        leituras[layoutPosition] = leituraEdit.getText().toString()
                        // Runs on every text change, so the callback's onFocusChange fires once
                        // per keystroke and not only when focus leaves the field.
                        novaLeituraEvent.onFocusChange(mDataset[layoutPosition], leituraEdit.getText().toString())
                    }
                }
            })
        }
    }

    init {
        this.leituraCamera = leituraCamera
        // Every row has its entry from the start, so gravar() also reads the rows never shown.
        mDataset.forEach { leituras.add(it.valorLeitura) }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NovaLeituraComumViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_nova_leitura_comum, parent, false)
        mParent = parent
        return NovaLeituraComumViewHolder(view)
    }

    override fun onBindViewHolder(holder: NovaLeituraComumViewHolder, position: Int) {
        holder.patrimonioTxt.setText(mDataset[position].descricao)
        // setText fires this holder's TextWatcher, so binding a row also writes to leituras and
        // notifies the callback.
        holder.leituraEdit.setText(leituras[position])

        // Every row has its entry from the start (init), so a rebind keeps the typed value.
        if (leituras.size == mDataset.size)
            leituras[position] = holder.leituraEdit.getText().toString()
        else
            leituras.add(position, mDataset[position].valorLeitura)

        // A data value of zero or less means there is no previous reading, so the "last reading"
        // line is hidden.
        if (mDataset[position].data > 0) {
            holder.dataTxt.setVisibility(View.VISIBLE)
            holder.dataTxt.setText("Última leitura: " + mDataset[position].formattedData)
        } else {
            holder.dataTxt.setVisibility(View.GONE)
        }

    }

    /**
     * Appends to both lists together so that leituras[i] still matches mDataset[i].
     */
    fun add(leituraModel: NovaLeituraModel) {
        mDataset.add(leituraModel)
        leituras.add(leituraModel.valorLeitura)
        notifyItemInserted(itemCount - 1)
    }

    /**
     * Builds a new model for each row that carries only controle and the typed value. For example,
     * three rows with typed values "10", "" and "7" give three models in the same order.
     * listToSave is reused, so a list returned earlier is cleared and refilled on the next call.
     */
    fun gravar(): List<NovaLeituraModel> {
        listToSave.clear()
        for (i in mDataset.indices) {
            val leituraModel = NovaLeituraModel()
            leituraModel.setControle(mDataset[i].controle)
            leituraModel.setValorLeitura(leituras[i])
            listToSave.add(leituraModel)
        }
        return listToSave
    }

    override fun getItemCount(): Int {
        return mDataset.size
    }

    /**
     * onFocusChange receives the row's model and its current text both on blur and on every edit,
     * so implementations should handle being called repeatedly with the same value.
     */
    interface INovaLeituraEvent {
        fun onCameraClick(`object`: Any, position: Int)
        fun onFocusChange(`object`: Any, value: String)
    }
}
