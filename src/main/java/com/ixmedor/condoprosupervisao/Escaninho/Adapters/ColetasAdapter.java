/*
 * Shows each Coleta as a card with its unit, collector, date and time, and gives each card a
 * delete icon. The adapter keeps the list object passed to its constructor, so deleteItem and
 * deleteAll also change the caller's list. Tapping delete removes nothing by itself. It passes the
 * item and its position to the IColetaClick callback, whose owner then calls deleteItem if it goes
 * ahead.
 */
package com.ixmedor.condoprosupervisao.Escaninho.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Escaninho.Model.Coleta;
import com.ixmedor.condoprosupervisao.R;

import java.util.List;

public class ColetasAdapter extends RecyclerView.Adapter<ColetasAdapter.ColetasViewHolder> {
    /**
     * This is the same list instance the caller passed in, and getmDataset returns that instance.
     */
    List<Coleta> mDataset;
    IColetaClick iColetaClick;

    public List<Coleta> getmDataset() {
        return mDataset;
    }

    public ColetasAdapter(List<Coleta> list, IColetaClick click) {
        mDataset = list;
        iColetaClick = click;
    }

    @NonNull
    @Override
    public ColetasViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_coleta_escaninho, parent, false);
        return new ColetasViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ColetasViewHolder holder, int position) {
        // Each text line gets a fixed label, so unit "101" is shown as "Unidade: 101". The date
        // line joins getData and getHora.
        holder.txtUnidade.setText(String.format("Unidade: %s", mDataset.get(position).getUnidade()));
        holder.txtUser.setText(String.format("Coleta efetuada por: %s", mDataset.get(position).getUsuario()));
        holder.txtData.setText(String.format("Data: %s às %s", mDataset.get(position).getData(), mDataset.get(position).getHora()));
    }


    /**
     * Only the removed row is animated. Later rows move up one position, so deleting position 2 of
     * 5 leaves the old rows 3 and 4 at positions 2 and 3.
     */
    public void deleteItem(int position) {
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * notifyDataSetChanged is used because after clear() no item positions remain to report one by
     * one.
     */
    public void deleteAll() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ColetasViewHolder extends RecyclerView.ViewHolder {
        TextView txtUnidade, txtUser, txtData;
        ImageView imgDelete;

        public ColetasViewHolder(@NonNull View itemView) {
            super(itemView);
            txtUnidade = itemView.findViewById(R.id.txtUnidade);
            txtUser = itemView.findViewById(R.id.coleta_user);
            txtData = itemView.findViewById(R.id.coleta_data);
            imgDelete = itemView.findViewById(R.id.action_delete);
            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while the holder's item is removed or
                    // a full update is pending. The tap is ignored then, so the list is never
                    // indexed with -1.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    iColetaClick.delete(mDataset.get(position), position);
                }
            });
        }
    }

    /**
     * Callback for the delete icon. obj is the Coleta at that row, passed as Object.
     */
    public interface IColetaClick {
        void delete(Object obj, int position);
    }
}
