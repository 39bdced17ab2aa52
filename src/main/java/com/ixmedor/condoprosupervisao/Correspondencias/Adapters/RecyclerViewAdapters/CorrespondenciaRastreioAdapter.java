/*
 * Lists the Correspondencia items chosen for tracking in row_rastreamento rows showing unit,
 * recipient, sender, type and label, each row with a delete icon. Tapping the icon only reports
 * the row position to IDeleteClick; the row disappears only when remove is called, which edits the
 * list and notifies the removal. The list and the listener can be read or replaced through getters
 * and setters, and the getter returns the same list the adapter displays.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Adapters.RecyclerViewAdapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Correspondencias.Model.Correspondencia;
import com.ixmedor.condoprosupervisao.R;

import java.util.List;

public class CorrespondenciaRastreioAdapter extends RecyclerView.Adapter<CorrespondenciaRastreioAdapter.CorrespondenciaRastreioViewHolder> {

    List<Correspondencia> mDataset;
    IDeleteClick deleteClick;


    public List<Correspondencia> getmDataset() {
        return mDataset;
    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so the caller has to trigger
     * a refresh afterwards.
     */
    public void setmDataset(List<Correspondencia> mDataset) {
        this.mDataset = mDataset;
    }

    public IDeleteClick getDeleteClick() {
        return deleteClick;
    }

    public void setDeleteClick(IDeleteClick deleteClick) {
        this.deleteClick = deleteClick;
    }

    public CorrespondenciaRastreioAdapter(List<Correspondencia> mDataset, IDeleteClick deleteClick) {
        this.mDataset = mDataset;
        this.deleteClick = deleteClick;
    }

    @Override
    public CorrespondenciaRastreioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_rastreamento, parent, false);
        return new CorrespondenciaRastreioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CorrespondenciaRastreioViewHolder holder, int position) {
        Correspondencia correspondencia = mDataset.get(position);
        // Every label is rewritten on each bind with its prefix, so a reused holder shows no
        // leftover text from another item.
        holder.txtUnidade.setText(String.format("Bloco/Unidade: %s", correspondencia.getUnidade()));

        holder.txtDestinatario.setText(String.format("Destinatário: %s", correspondencia.getDestinatario()));
        holder.txtRemetente.setText(String.format("Remetente: %s", correspondencia.getRemetente()));
        holder.txtTipo.setText(String.format("Tipo: %s", correspondencia.getTipo()));

        holder.txtEtiqueta.setText(String.format("Etiqueta: %s", correspondencia.getEtiqueta()));

    }

    /**
     * Appends the item and announces the last index; for example, with 2 items the new one lands
     * at index 2.
     */
    public void add(Correspondencia correspondencia){
        mDataset.add(correspondencia);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Removes by index and notifies only that slot, so the items after it shift up by one. An
     * index outside the list throws IndexOutOfBoundsException from List.remove before any
     * notification is sent.
     */
    public void remove(int position){
        mDataset.remove(position);
        notifyItemRemoved(position);
    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    class CorrespondenciaRastreioViewHolder extends RecyclerView.ViewHolder{
        TextView txtUnidade;
        TextView txtDestinatario;
        TextView txtRemetente;
        TextView txtTipo;
        ImageView imgDelete;
        TextView txtEtiqueta;

        public CorrespondenciaRastreioViewHolder(View itemView) {
            super(itemView);
            txtUnidade = (TextView) itemView.findViewById(R.id.txtUnidade);
            txtDestinatario = (TextView) itemView.findViewById(R.id.txtDestinatario);
            txtRemetente = (TextView) itemView.findViewById(R.id.txtRemetente);
            txtTipo = (TextView) itemView.findViewById(R.id.txtTipo);
            imgDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
            txtEtiqueta = itemView.findViewById(R.id.txtEtiqueta);

            // Reads getLayoutPosition at tap time, so after earlier removals the reported index
            // still matches the row the user sees.
            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteClick.onDeleteClick(getLayoutPosition());
                }
            });
        }
    }

    public interface IDeleteClick{
        void onDeleteClick(int position);
    }

}
