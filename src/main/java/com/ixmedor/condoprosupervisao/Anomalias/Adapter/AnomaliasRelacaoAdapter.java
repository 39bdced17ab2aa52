/*
 * Shows anomalies together with their outcome in a RecyclerView, and lets a text search narrow the
 * rows. Each row shows the asset, the text, the start date and time, an outcome line, a photo and
 * a cost. mDataset keeps the full list and mFilteredDataSet the one drawn. They are the same
 * object until a non-empty search publishes a separate list, and an empty search makes them the
 * same again. addItem keeps both lists in step while they differ. Binding and counting read only
 * the shown list.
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

import com.ixmedor.condoprosupervisao.Anomalias.Helper.MonetaryMask;
import com.ixmedor.condoprosupervisao.Anomalias.Helper.PicassoHelper;
import com.ixmedor.condoprosupervisao.Anomalias.Model.Anomalia;
import com.ixmedor.condoprosupervisao.Anomalias.Model.ListaAnomalias;
import com.ixmedor.condoprosupervisao.R;

public class AnomaliasRelacaoAdapter extends RecyclerView.Adapter<AnomaliasRelacaoAdapter.AnomaliasRelacaoViewHolder> implements Filterable {

    /**
     * Full list that every search scans. The filter returns it unchanged for an empty query.
     */
    ListaAnomalias mDataset;
    /**
     * List the rows are drawn from. Positions passed to addItem and onBindViewHolder index into
     * it.
     */
    ListaAnomalias mFilteredDataSet;
    Context mContext;

    public AnomaliasRelacaoAdapter(ListaAnomalias listaAnomalias, Context mContext) {
        mDataset = listaAnomalias;
        mFilteredDataSet = listaAnomalias;
        this.mContext = mContext;
    }

    /**
     * position is a shown-list index and must lie from 0 to the current row count inclusive. While
     * a search is active, the same index is also used for the full list.
     */
    public void addItem(int position, Anomalia anomalia){
        mFilteredDataSet.resultados.add(position, anomalia);
        // While a search is active, the item is also added to the full set, so a later empty
        // search still shows every row.
        if (mDataset != mFilteredDataSet) {
            mDataset.resultados.add(position, anomalia);
        }
        notifyItemInserted(position);
    }

    @NonNull
    @Override
    public AnomaliasRelacaoAdapter.AnomaliasRelacaoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_anomalias_relacao, parent, false);
        AnomaliasRelacaoViewHolder holder = new AnomaliasRelacaoViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AnomaliasRelacaoAdapter.AnomaliasRelacaoViewHolder holder, int position) {

        holder.txtPatrimonio.setText(mFilteredDataSet.resultados.get(position).getPatrimonio());
        holder.txtAnomalia.setText(mFilteredDataSet.resultados.get(position).getDescricao());
        holder.txtDataInicio.setText("Início: " + mFilteredDataSet.resultados.get(position).getDataInicio() + " às " + mFilteredDataSet.resultados.get(position).getHoraInicio());

        // The status text picks the outcome line. "Resolvida" shows the resolution date and time
        // in the resolved color, and "Cancelada" shows the cancellation date and time in the
        // cancel color. For any other status the line is not touched.
        if(mFilteredDataSet.resultados.get(position).getStatus().equals("Resolvida")){
            holder.txtDataResolucao.setTextColor(ContextCompat.getColor(mContext, R.color.anomalia_resolvido));
            holder.txtDataResolucao.setText("Anomalia Resolvida " + mFilteredDataSet.resultados.get(position).getDataResolucao() + " às " + mFilteredDataSet.resultados.get(position).getHoraResolucao());
        }else if (mFilteredDataSet.resultados.get(position).getStatus().equals("Cancelada")){
            holder.txtDataResolucao.setTextColor(ContextCompat.getColor(mContext, R.color.anomalia_cancelado));
            holder.txtDataResolucao.setText("Anomalia Cancelada " + mFilteredDataSet.resultados.get(position).getDataCancelada() + " às " + mFilteredDataSet.resultados.get(position).getHoraCancelado());
        }

        // An empty image string loads nothing and shows the placeholder. The else branch keeps a
        // reused row from keeping an earlier photo.
        if (!mFilteredDataSet.resultados.get(position).getImagem().equals("")) {
            PicassoHelper.downloadImage(mContext, R.drawable.ambiente_sem_foto, holder.imgPatrimonio, mFilteredDataSet.resultados.get(position).getImagem());
        }else {
            holder.imgPatrimonio.setImageResource(R.drawable.ambiente_sem_foto);
        }

        // The cost is formatted by MonetaryMask.setStaticText and prefixed with the R$ currency
        // sign.
        holder.txtCusto.setText("Custo: R$ " + MonetaryMask.setStaticText(mFilteredDataSet.resultados.get(position).getCusto()));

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
                // Lower-casing the query and both fields makes the search case-insensitive. The
                // query "ELEV" matches an asset named "Elevador 2".
                String charString = constraint.toString().toLowerCase();
                ListaAnomalias resultado;
                if(charString.isEmpty()){
                    resultado = mDataset;
                }else{
                    ListaAnomalias filteredList = new ListaAnomalias();

                    for(Anomalia anomalia : mDataset.resultados){
                        String patrimonio = anomalia.getPatrimonio().toLowerCase();
                        // Matching uses getAnomalia together with the asset name.
                        String anomalias = anomalia.getAnomalia().toLowerCase();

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
                // Replaces the shown list with the filter's result and redraws every row. After an
                // empty query this is the full list object again.
                mFilteredDataSet = (ListaAnomalias) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Returning the position makes each row its own view type, so RecyclerView only reuses a
     * holder for the same position index. This applies even to a row whose status leaves the
     * outcome line untouched, at the cost of inflating a separate holder per position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Looks up the row's views once per inflation. This holder sets no click handlers.
     */
    public class AnomaliasRelacaoViewHolder extends RecyclerView.ViewHolder {

        ImageView imgPatrimonio;
        TextView txtPatrimonio;
        TextView txtAnomalia;
        TextView txtDataInicio;
        TextView txtDataResolucao;
        TextView txtDescricao;
        TextView txtCusto;
        RelativeLayout layout;

        public AnomaliasRelacaoViewHolder(@NonNull View itemView) {
            super(itemView);
            imgPatrimonio = itemView.findViewById(R.id.img_patrimonio);
            txtPatrimonio = itemView.findViewById(R.id.patrimonio);
            txtAnomalia = itemView.findViewById(R.id.anomalia);
            txtDataInicio = itemView.findViewById(R.id.data_inicio);
            txtDataResolucao = itemView.findViewById(R.id.data_resolucao);
            txtCusto = itemView.findViewById(R.id.custo);
            layout = itemView.findViewById(R.id.relative_layout);
        }
    }
}
