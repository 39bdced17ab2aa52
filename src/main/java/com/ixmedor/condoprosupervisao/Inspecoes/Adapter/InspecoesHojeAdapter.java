/*
 * Lists the day's pending inspections in a layout with only occurrence, asset and description,
 * with no date. Tapping a row passes the Inspecao at that position to the click interface. The
 * adapter appends to the caller's ListaInspecao and redraws all rows.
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

public class InspecoesHojeAdapter extends RecyclerView.Adapter<InspecoesHojeAdapter.InspecoesHojeViewHolder> {

    ListaInspecao mDataset;
    ClickRecyclerView_Interface clickRecyclerView_interface;

    public InspecoesHojeAdapter(ListaInspecao mDataset, ClickRecyclerView_Interface clickRecyclerView_interface) {
        this.mDataset = mDataset;
        this.clickRecyclerView_interface = clickRecyclerView_interface;
    }

    /**
     * Appends at the end of the shared list and refreshes every row.
     */
    public void addItem(Inspecao inspecao) {
        mDataset.resultado.add(inspecao);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public InspecoesHojeAdapter.InspecoesHojeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_inspecao_hoje, parent, false);
        InspecoesHojeViewHolder viewHolder = new InspecoesHojeViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull InspecoesHojeAdapter.InspecoesHojeViewHolder holder, int position) {
        // Row title has the form "OC <ocorrencia> - <patrimonio>".
        holder.ocTextView.setText("OC " + mDataset.resultado.get(position).getOcorrencia() + " - " +
        mDataset.resultado.get(position).getPatrimonio());
        holder.ocDescricaoTextView.setText(mDataset.resultado.get(position).getOcorrenciaDescricao());

    }

    @Override
    public int getItemCount() {
        // Counts straight from resultado, so that list must be non-null.
        return mDataset.resultado.size();
    }


    public class InspecoesHojeViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout inspecaoLayout;
        TextView ocTextView, ocDescricaoTextView;

        public InspecoesHojeViewHolder(@NonNull View itemView) {
            super(itemView);

            ocTextView = (TextView) itemView.findViewById(R.id.txt_oc);
            ocDescricaoTextView = (TextView) itemView.findViewById(R.id.txt_descricao);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so the item passed matches the
                    // row's current binding after recycling.
                    clickRecyclerView_interface.onCustomClick(mDataset.resultado.get(getLayoutPosition()));
                }
            });
        }
    }
}
