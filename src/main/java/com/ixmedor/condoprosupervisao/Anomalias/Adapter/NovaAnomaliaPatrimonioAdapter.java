/*
 * Lists assets to choose from. Each row shows the asset name, its location, a photo and, when
 * present, its parent asset. Tapping a row hands that asset to
 * ClickRecyclerView_Interface.onCustomClick. mDataset holds the full list and mFilteredLister the
 * list drawn. Both start as the same object; a non-empty search replaces the shown one with a new
 * list, and an empty search points it back at the full list. getmDataset, binding, counting and
 * taps all read the shown list.
 */
package com.ixmedor.condoprosupervisao.Anomalias.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Anomalias.Helper.PicassoHelper;
import com.ixmedor.condoprosupervisao.Anomalias.Model.PatrimonioModel;
import com.ixmedor.condoprosupervisao.Inspecoes.Interface.ClickRecyclerView_Interface;
import com.ixmedor.condoprosupervisao.R;

import java.util.ArrayList;
import java.util.List;

public class NovaAnomaliaPatrimonioAdapter extends RecyclerView.Adapter<NovaAnomaliaPatrimonioAdapter.NovaAnomaliaViewHolder> implements Filterable {

    /**
     * Full asset list that every search scans.
     */
    List<PatrimonioModel> mDataset;
    Context mContext;
    /**
     * Shown asset list. It is either the same object as mDataset or a list built by the last
     * non-empty search.
     */
    List<PatrimonioModel> mFilteredLister;
    ClickRecyclerView_Interface clickRecyclerView_interface;

    /**
     * Returns the shown list, so during a search a caller sees only the matching assets.
     */
    public List<PatrimonioModel> getmDataset() {
        return mFilteredLister;
    }

    public NovaAnomaliaPatrimonioAdapter(List<PatrimonioModel> patrimonioModelList, Context context, ClickRecyclerView_Interface clickRecyclerView_interface){
        this.mDataset = patrimonioModelList;
        this.mContext = context;
        mFilteredLister = patrimonioModelList;
        this.clickRecyclerView_interface = clickRecyclerView_interface;
    }

    /**
     * Appends to the full set and, when a different list is shown, to the shown list as well.
     * This method sends no change notification.
     */
    public void addItem(PatrimonioModel patrimonio){
        // The identity check keeps the asset from being appended twice when both fields point to
        // one list.
        if (mFilteredLister != mDataset) mFilteredLister.add(patrimonio);
        mDataset.add(patrimonio);
    }


    @NonNull
    @Override
    public NovaAnomaliaPatrimonioAdapter.NovaAnomaliaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_patrimonio_anomalia, parent, false);
        NovaAnomaliaPatrimonioAdapter.NovaAnomaliaViewHolder holder = new NovaAnomaliaViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull NovaAnomaliaPatrimonioAdapter.NovaAnomaliaViewHolder holder, int position) {
        holder.txtPatrimonio.setText(mFilteredLister.get(position).getPatrimonio());
        holder.txtDescricao.setText(mFilteredLister.get(position).getLocalizacao());
        // An empty image string shows the placeholder instead of loading. Setting it in both
        // branches keeps a reused row from showing the previous asset's photo.
        if (!mFilteredLister.get(position).getImagem().equals("")) {
            PicassoHelper.downloadImage(mContext, R.drawable.ambiente_sem_foto, holder.imgPatrimonio, mFilteredLister.get(position).getImagem());
        }else {
            holder.imgPatrimonio.setImageResource(R.drawable.ambiente_sem_foto);
        }

        // The parent line is shown only for a non-empty parent name. GONE also frees its space,
        // and setting the visibility in both branches keeps a recycled row from showing another
        // asset's parent.
        if (!mFilteredLister.get(position).getPatrimonioPai().equals("")){
            holder.txtPatrimonioPai.setText(mFilteredLister.get(position).getPatrimonioPai());
            holder.txtPatrimonioPai.setVisibility(View.VISIBLE);
        }else {
            holder.txtPatrimonioPai.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mFilteredLister.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Lower-casing both sides makes the search case-insensitive. The query "bomba"
                // matches an asset named "BOMBA 03".
                String charString = constraint.toString().toLowerCase();
                List<PatrimonioModel> resultList;
                if(charString.isEmpty()){
                    // An empty query returns the full list object itself, so the two fields alias
                    // again after publishing.
                    resultList = mDataset;
                }else{
                    List<PatrimonioModel> filteredList = new ArrayList<>();
                    for(PatrimonioModel row : mDataset){
                        String patrimonio = row.getPatrimonio().toLowerCase();
                        // The search looks at the asset name and getDescricao. The row's second
                        // line shows getLocalizacao instead, so the query "sala" finds an asset
                        // whose description contains "Sala" even if its location does not.
                        String descricao = row.getDescricao().toLowerCase();

                        if (patrimonio.contains(charString) || descricao.contains(charString)) {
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
                // The cast holds because performFiltering only ever stores a List of
                // PatrimonioModel in values.
                mFilteredLister = (List<PatrimonioModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    class NovaAnomaliaViewHolder extends RecyclerView.ViewHolder {

        ImageView imgPatrimonio;
        TextView txtPatrimonio;
        TextView txtDescricao;
        TextView txtPatrimonioPai;

        public NovaAnomaliaViewHolder(@NonNull View itemView) {
            super(itemView);
            imgPatrimonio = itemView.findViewById(R.id.img_patrimonio);
            txtPatrimonio = itemView.findViewById(R.id.txt_patrimonio);
            txtDescricao = itemView.findViewById(R.id.txt_descricao);
            txtPatrimonioPai = itemView.findViewById(R.id.txt_patrimonio_pai);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is the position as last drawn, which matches what the user
                    // tapped. The asset at that index of the shown list is passed to the callback.
                    clickRecyclerView_interface.onCustomClick(mFilteredLister.get(getLayoutPosition()));
                }
            });
        }
    }
}
