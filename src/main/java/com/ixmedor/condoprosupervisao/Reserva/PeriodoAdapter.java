/*
 * Adapter for the period list that inflates one row layout for available periods and another for
 * taken ones. It disables taken rows so they cannot be selected.
 */
package com.ixmedor.condoprosupervisao.Reserva;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.ixmedor.condoprosupervisao.R;

import java.util.List;

public class PeriodoAdapter extends ArrayAdapter<Periodo> {
    public PeriodoAdapter(final Context context, final int resource, final List<Periodo> periodos) {
        super(context, resource, periodos);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        PeriodoHolder periodoHolder;

        // The layout is chosen only at inflate time. getItemViewType makes the ListView recycle a
        // view only into a row with the same availability, so a reused view already has the right
        // layout.
        if (contentView == null) {
            if(getItem(position).isDisponivel())
                contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.periodo_nao_reservado_view, parent, false);
            else
                contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.periodo_reservado_view, parent, false);

            periodoHolder = new PeriodoHolder();

            periodoHolder.periodo = (CheckedTextView) contentView.findViewById(R.id.periodo_check);

            contentView.setTag(periodoHolder);
        }

        periodoHolder = (PeriodoHolder) contentView.getTag();

        Periodo periodoDaVez = getItem(position);

        periodoHolder.periodo.setText(periodoDaVez.getDescricao());

        return contentView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Taken periods report disabled, so the ListView ignores taps on them.
        return getItem(position).isDisponivel();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for available and 0 for taken, and these values must stay below the 2 returned
        // by getViewTypeCount.
        return getItem(position).isDisponivel() ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public static class PeriodoHolder {
        CheckedTextView periodo;
    }
}
