/*
 * Supplies a RecyclerView of notices, using row_hist_msg rows that show the sender, text and date.
 * AddAvisos puts new notices at the top, and each bind reads the aviso at its position.
 */
package com.ixmedor.condoprosupervisao.Aviso;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Ferramentas.DateHelper;
import com.ixmedor.condoprosupervisao.R;

import java.util.ArrayList;
import java.util.List;

public class AvisoRelacaoAdapter extends RecyclerView.Adapter
{
    private Context context;
    private ArrayList<Aviso> avisos = new ArrayList<>();

    public AvisoRelacaoAdapter()
    {

    }

    public AvisoRelacaoAdapter(ArrayList<Aviso> msgHistoricos)
    {
        // Keeps the caller's list itself, not a copy, so AddAvisos also changes that list; it must
        // not be null.
        this.avisos = msgHistoricos;
    }

    public void AddAvisos(List<Aviso> avisos)
    {
       // Inserting at index 0 puts the new batch above the existing rows in its own order, and
       // notifyDataSetChanged redraws every row.
       this.avisos.addAll(0, avisos);
       notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view =  inflater.inflate(R.layout.row_hist_msg, parent, false);

        return new AvisoHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        AvisoHolder avisoHolder = (AvisoHolder) holder;

        avisoHolder.remetente.setText(avisos.get(position).getOperador());
        avisoHolder.conteudo.setText(avisos.get(position).getConteudo());
        // The stored date string goes through Ferramentas.DateHelper before it is shown.
        avisoHolder.data.setText(DateHelper.convertDataToBr(avisos.get(position).getData()));
    }

    @Override
    public int getItemCount() {
        return avisos.size();
    }

    public static class AvisoHolder extends RecyclerView.ViewHolder
    {
        TextView conteudo;
        TextView unidade;
        TextView data;
        TextView remetente;
        TextView assunto;

        public AvisoHolder(View itemView)
        {
            super(itemView);

            remetente = itemView.findViewById(R.id.msg_remetente);
            data =  itemView.findViewById(R.id.msg_date);
            conteudo = itemView.findViewById(R.id.msg);
            assunto =  itemView.findViewById(R.id.msg_assunto);
            // The subject is GONE and takes no space, while the unit is INVISIBLE and still keeps
            // its space in the row.
            assunto.setVisibility(View.GONE);
            unidade = itemView.findViewById(R.id.msg_unidade);
            unidade.setVisibility(View.INVISIBLE);
        }
    }
}
