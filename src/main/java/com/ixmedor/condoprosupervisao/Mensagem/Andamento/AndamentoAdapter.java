/*
 * Renders progress entries as chat rows in a RecyclerView. It picks one layout for the logged-in
 * user's entries and another for everyone else's by comparing each entry's operator id with the id
 * given to the constructor. The adapter keeps the list it is given and changes it in place through
 * RemoveAll and AddAll, which tell the RecyclerView the removed and inserted ranges.
 */
package com.ixmedor.condoprosupervisao.Mensagem.Andamento;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AndamentoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Andamento> andamentos;
    private Context context;
    private int user_id;

    public AndamentoAdapter(ArrayList<Andamento> andamentos, int user_id) {
        this.andamentos = andamentos;
        this.user_id = user_id;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = null;

        // Type 0 from getItemViewType inflates the user's row layout, and any other value inflates
        // the other layout. Both layouts must contain the ids that AndamentosHolder looks up.
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.row_conversa_user, parent, false);

        }else{
            view = LayoutInflater.from(context).inflate(R.layout.row_conversa_outros, parent, false);
        }

        return new AndamentosHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns AndamentosHolder.
        AndamentosHolder andamentosHolder = (AndamentosHolder) holder;

        andamentosHolder.andamento_remetente.setText(andamentos.get(position).getNomeOperador());
        andamentosHolder.andamento_tv.setText(andamentos.get(position).getProvidencia());
        // Produces text such as "day de month de year às 09:05". getData is called before getHora,
        // and either call fills the cached fields.
        andamentosHolder.andamento_data.setText(String.format("%s às %s", andamentos.get(position).getData(), andamentos.get(position).getHora()));
    }

    public void RemoveAll(){
        int size = andamentos.size();
        andamentos.clear();
        // Uses the size read before clear; reading it afterwards would report zero removed rows.
        notifyItemRangeRemoved(0, size);
    }

    public void AddAll(ArrayList<Andamento> andamentos){
        this.andamentos.addAll(andamentos);
        // Reports the insertion from position 0, which matches the data only when the list was
        // empty beforehand, as it is right after RemoveAll.
        notifyItemRangeInserted(0, andamentos.size());

    }

    @Override
    public int getItemCount() {
        return andamentos.size();
    }


    // 0: written by the logged-in user, 1: by someone else
    @Override
    public int getItemViewType(int position) {

        // Entries whose operator id equals the constructor's user_id are the user's own and get
        // type 0.
        if (andamentos.get(position).getIdOperador() == user_id){
            return 0;
        }
        return 1;
    }

    public static class AndamentosHolder extends RecyclerView.ViewHolder {

        TextView andamento_tv;
        TextView andamento_remetente;
        TextView andamento_data;


        CircleImageView circleImageView;


        public AndamentosHolder(View itemView) {
            super(itemView);

            andamento_tv = itemView.findViewById(R.id.andamento);
            andamento_remetente = itemView.findViewById(R.id.remetente_andamento);
            andamento_data = itemView.findViewById(R.id.andamento_data);

            circleImageView = itemView.findViewById(R.id.andamento_img);

        }
    }
}
