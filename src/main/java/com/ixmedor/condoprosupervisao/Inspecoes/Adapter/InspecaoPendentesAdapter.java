/*
 * Lists pending inspections held in ListaInspecao.resultado. Each row shows occurrence number and
 * asset, the description, and the date when present. Tapping a row passes the Inspecao at that
 * position to the click interface. The adapter reads the caller's ListaInspecao directly, so
 * changes made through addItem or getmDataset land in the same list the rows are drawn from.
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

public class InspecaoPendentesAdapter extends RecyclerView.Adapter<InspecaoPendentesAdapter.InspecaoPendentesViewHolder>{

    ListaInspecao mDataset;
    ClickRecyclerView_Interface clickRecyclerView_interface;

    /**
     * Returns the live dataset, not a copy, so edits to it change what the rows show after the
     * adapter is notified.
     */
    public ListaInspecao getmDataset() {
        return mDataset;
    }

    public InspecaoPendentesAdapter(ListaInspecao mDataset, ClickRecyclerView_Interface clickRecyclerView_interface) {
        this.mDataset = mDataset;
        this.clickRecyclerView_interface = clickRecyclerView_interface;
    }

    /**
     * Appends to the end of resultado. This method does not call notifyDataSetChanged, so the new
     * row appears only after the caller notifies the adapter.
     */
    public void addItem(Inspecao inspecao) {
        mDataset.resultado.add(inspecao);
    }

    @NonNull
    @Override
    public InspecaoPendentesAdapter.InspecaoPendentesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_inspecoes, parent, false);
        InspecaoPendentesAdapter.InspecaoPendentesViewHolder inspecaoViewHolder =
                new InspecaoPendentesAdapter.InspecaoPendentesViewHolder(view);
        return inspecaoViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull InspecaoPendentesAdapter.InspecaoPendentesViewHolder holder, int position) {
        // Builds "OC " + ocorrencia + " - " + patrimonio; for example, occurrence 15 with asset A
        // gives "OC 15 - A".
        holder.ocTextView.setText("OC " + mDataset.resultado.get(position).getOcorrencia() + " - " +
                mDataset.resultado.get(position).getPatrimonio());
        holder.ocDescricaoTextView.setText(mDataset.resultado.get(position).getOcorrenciaDescricao());
        // Both branches set visibility because holders are recycled. Without that, a row that hid
        // its date would keep it hidden when rebound to an item that has one.
        if (mDataset.resultado.get(position).getData() == null){
            holder.ocData.setVisibility(View.GONE);
        } else {
            holder.ocData.setText(mDataset.resultado.get(position).getData());
            holder.ocData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Counts straight from resultado, so that list must be non-null before the RecyclerView
        // asks for the count.
        return mDataset.resultado.size();
    }


    public class InspecaoPendentesViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout inspecaoLayout;
        TextView ocTextView, ocDescricaoTextView, ocData;

        public InspecaoPendentesViewHolder(@NonNull View itemView) {
            super(itemView);

            ocTextView = (TextView) itemView.findViewById(R.id.txt_oc);
            ocDescricaoTextView = (TextView) itemView.findViewById(R.id.txt_descricao);
            ocData = (TextView) itemView.findViewById(R.id.txtData);

            // One listener per holder, set at creation. It reads the holder's position at click
            // time, so it follows whichever item the holder is bound to at that moment.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickRecyclerView_interface.onCustomClick(mDataset.resultado.get(getLayoutPosition()));
                }
            });
        }
    }
}
