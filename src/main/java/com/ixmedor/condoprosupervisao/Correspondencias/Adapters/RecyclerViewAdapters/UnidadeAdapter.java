/*
 * Shows Unidade items by their formatted label and narrows them by typed text through a Filter.
 * Two lists are kept: mDataset is the full source, and mFilteredDataset is what binding, counting
 * and clicks read. Publishing a filter result swaps in the second list and redraws. Because clicks
 * resolve against the filtered list, the callback gets the unit the user actually tapped.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Adapters.RecyclerViewAdapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Unidade.Unidade;

import java.util.ArrayList;
import java.util.List;

public class UnidadeAdapter extends RecyclerView.Adapter<UnidadeAdapter.UnidadeViewHolder> implements  Filterable {


    List<Unidade> mDataset;
    IUnidadeClick unidadeClick;
    List<Unidade> mFilteredDataset;

    public UnidadeAdapter(List<Unidade> mDataset, IUnidadeClick iUnidadeClick) {

        this.mDataset = mDataset;
        this.unidadeClick = iUnidadeClick;

        // Both fields start as the same list instance, so the full set is shown until a filter
        // runs.
        mFilteredDataset = mDataset;
    }

    @Override
    public UnidadeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_unidade, parent, false);
        return new UnidadeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UnidadeViewHolder holder, int position) {
        holder.txtUnidade.setText(mFilteredDataset.get(position).getunidadeFormatada());
    }

    @Override
    public int getItemCount() {
        return mFilteredDataset.size();
    }

    class UnidadeViewHolder extends RecyclerView.ViewHolder {

        TextView txtUnidade;

        public UnidadeViewHolder(View itemView) {
            super(itemView);

            txtUnidade = itemView.findViewById(R.id.txtUnidade);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unidadeClick.onClick(mFilteredDataset.get(getLayoutPosition()));
                }
            });
        }
    }

    public interface IUnidadeClick {
        void onClick(Unidade unidade);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Android's Filter runs performFiltering on a worker thread and publishResults on
                // the UI thread. This method only reads mDataset and builds a new list; the
                // displayed list is assigned only in publishResults.
                String charString = constraint.toString();
                List<Unidade> resultList;
                // An empty query restores the full source list itself rather than a copy of it.
                if (charString.isEmpty()) {
                    resultList = mDataset;
                } else {
                    List<Unidade> filteredList = new ArrayList<>();
                    for (Unidade row : mDataset) {

                        // Case-insensitive substring match: the query "a1" keeps "Bloco A1" and
                        // "A12" but not "B1".
                        if (row.getunidadeFormatada().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swapping the list and calling notifyDataSetChanged in the same step keeps
                // getItemCount and binding working on the same list.
                mFilteredDataset = (List<Unidade>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
