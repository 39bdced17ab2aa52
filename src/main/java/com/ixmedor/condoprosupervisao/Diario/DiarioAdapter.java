/*
 * ListView adapter that inflates row_diario rows and keeps their text views in a DiarioViewHolder
 * stored as each row's tag. It fills the rows with each Diario's subject, environment and time.
 * Rows get this adapter as their click listener only when the three-argument constructor has cast
 * the activity to IDiario. A click reads the control code from the row's holder and passes it to
 * DiarioClicked.
 */
package com.ixmedor.condoprosupervisao.Diario;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixmedor.condoprosupervisao.R;

import java.util.ArrayList;

public class DiarioAdapter extends ArrayAdapter<Diario> implements View.OnClickListener {

    private android.app.Activity activity;
    private DiarioAdapter.IDiario iDiario;
    private LayoutInflater inflater;

    public DiarioAdapter(Activity activity, int textViewResourceId, ArrayList<Diario> diarios) {
        super(activity, textViewResourceId, diarios);
        this.activity = activity;
        // The activity must implement IDiario, or this cast throws ClassCastException.
        this.iDiario = (IDiario) this.activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onClick(View v) {
        // The tag is the holder that getView last bound, so controle is the code of the item the
        // row currently shows.
        DiarioViewHolder holder = (DiarioViewHolder)v.getTag();

        iDiario.DiarioClicked(holder.controle);
    }

    /**
     * iDiario stays null here, so getView never attaches click handling.
     */
    public DiarioAdapter(Activity activity, int textViewResourceId) {
        super(activity, textViewResourceId);
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View row = view;
        DiarioViewHolder holder = null;


        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        if (row == null) {

            // The row is inflated without a parent, and a recycled row reuses its tagged holder in
            // the else branch.
            row = inflater.inflate(R.layout.row_diario, null);
            holder = new DiarioViewHolder();
            holder.assunto = (TextView) row.findViewById(R.id.diario_assunto);
            holder.ambiente = (TextView) row.findViewById(R.id.diario_ambiente);
            holder.hora = (TextView) row.findViewById(R.id.diario_hora);
            holder.diario_view = row.findViewById(R.id.diario_view);

            row.setTag(holder);
            if (iDiario != null)
                row.setOnClickListener(this);
        } else {
            holder = (DiarioViewHolder) row.getTag();
        }

        Diario item = super.getItem(position);

        // A NullPointerException from a missing item or view is logged, and the fields not yet set
        // keep the text from the row's previous bind.
        try {
            holder.assunto.setText(item.getAssunto());
            holder.ambiente.setText(item.getAmbienteNome());
            holder.hora.setText(item.getHora());
            holder.controle = item.getControle();
        } catch (NullPointerException nu) {
            nu.printStackTrace();
        }

        return row;
    }

    public interface IDiario {
        void DiarioClicked(String controle);
    }

    static class DiarioViewHolder {
        public TextView assunto;
        public TextView ambiente;
        public TextView hora;
        public View diario_view;
        public String controle;
    }

    static class HeaderViewHolder {
        public TextView assunto;
        public TextView ambiente;
        public TextView hora;
        public View diario_view;
    }
}
