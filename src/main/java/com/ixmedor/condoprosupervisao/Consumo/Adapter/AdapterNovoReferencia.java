/*
 * Shows reference items in a RecyclerView with two row layouts, picked from each item's type, and
 * filters them by title. The constructor makes the full list and the shown list the same object,
 * and the Filter later swaps in a new shown list built from the full one. getItemViewType,
 * onBindViewHolder, getItemCount and the click handler all index the shown list, so every position
 * refers to the filtered view. Only patrimonio rows take clicks, and a click passes the shown item
 * and its adapter position to the ReferenciaClick callback.
 */
package com.ixmedor.condoprosupervisao.Consumo.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Consumo.Helper.ReferenciaClick;
import com.ixmedor.condoprosupervisao.Consumo.Model.ModelNovoReferencia;
import com.ixmedor.condoprosupervisao.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterNovoReferencia extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Full source list; filtering always reads from here, so filtered-out items can come back.
     */
    private List<ModelNovoReferencia> mList;
    /**
     * List the adapter actually displays; it starts as the same reference as mList and is replaced
     * after each filter pass.
     */
    private List<ModelNovoReferencia> mFilteredList;
    private ReferenciaClick click;

    public AdapterNovoReferencia(List<ModelNovoReferencia> mList, ReferenciaClick click) {
        this.mList = mList;
        this.mFilteredList = mList;
        this.click = click;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A holder is built only for the FAMILIA and PATRIMONIO types; viewType comes from
        // getItemViewType, which returns the item's getmTipo().
        RecyclerView.ViewHolder holder = null;
        switch(viewType){

            case ModelNovoReferencia.FAMILIA:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_familia, parent, false);
                holder = new FamiliaViewHolder(v);
                break;
            case ModelNovoReferencia.PATRIMONIO:
                View v_2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_patrimonios, parent, false);
                holder = new PatrimonioViewHolder(v_2);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast below matches the holder because getItemViewType returned this same getmTipo()
        // for this position.
        ModelNovoReferencia model = mFilteredList.get(position);
        if(model!=null){
            switch(model.getmTipo()){
                case ModelNovoReferencia.FAMILIA:
                    ((FamiliaViewHolder)holder).mFamilia.setText(model.getmTitulo());
                    break;
                // Concatenating with an empty string turns the quantity into text for setText.
                case ModelNovoReferencia.PATRIMONIO:
                    ((PatrimonioViewHolder)holder).mPatrimonio.setText(model.getmTitulo());
                    ((PatrimonioViewHolder)holder).mQuantidade.setText(""+model.getmQuantidade());
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null shown list counts as empty.
        return mFilteredList == null ? 0 : mFilteredList.size();
    }

    public class PatrimonioViewHolder extends RecyclerView.ViewHolder{

        TextView mPatrimonio;
        TextView mQuantidade;
        CardView cardView;

        PatrimonioViewHolder(@NonNull View itemView) {
            super(itemView);

            mPatrimonio = itemView.findViewById(R.id.txtDescricaoRef);
            mQuantidade = itemView.findViewById(R.id.txtQtdRef);
            cardView = itemView.findViewById(R.id.cardViewPatrimonios);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be NO_POSITION while the holder is being removed or
                    // before a pending update is laid out; the check skips the click then.
                    int position = getAdapterPosition();
                    if(position != RecyclerView.NO_POSITION){
                        click.click(mFilteredList.get(position), position);
                    }
                }
            });
        }
    }

    /**
     * Family rows only show a title and have no click listener.
     */
    public class FamiliaViewHolder extends RecyclerView.ViewHolder{

        TextView mFamilia;

        FamiliaViewHolder(@NonNull View itemView) {
            super(itemView);
            mFamilia = itemView.findViewById(R.id.txtFamiliaReferencia);
        }
    }

    @Override
    public int getItemViewType(int position){
        // Falls back to 0 when the list or the item at this position is null.
        if(mFilteredList != null){
            ModelNovoReferencia referencia = mFilteredList.get(position);
            if(referencia != null){
                return referencia.getmTipo();
            }
        }
        return 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // performFiltering runs on the Filter's worker thread and only reads mList.
                String charString = charSequence.toString();
                List<ModelNovoReferencia> result;
                // An empty query restores the full list object itself, not a copy.
                if(charString.isEmpty()){
                    result = mList;
                } else{
                    List<ModelNovoReferencia> filteredList = new ArrayList<>();
                    for(ModelNovoReferencia notefication : mList){
                        // The match is a case-insensitive substring test, e.g. query "bom" keeps
                        // the title "Bomba 2".
                        if(notefication.getmTitulo().toLowerCase().contains(charString.toLowerCase())){
                            filteredList.add(notefication);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // publishResults runs on the UI thread; notifyDataSetChanged rebinds every row
                // against the new list.
                mFilteredList = (List<ModelNovoReferencia>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
