/*
 * Binds a list of messages to rows showing sender, "date / time" and subject, all using one row
 * layout. Tapping a row reports the message's control number and row position through
 * IMensagemPush. The list is kept by reference, so the caller's changes appear once the adapter is
 * notified.
 */
package com.ixmedor.condoprosupervisao.Mensagem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.R;

import java.util.ArrayList;

public class MensagemAlertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Mensagem> mensagens;
    private IMensagemPush iMensagemPush;

    public interface IMensagemPush
    {
        /**
         * id receives the message's getNumControle value and posicao receives the row index.
         */
        void MensagemClick(int id, int posicao);
    }

    public MensagemAlertAdapter(ArrayList<Mensagem> mensagems, IMensagemPush iMensagemPush)
    {
        this.iMensagemPush = iMensagemPush;
        this.mensagens = mensagems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_msg, parent, false);
        MsgPushHolder holder = new MsgPushHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        MsgPushHolder msgPushHolder = ((MsgPushHolder) holder);
        msgPushHolder.remetente.setText(mensagens.get(position).getSolicitante());
        // Shows the long date from getData, then " / ", then the hour and minute from getHora.
        msgPushHolder.data.setText(String.format("%s / %s",
                mensagens.get(position).getData(), mensagens.get(position).getHora()));
        msgPushHolder.texto.setText(mensagens.get(position).getAssunto());
        msgPushHolder.painel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time, so if the list changes without a rebind, a
                // tap reports the old index.
                iMensagemPush.MensagemClick(mensagens.get(position).getNumControle(), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mensagens.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type, and onCreateViewHolder ignores viewType.
        return 1;
    }

    /**
     * Caches the four row views looked up once per inflated row.
     */
    public static class MsgPushHolder extends RecyclerView.ViewHolder
    {
        public RelativeLayout painel;
        public TextView remetente;
        public TextView data;
        public TextView texto;

        public MsgPushHolder(View itemView)
        {
            super(itemView);
            painel = itemView.findViewById(R.id.msg_push_painel);
            remetente = itemView.findViewById(R.id.msg_remetente);
            data = itemView.findViewById(R.id.msg_date);
            texto = itemView.findViewById(R.id.msg);
        }

    }
}
