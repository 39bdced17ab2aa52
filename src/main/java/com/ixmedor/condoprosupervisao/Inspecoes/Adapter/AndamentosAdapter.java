/*
 * Binds a list of progress entries to RecyclerView rows. Each row shows date and responsible
 * person on one line and the description below it. The adapter keeps the caller's list and changes
 * it directly on insert, so the caller and the rows always see the same contents.
 */
package com.ixmedor.condoprosupervisao.Inspecoes.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Inspecoes.Model.Andamentos;
import com.ixmedor.condoprosupervisao.R;

import java.util.List;

public class AndamentosAdapter extends RecyclerView.Adapter<AndamentosAdapter.AndamentosViewHolder> {

    /**
     * Held as given, not copied; a null list yields zero rows.
     */
    List<Andamentos> mDataSet;

    public AndamentosAdapter(List<Andamentos> mDataSet) {
        this.mDataSet = mDataSet;
    }

    // Sempre insere no topo da lista
    public void addItem(Andamentos andamentos, int position) {
        mDataSet.add(0, andamentos);
        // A full refresh is used because inserting at index 0 moves every existing row down by one
        // position.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AndamentosViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_andamento, parent, false);
        AndamentosViewHolder andamentoViewHolder = new AndamentosViewHolder(view);
        return andamentoViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull AndamentosViewHolder holder, int position) {
        // Date and responsible person are joined with " - ". A null value appears as the text
        // "null", following string concatenation.
        holder.txtData.setText(mDataSet.get(position).getData() + " - "+ mDataSet.get(position).getResponsavel());
        holder.txtDesc.setText(mDataSet.get(position).getDescricao());
    }

    @Override
    public int getItemCount() {
        return mDataSet != null ? mDataSet.size() : 0;
    }

    /**
     * Looks up the two text views once when a row is inflated, so each later bind reuses them.
     */
    public class AndamentosViewHolder extends RecyclerView.ViewHolder {

        TextView txtData, txtDesc;

        public AndamentosViewHolder(@NonNull View itemView) {
            super(itemView);
            txtData = (TextView) itemView.findViewById(R.id.txt_data_insp);
            txtDesc = (TextView) itemView.findViewById(R.id.txt_desc_insp);
        }
    }
}
