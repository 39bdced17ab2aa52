/*
 * Lists completed inspections with the same row layout as the pending list. Each row shows
 * occurrence number and asset, the description, and the completion date from getDataRealizacao
 * when it is present. The constructor takes no click interface and no row listener is set, so rows
 * do not respond to taps. The adapter reads and appends to the caller's ListaInspecao directly.
 */
package com.ixmedor.condoprosupervisao.Inspecoes.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Inspecoes.Interface.ClickRecyclerView_Interface;
import com.ixmedor.condoprosupervisao.Inspecoes.Model.Inspecao;
import com.ixmedor.condoprosupervisao.Inspecoes.Model.ListaInspecao;
import com.ixmedor.condoprosupervisao.R;

public class InspecaoRealizadasAdapter extends RecyclerView.Adapter<InspecaoRealizadasAdapter.InspecaoRealizadasViewHolder> {

    ListaInspecao mDataset;
    ClickRecyclerView_Interface clickRecyclerView_interface;

    public ListaInspecao getmDataset() {
        return mDataset;
    }

    public InspecaoRealizadasAdapter(ListaInspecao mDataset) {
        this.mDataset = mDataset;
    }

    /**
     * Appends at the end and redraws every row, so the new item appears at the bottom right away.
     */
    public void addItem(Inspecao inspecao) {
        mDataset.resultado.add(inspecao);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public InspecaoRealizadasViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_inspecoes, parent, false);
        InspecaoRealizadasAdapter.InspecaoRealizadasViewHolder inspecaoViewHolder =
                new InspecaoRealizadasViewHolder(view);
        return inspecaoViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull InspecaoRealizadasAdapter.InspecaoRealizadasViewHolder holder, int position) {
        // Same "OC <ocorrencia> - <patrimonio>" text as the pending rows.
        holder.ocTextView.setText("OC " + mDataset.resultado.get(position).getOcorrencia() + " - " +
                mDataset.resultado.get(position).getPatrimonio());
        holder.ocDescricaoTextView.setText(mDataset.resultado.get(position).getOcorrenciaDescricao());
        // The date view is shown or hidden on every bind, so a recycled row never keeps the
        // previous item's visibility.
        if (mDataset.resultado.get(position).getDataRealizacao() == null){
            holder.ocData.setVisibility(View.GONE);
        } else {
            holder.ocData.setText(mDataset.resultado.get(position).getDataRealizacao());
            holder.ocData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Counts straight from resultado, so that list must be non-null.
        return mDataset.resultado.size();
    }


    public class InspecaoRealizadasViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout inspecaoLayout;
        TextView ocTextView, ocDescricaoTextView, ocData;

        /**
         * Binds only the three text views; no click listener is attached here.
         */
        public InspecaoRealizadasViewHolder(@NonNull View itemView) {
            super(itemView);

            ocTextView = (TextView) itemView.findViewById(R.id.txt_oc);
            ocDescricaoTextView = (TextView) itemView.findViewById(R.id.txt_descricao);
            ocData = (TextView) itemView.findViewById(R.id.txtData);
        }
    }
}
