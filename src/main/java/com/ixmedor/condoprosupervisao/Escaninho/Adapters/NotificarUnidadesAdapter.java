/*
 * Lists coletas as cards, each with a checkbox, for choosing units to notify. Checkbox state is
 * not stored per row. One selectAll flag drives every checkbox, and setSelectAll rebinds all rows
 * to apply it. Like the other adapters, it keeps the caller's list reference and does not copy it.
 */
package com.ixmedor.condoprosupervisao.Escaninho.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Escaninho.Model.Coleta;
import com.ixmedor.condoprosupervisao.R;

import java.util.List;

public class NotificarUnidadesAdapter extends RecyclerView.Adapter<NotificarUnidadesAdapter.NotificarViewHolder> {
    private List<Coleta> mDataset;
    private boolean selectAll = false;
    public NotificarUnidadesAdapter(List<Coleta> list) {
        mDataset = list;
    }

    @NonNull
    @Override
    public NotificarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_notificar_unidades, parent, false);
        return new NotificarViewHolder(view);
    }

    /**
     * notifyDataSetChanged makes every visible holder rebind, and that rebind is what pushes the
     * new flag into each checkbox.
     */
    public void setSelectAll (boolean selectAll) {
        this.selectAll = selectAll;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull NotificarViewHolder holder, int position) {
        // The card text uses the same labels and format as ColetasAdapter.
        holder.txtUnidade.setText(String.format("Unidade: %s", mDataset.get(position).getUnidade()));
        holder.txtUser.setText(String.format("Coleta efetuada por: %s", mDataset.get(position).getUsuario()));
        holder.txtData.setText(String.format("Data: %s às %s", mDataset.get(position).getData(), mDataset.get(position).getHora()));
        // A row the user toggled by hand goes back to the flag's value whenever it is rebound, for
        // example after it scrolls off screen and back.
        holder.selectChk.setChecked(selectAll);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class NotificarViewHolder extends RecyclerView.ViewHolder {
        TextView txtUnidade, txtUser, txtData;
        CheckBox selectChk;

        public NotificarViewHolder(@NonNull View itemView) {
            super(itemView);
            txtUnidade = itemView.findViewById(R.id.txtUnidade);
            txtUser = itemView.findViewById(R.id.coleta_user);
            txtData = itemView.findViewById(R.id.coleta_data);
            selectChk = itemView.findViewById(R.id.chkBoxColeta);
        }
    }
}
