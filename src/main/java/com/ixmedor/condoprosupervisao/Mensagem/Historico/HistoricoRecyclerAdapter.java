/*
 * The rows are the shared message list in order, followed by one extra row whose tap calls
 * CarregarMaisMensagens; that row exists only while the list is not empty. The owner changes the
 * list and then calls AddMensagens for older pages appended at the end. AddMensagensNovas puts
 * newer messages at the top itself. Both compute the inserted range, including the extra row's
 * first appearance. A tap on a message goes to OnClickMensagem with the row's current position.
 */
package com.ixmedor.condoprosupervisao.Mensagem.Historico;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Mensagem.Mensagem;
import com.ixmedor.condoprosupervisao.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The message history: a row_hist_msg row for each message of the list it shares with the
 * screen (newest first), then a last row that asks the listener for the next page.
 */
public class HistoricoRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The two view types: a message row and the trailing load-more row.
     */
    private static final int MENSAGEM = 0;
    private static final int MAIS = 1;

    private final ArrayList<Mensagem> mensagens;
    private final HistoricoListener historicoListener;
    private final HistMensagemFragment.OnFragmentInteractionListener mListener;

    public interface HistoricoListener {
        void CarregarMaisMensagens();
    }

    public HistoricoRecyclerAdapter(ArrayList<Mensagem> mensagens, HistoricoListener historicoListener,
                                    HistMensagemFragment.OnFragmentInteractionListener mListener) {
        this.mensagens = mensagens;
        this.historicoListener = historicoListener;
        this.mListener = mListener;
    }

    /**
     * The screen has already appended a page to the shared list; the rows from totalAnterior on
     * are new.
     */
    public void AddMensagens(int totalAnterior) {
        // Example: going from 10 to 15 messages inserts 5 rows at 10, and the load-more row moves
        // from 10 to 15. Going from 0 to 10 inserts 11 rows, because the load-more row appears as
        // well. With no growth, nothing is notified.
        if (mensagens.size() > totalAnterior)
            notifyItemRangeInserted(totalAnterior, mensagens.size() - totalAnterior + (totalAnterior == 0 ? 1 : 0));
    }

    /**
     * Puts the messages newer than the first one at the top, the newest first, whatever order
     * they come in.
     */
    public void AddMensagensNovas(ArrayList<Mensagem> novas) {
        // MIN_VALUE on an empty list lets every incoming message through.
        int topo = mensagens.isEmpty() ? Integer.MIN_VALUE : mensagens.get(0).getNumControle();
        ArrayList<Mensagem> acima = new ArrayList<>();
        for (Mensagem m : novas)
            if (m.getNumControle() > topo) acima.add(m);
        // Sorts newest first by NumControle. With a top of 50 and new messages 52, 49 and 51,
        // acima becomes 52, 51.
        Collections.sort(acima, new Comparator<Mensagem>() {
            @Override
            public int compare(Mensagem a, Mensagem b) {
                return Integer.compare(b.getNumControle(), a.getNumControle());
            }
        });
        boolean vazia = mensagens.isEmpty();
        mensagens.addAll(0, acima);
        // The +1 covers the load-more row that appears when an empty list gets its first messages:
        // an empty list plus two new ones inserts 3 rows. With nothing new, the range is 0.
        notifyItemRangeInserted(0, acima.size() + (vazia && !acima.isEmpty() ? 1 : 0));
    }

    @Override
    public int getItemViewType(int position) {
        // The index equal to size is the load-more row.
        return position < mensagens.size() ? MENSAGEM : MAIS;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == MAIS) {
            View v = inflater.inflate(R.layout.row_mais_mensagens, parent, false);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    historicoListener.CarregarMaisMensagens();
                }
            });
            // A plain anonymous holder, because the load-more row binds no data.
            return new RecyclerView.ViewHolder(v) {};
        }
        return new MensagemHolder(inflater.inflate(R.layout.row_hist_msg, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The load-more row has nothing to bind.
        if (!(holder instanceof MensagemHolder)) return;
        final MensagemHolder h = (MensagemHolder) holder;
        Mensagem mensagem = mensagens.get(position);
        h.remetente.setText(mensagem.getSolicitante());
        h.unidade.setText(mensagem.getUnidade());
        // Visibility is set both ways because rows are recycled, and a row hidden for an earlier
        // message would otherwise stay hidden.
        h.unidade.setVisibility(mensagem.getUnidade().isEmpty() ? View.GONE : View.VISIBLE);
        h.data.setText(String.format("%s / %s", mensagem.getData(), mensagem.getHora()));
        h.assunto.setText(mensagem.getAssunto());
        h.conteudo.setText(mensagem.getConteudo());
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than taken from the bind, because
                // inserts at the top shift rows after they were bound.
                mListener.OnClickMensagem(h.getAdapterPosition());
            }
        });
    }

    /** The messages plus the "load more" row, which shows only once there are messages. */
    @Override
    public int getItemCount() {
        return mensagens.isEmpty() ? 0 : mensagens.size() + 1;
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding does no lookups.
     */
    public static class MensagemHolder extends RecyclerView.ViewHolder {
        final TextView remetente;
        final TextView unidade;
        final TextView data;
        final TextView assunto;
        final TextView conteudo;

        public MensagemHolder(View itemView) {
            super(itemView);
            remetente = itemView.findViewById(R.id.msg_remetente);
            unidade = itemView.findViewById(R.id.msg_unidade);
            data = itemView.findViewById(R.id.msg_date);
            assunto = itemView.findViewById(R.id.msg_assunto);
            conteudo = itemView.findViewById(R.id.msg);
        }
    }
}
