/*
 * Adapter that turns a list of Diario entries into notification rows, showing subject, place name
 * and date. Each new row is inflated from row_notificacao, and its text views are kept in a holder
 * stored as the row's tag, so recycled rows are filled without new lookups.
 */
package com.ixmedor.condoprosupervisao.ToolBar;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixmedor.condoprosupervisao.Diario.Diario;
import com.ixmedor.condoprosupervisao.R;

import java.util.ArrayList;

public class NotificacaoAdapter extends ArrayAdapter<Diario> {

    /**
     * Holds the row's text views so a recycled row is filled without repeating findViewById.
     */
    static class NotificacaoViewHolder {
        public TextView controle;
        public TextView assunto;
        public TextView ambiente;
        public TextView hora;
    }

    private Activity activity;
    private LayoutInflater inflater;

    public NotificacaoAdapter(Activity activity, int textViewResourceId, ArrayList<Diario> reservas) {
        super(activity, textViewResourceId, reservas);

        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public NotificacaoAdapter(Activity activity, int textViewResourceId) {
        super(activity, textViewResourceId);

        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The inflater is fetched again if missing, so getView does not depend on the constructor
        // having got one.
        if (this.inflater == null)
            this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = convertView;

        if (rowView == null) {

            rowView = inflater.inflate(R.layout.row_notificacao, null);
            NotificacaoViewHolder viewHolder = new NotificacaoViewHolder();

            viewHolder.assunto = (TextView) rowView.findViewById(R.id.notificao_assunto);
            viewHolder.ambiente = (TextView) rowView.findViewById(R.id.notificao_ambiente);
            viewHolder.hora = (TextView) rowView.findViewById(R.id.notificao_data);

            rowView.setTag(viewHolder);
        }

        // A recycled convertView is expected to come from this adapter and to carry the holder set
        // above.
        NotificacaoViewHolder holder = (NotificacaoViewHolder) rowView.getTag();

        Diario item = getItem(position);

        holder.assunto.setText(item.getAssunto());
        holder.ambiente.setText(item.getAmbienteNome());
        // The date text comes from getData on the Diario item.
        holder.hora.setText(item.getData());

        return rowView;
    }
}
