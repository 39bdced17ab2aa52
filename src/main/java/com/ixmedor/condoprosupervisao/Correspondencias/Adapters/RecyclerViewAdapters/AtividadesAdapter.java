/*
 * Shows a list of Atividades in a RecyclerView, one row_atividades row per item showing its
 * description, and hands the tapped Atividades to the IAtividadeClick given at construction. The
 * adapter keeps the caller's own list as its data source and has no methods to change it, so any
 * change to that list shows only after the caller notifies the adapter.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Adapters.RecyclerViewAdapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Correspondencias.Model.Atividades;
import com.ixmedor.condoprosupervisao.R;

import java.util.List;

public class AtividadesAdapter extends RecyclerView.Adapter<AtividadesAdapter.AtividadesViewHolder> {

    List<Atividades> mDataset;
    IAtividadeClick iAtividadeClick;

    public AtividadesAdapter(List<Atividades> mDataset, IAtividadeClick iAtividadeClick) {
        this.mDataset = mDataset;
        this.iAtividadeClick = iAtividadeClick;
    }

    @Override
    public AtividadesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_atividades, parent, false);
        return new AtividadesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AtividadesViewHolder holder, int position) {
      holder.txtAtividade.setText(mDataset.get(position).getDescricao());
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    class AtividadesViewHolder extends RecyclerView.ViewHolder{
        TextView txtAtividade;

        public AtividadesViewHolder(View itemView) {
            super(itemView);
            txtAtividade = itemView.findViewById(R.id.txtAtividades);

            // The listener is attached once per holder, not on every bind. It looks the item up by
            // getLayoutPosition at the moment of the tap, so a recycled holder reports whichever
            // item it currently shows rather than the one it was first created for.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iAtividadeClick.onClick(mDataset.get(getLayoutPosition()));
                }
            });
        }
    }

    public interface IAtividadeClick{
        void onClick(Atividades atividade);
    }
}
