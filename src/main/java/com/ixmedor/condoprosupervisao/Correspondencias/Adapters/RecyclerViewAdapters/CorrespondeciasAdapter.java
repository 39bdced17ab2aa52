/*
 * Binds Correspondencia items into rows_correspondencias rows in one of two modes chosen by the
 * pendentes flag. Pending items show their raw date and a status line, while delivered items show
 * the delivery timestamp reformatted to day/month/year and hide the status. Each row has a track
 * button and a details button, and each tap passes that row's item to INovaCorrespondenciaClicks.
 * The list is the caller's own instance: add and removeAll edit it and send the matching
 * RecyclerView notification, so edits made anywhere else need their own notify call.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Adapters.RecyclerViewAdapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Correspondencias.Model.Correspondencia;
import com.ixmedor.condoprosupervisao.Ferramentas.DateHelper;
import com.ixmedor.condoprosupervisao.R;

import java.util.List;

public class CorrespondeciasAdapter extends RecyclerView.Adapter<CorrespondeciasAdapter.CorrespondenciasViewHolder> {
    ICorrespondenciaClick iCorrespondenciaClick;
    List<Correspondencia> mDataSet;
    INovaCorrespondenciaClicks correspondenciaClick;
    /**
     * Set once at construction and applied to every row: it picks which date field is shown and
     * whether the status line appears.
     */
    boolean pendentes;

    public CorrespondeciasAdapter(List<Correspondencia> mDataSet, INovaCorrespondenciaClicks correspondenciaClick, boolean pendentes) {
        this.mDataSet = mDataSet;
        this.correspondenciaClick = correspondenciaClick;

        this.pendentes = pendentes;
    }

    /**
     * Appends at the end, so the new index is the size minus one after the add; for example, a
     * list of 3 becomes 4 and index 3 is announced as inserted.
     */
    public void add(Correspondencia correspondencia) {
        mDataSet.add(correspondencia);
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public CorrespondenciasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rows_correspondencias, parent, false);
        return new CorrespondenciasViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CorrespondenciasViewHolder holder, int position) {

        Correspondencia correspondencia = mDataSet.get(position);

//        Choose to evaluate based on Data (pendentes) or DataEntregue(History)
        if(pendentes){
            // An empty date hides the view with GONE rather than leaving stale text from a
            // recycled row, and GONE also frees the space it would take in the layout.
            if (!correspondencia.getData().equals("")) {
                holder.txtData.setVisibility(View.VISIBLE);
                holder.txtData.setText(correspondencia.getData());
            } else {
                holder.txtData.setVisibility(View.GONE);
            }
        }else{
            if (!correspondencia.getDataEntregue().equals("")) {
                // Only the day, month and year are kept, in dd/MM/yyyy order, so the time part of
                // the stored timestamp is dropped from the row.
                String formattedData = DateHelper.convertDataWithFormats(correspondencia.getDataEntregue(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy");
                holder.txtData.setVisibility(View.VISIBLE);
                holder.txtData.setText(formattedData);
            } else {
                holder.txtData.setVisibility(View.GONE);
            }
        }

            // Every label is set again on each bind because holders are reused across positions,
            // and a skipped field would keep the previous item's text.
            holder.txtUnidade.setText(String.format("Bloco/Unidade: %s", correspondencia.getUnidade()));
            holder.txtHora.setText(correspondencia.getHora());

            // A missing recipient, sender or type gets a fixed placeholder text instead of an
            // empty label.
            if (correspondencia.getDestinatario() == null) {
                holder.txtDestinatario.setText("Destinatário: Sem destinatário");
            } else {
                holder.txtDestinatario.setText(String.format("Destinatário: %s", correspondencia.getDestinatario()));
            }

            if (correspondencia.getRemetente() == null) {
                holder.txtRemetente.setText("Remetente: Sem remetente");
            } else {
                holder.txtRemetente.setText(String.format("Remetente: %s", correspondencia.getRemetente()));
            }

            if (correspondencia.getTipo() == null) {
                holder.txtTipo.setText("Tipo: Sem tipo");
            } else {
                holder.txtTipo.setText(String.format("Tipo: %s", correspondencia.getTipo()));
            }

            // A null status is written back into the model as "Sem Status", so binding changes the
            // item itself and not just the text on screen.
            if (correspondencia.getStatus() == null) {
                correspondencia.setStatus("Sem Status");
            }

            // Both branches set visibility explicitly, so a holder reused between pending and
            // history rows never keeps the wrong state.
            if (!pendentes) {
                holder.txtStatus.setVisibility(View.GONE);
            } else {
                holder.txtStatus.setVisibility(View.VISIBLE);
                holder.txtStatus.setText(String.format("Status: %s", correspondencia.getStatus()));
            }

        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        /**
         * Holds the row's views. The lookups run once, when the holder is created, and every later
         * bind reuses them.
         */
        class CorrespondenciasViewHolder extends RecyclerView.ViewHolder{

            TextView txtData;
            TextView txtUnidade;
            TextView txtHora;
            TextView txtDestinatario;
            TextView txtRemetente;
            TextView txtTipo;
            TextView txtStatus;

            TextView btnRastrear;
            TextView btnDetalhes;
        public CorrespondenciasViewHolder(View view) {
            super(view);

                txtData = view.findViewById(R.id.txtData);
                txtUnidade = view.findViewById(R.id.txtUnidade);
                txtHora = view.findViewById(R.id.txtHora);
                txtDestinatario = view.findViewById(R.id.txtDestinatario);
                txtRemetente = view.findViewById(R.id.txtRemetente);
                txtTipo = view.findViewById(R.id.txtTipo);
                txtStatus = view.findViewById(R.id.txtStatus);
                btnRastrear = view.findViewById(R.id.button_rastrear);
                btnDetalhes = view.findViewById(R.id.button_detalhes);

                // Both buttons resolve the item through getLayoutPosition when they are tapped, so
                // the callback receives the item currently shown in that row.
                btnRastrear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        correspondenciaClick.rastrearClick(mDataSet.get(getLayoutPosition()));
                    }
                });
                btnDetalhes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        correspondenciaClick.detalhesClick(mDataSet.get(getLayoutPosition()));
                    }
                });
            }
        }

        /**
         * Empties the caller's list itself and redraws every row, since no per-item range is
         * reported.
         */
        public void removeAll() {
        mDataSet.clear();
            notifyDataSetChanged();
        }

        /**
         * Callbacks for the two row buttons, each called with the Correspondencia that was tapped.
         */
        public interface INovaCorrespondenciaClicks {

        void detalhesClick(Correspondencia correspondencia);
        void rastrearClick(Correspondencia correspondencia);

    }

        public interface ICorrespondenciaClick {
            void onClick(Correspondencia correspondencia);
        }

    }
