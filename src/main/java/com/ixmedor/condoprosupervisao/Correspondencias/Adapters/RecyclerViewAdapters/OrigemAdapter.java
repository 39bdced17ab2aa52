/*
 * Shows Origem items as row_origem rows with their description and passes the tapped Origem to the
 * IOrigemClick supplied at construction. The list is the caller's own instance and this adapter
 * has no add or remove methods, so any change to it needs a notify call from the caller.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Adapters.RecyclerViewAdapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Correspondencias.Model.Origem;
import com.ixmedor.condoprosupervisao.R;

import java.util.List;

public class OrigemAdapter extends RecyclerView.Adapter<OrigemAdapter.OrigemViewHolder> {
    List<Origem> mDataset;
    IOrigemClick origemClick;

    public OrigemAdapter(List<Origem> mDataset, IOrigemClick origemClick) {
        this.mDataset = mDataset;
        this.origemClick = origemClick;
    }

    @Override
    public OrigemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_origem, parent, false);
        return new OrigemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrigemViewHolder holder, int position) {
        holder.txtOrigem.setText(mDataset.get(position).getDescricao());
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    class OrigemViewHolder extends RecyclerView.ViewHolder{
        TextView txtOrigem;

        public OrigemViewHolder(View itemView) {
            super(itemView);

            txtOrigem = itemView.findViewById(R.id.txtOrigem);

            // One listener per holder, reading getLayoutPosition at tap time, so a recycled holder
            // reports the item it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    origemClick.onClick(mDataset.get(getLayoutPosition()));
                }
            });
        }
    }

    public interface IOrigemClick{
        void onClick(Origem origem);
    }

}
