/*
 * Shows pending anomalies in a RecyclerView and lets a text search narrow the rows. Each row shows
 * the asset, the description, the start date and time, and a photo, and has cancel, resolve and
 * edit buttons that report to the Anomalias_click callback. mDataset holds the full list and
 * mFilteredDataSet holds the list the rows are drawn from. Both start as the same object. A
 * non-empty search publishes a separate list, and an empty search points the two fields at one
 * list again. Binding, counting, taps and getmDataset all read the shown list, while every search
 * scans the full one.
 */
package com.ixmedor.condoprosupervisao.Anomalias.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Anomalias.Anomalias_click;
import com.ixmedor.condoprosupervisao.Anomalias.Helper.PicassoHelper;
import com.ixmedor.condoprosupervisao.Anomalias.Model.Anomalia;
import com.ixmedor.condoprosupervisao.Anomalias.Model.ListaAnomalias;
import com.ixmedor.condoprosupervisao.R;

public class AnomaliasPendentesAdapter extends RecyclerView.Adapter<AnomaliasPendentesAdapter.AnomaliasPendentesViewHolder> implements Filterable {

    /**
     * Full list that every search scans. After an empty search the filter hands back this very
     * object, so both fields refer to it again.
     */
    ListaAnomalias mDataset;
    /**
     * List the rows are drawn from. Every position used by binding, counting, taps, addItem and
     * removeItem is an index into this list.
     */
    ListaAnomalias mFilteredDataSet;
    Context mContext;
    Anomalias_click anomalias_click;

    public AnomaliasPendentesAdapter(ListaAnomalias listaAnomalias, Context mContext, Anomalias_click anomalias_click) {
        mDataset = listaAnomalias;
        // Both fields start as the same list object. Until a non-empty search runs, addItem also
        // changes mDataset; removeItem always does.
        mFilteredDataSet = listaAnomalias;
        this.mContext = mContext;
        this.anomalias_click = anomalias_click;
    }

    /**
     * Returns the shown list, not the full one, so during a search a caller gets only the matching
     * anomalies.
     */
    public ListaAnomalias getmDataset() {
        return mFilteredDataSet;
    }

    @NonNull
    @Override
    public AnomaliasPendentesAdapter.AnomaliasPendentesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_anomalias, parent, false);
        AnomaliasPendentesViewHolder holder = new AnomaliasPendentesViewHolder(view);
        return holder;
    }

    /**
     * indice is a shown-list index and must lie from 0 to the current row count inclusive. The new
     * row is animated in at that place.
     */
    public void addItem(Anomalia anomalia, int indice){
        mFilteredDataSet.resultados.add(indice, anomalia);
        notifyItemInserted(indice);
    }

    public void removeItem(int indice){
        // Removes by position from the shown list. During a search, the same anomaly is then
        // removed from the full list by object, which takes the first element equal to it, so it
        // does not return when the search is cleared.
        Anomalia removida = mFilteredDataSet.resultados.remove(indice);
        if (mFilteredDataSet != mDataset) {
            mDataset.resultados.remove(removida);
        }
        notifyItemRemoved(indice);
    }

    @Override
    public void onBindViewHolder(@NonNull AnomaliasPendentesAdapter.AnomaliasPendentesViewHolder holder, int position) {

        holder.txtPatrimonio.setText(mFilteredDataSet.resultados.get(position).getPatrimonio());
        holder.txtAnomalia.setText(mFilteredDataSet.resultados.get(position).getDescricao());
        holder.txtDataInicio.setText("Início: " + mFilteredDataSet.resultados.get(position).getDataInicio() + " às " + mFilteredDataSet.resultados.get(position).getHoraInicio());

        // An empty imagem string means there is no photo. Setting the placeholder in the else
        // branch keeps a recycled row from keeping the previous row's photo.
        if (!mFilteredDataSet.resultados.get(position).imagem.equals("")) {
            PicassoHelper.downloadImage(mContext, R.drawable.ambiente_sem_foto, holder.imgPatrimonio, mFilteredDataSet.resultados.get(position).imagem);
        }else {
            holder.imgPatrimonio.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ambiente_sem_foto));
        }

    }

    @Override
    public int getItemCount() {
        return mFilteredDataSet.resultados.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Lower-casing both the query and the fields makes the match case-insensitive.
                // With the query "bom", an anomaly whose asset is "Bomba 01" matches through its
                // asset name even if its description does not contain it.
                String charString = constraint.toString().toLowerCase();
                ListaAnomalias resultado;
                // An empty query returns the full list object itself, which makes the two fields
                // refer to one list after publishResults.
                if(charString.isEmpty()){
                    resultado = mDataset;
                }else{
                    ListaAnomalias filteredList = new ListaAnomalias();

                    // Scans the full list each time, so narrowing or widening a search never
                    // depends on the previous result.
                    for(Anomalia anomalia : mDataset.resultados){
                        String patrimonio = anomalia.getPatrimonio().toLowerCase();
                        String anomalias = anomalia.getDescricao().toLowerCase();

                        if (patrimonio.contains(charString) || anomalias.contains(charString)) {
                            filteredList.resultados.add(anomalia);
                        }
                    }
                    resultado = filteredList;
                }

                FilterResults filterResults = new FilterResults();

                filterResults.values = resultado;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swapping the reference and redrawing every row is what switches the adapter
                // between the full list and a search result. Positions handed out before this
                // point refer to the old list.
                mFilteredDataSet = (ListaAnomalias) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class AnomaliasPendentesViewHolder extends RecyclerView.ViewHolder {

        ImageView imgPatrimonio;
        TextView txtPatrimonio;
        TextView txtAnomalia;
        TextView txtDataInicio;
        RelativeLayout layout;
        TextView btCancelar;
        TextView btResolver;
        TextView btEditar;

        public AnomaliasPendentesViewHolder(@NonNull View itemView) {
            super(itemView);
            imgPatrimonio = itemView.findViewById(R.id.img_patrimonio);
            txtPatrimonio = itemView.findViewById(R.id.patrimonio);
            txtAnomalia = itemView.findViewById(R.id.anomalia);
            txtDataInicio = itemView.findViewById(R.id.data_inicio);
            btCancelar = itemView.findViewById(R.id.bt_cancelar);
            btResolver = itemView.findViewById(R.id.bt_resolver);
            btEditar = itemView.findViewById(R.id.bt_editar);
            layout = itemView.findViewById(R.id.relative_layout);

            btCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is the row's position in the shown list's current data. It is
                    // handed to the callback so it can be passed back to removeItem.
                    int pos = getAdapterPosition();
                    // A tap is dropped while the row has no adapter position, for example while it
                    // is being removed.
                    if (pos == RecyclerView.NO_POSITION) return;
                    anomalias_click.onCancelClick(mFilteredDataSet.resultados.get(pos), pos);
                }
            });

            btResolver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    anomalias_click.onResolvedClick(mFilteredDataSet.resultados.get(pos), pos);
                }
            });

            btEditar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    // Editing passes only the anomaly, with no position.
                    anomalias_click.onEditClick(mFilteredDataSet.resultados.get(pos));
                }
            });
        }
    }
}
