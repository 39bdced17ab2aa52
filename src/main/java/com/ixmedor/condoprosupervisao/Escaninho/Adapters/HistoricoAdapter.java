/*
 * Fills one card per HistoricoNotificacoes entry with the formatted time, the unit, the user who
 * sent the notice and, when there is one, a formatted date. It keeps the list reference it was
 * given, so clearList also empties the caller's list.
 */
package com.ixmedor.condoprosupervisao.Escaninho.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Escaninho.Model.HistoricoNotificacoes;
import com.ixmedor.condoprosupervisao.R;

import java.util.List;

public class HistoricoAdapter extends RecyclerView.Adapter<HistoricoAdapter.HistoricoViewHolder> {
    List<HistoricoNotificacoes> mDataSet;

    public HistoricoAdapter(List<HistoricoNotificacoes> list) {
        mDataSet = list;
    }

    @NonNull
    @Override
    public HistoricoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_historico_escaninho, parent, false);
        return new HistoricoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoricoViewHolder holder, int position) {
        holder.txtHora.setText(mDataSet.get(position).getHoraFormatada());
        holder.txtUnidade.setText(mDataSet.get(position).getUnidade());
        // The user line gets a fixed prefix, so user "Ana" is shown as "Notificado por Ana".
        holder.txtUser.setText(String.format("Notificado por %s",  mDataSet.get(position).getUsuario()));
        // The check reads the raw getData value, but the text shown comes from getDataFormatada.
        // Both branches set visibility because a recycled holder keeps whatever visibility the
        // previous row gave it.
        if(!mDataSet.get(position).getData().equals("")) {
            holder.txtData.setVisibility(View.VISIBLE);
            holder.txtData.setText(mDataSet.get(position).getDataFormatada());
        }
        else {
            holder.txtData.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public class HistoricoViewHolder extends RecyclerView.ViewHolder {
        TextView txtData, txtHora, txtUser, txtUnidade;

        public HistoricoViewHolder(@NonNull View itemView) {
            super(itemView);
            txtData = itemView.findViewById(R.id.coleta_data);
            txtHora = itemView.findViewById(R.id.coleta_hora);
            txtUser = itemView.findViewById(R.id.coleta_user);
            txtUnidade = itemView.findViewById(R.id.txtUnidade);
        }
    }

    /**
     * Clears the shared list and redraws every row, because no individual positions are left to
     * notify.
     */
    public void clearList() {
        mDataSet.clear();
        notifyDataSetChanged();
    }

}
