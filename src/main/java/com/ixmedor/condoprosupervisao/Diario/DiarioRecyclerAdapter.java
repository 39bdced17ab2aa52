/*
 * RecyclerView adapter that lists Diario entries grouped by date. addAll walks the incoming list,
 * inserts a HEADER entry wherever the formatted date differs from the previous one, and appends
 * the result to the backing list. View types are DIARIO_TYPE ordinals. RESERVA entries use
 * row_diario to show subject, environment, period and unit, and report taps to the listener.
 * HEADER entries use row_diario_header to show the date label.
 */
package com.ixmedor.condoprosupervisao.Diario;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DiarioRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Diario> diarios;

    public interface IDiario {
        void DiarioClicado(Diario d);
    }

    private IDiario listener;
    /**
     * data_pre is the date of the last header added, and data_atual is the current item's date
     * during addAll; both are overwritten on every addAll call.
     */
    private String data_pre = "", data_atual = "";

    public DiarioRecyclerAdapter(IDiario listener) {

        // The backing list overrides addAll and clear to call notifyDataSetChanged, so the
        // adapter's own addAll and clear refresh the view with no extra call. A plain add notifies
        // nothing.
        diarios = new ArrayList<Diario>(0) {
            @Override
            public boolean add(Diario mt) {
                super.add(mt);
                return true;
            }

            @Override
            public boolean addAll(Collection<? extends Diario> mt) {
                super.addAll(mt);
                notifyDataSetChanged();
                return true;
            }

            @Override
            public void clear() {
                super.clear();
                notifyDataSetChanged();
            }
        };

        this.listener = listener;
    }

    /**
     * The given list itself becomes the backing list, so its changes are not announced to the
     * RecyclerView, and no listener is set.
     */
    public DiarioRecyclerAdapter(ArrayList<Diario> diarios) {

        new ArrayList<Diario>(0) {
            @Override
            public boolean add(Diario mt) {
                super.add(mt);
                return true;
            }

            @Override
            public boolean addAll(Collection<? extends Diario> mt) {
                super.addAll(mt);
                notifyDataSetChanged();
                return true;
            }

            @Override
            public void clear() {
                super.clear();
                notifyDataSetChanged();
            }
        };
        this.diarios = diarios;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // viewType is an ordinal from getItemViewType. Only RESERVA and HEADER are handled, and
        // every other type leaves vh null.
        switch (Diario.DIARIO_TYPE.values()[viewType]) {
            case RESERVA:
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_diario, parent, false);
                vh = new DiarioHolder(v);
                break;
            case HEADER:
                View header = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_diario_header, parent, false);
                vh = new DiarioheaderHolder(header);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (Diario.DIARIO_TYPE.values()[holder.getItemViewType()]) {
            case RESERVA:
                DiarioHolder diarioHolder = (DiarioHolder) holder;
                diarioHolder.assunto.setText(diarios.get(position).getAssunto());
                diarioHolder.ambiente.setText(diarios.get(position).getAmbienteNome());
                // The hora view shows the entry's period, not its time.
                diarioHolder.hora.setText(diarios.get(position).getPeriodo());
                diarioHolder.unidade.setText(diarios.get(position).getUnidade());
                // The click listener is set again on every bind, so a recycled view reports the
                // item now at its position.
                diarioHolder.bind(diarios.get(position), listener);
                break;
            case HEADER:
                ((DiarioheaderHolder) holder).data.setText(diarios.get(position).getData());
                break;
            default:
                break;
        }

    }

    @Override
    public int getItemCount() {
        return diarios.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getDiario_type may resolve the kind from Tipo on first use.
        return diarios.get(position).getDiario_type().ordinal();
    }

    public class DiarioHolder extends RecyclerView.ViewHolder {
        public TextView assunto;
        public TextView ambiente;
        public TextView hora;
        public TextView controle;
        public TextView unidade;

        public DiarioHolder(View view) {
            super(view);
            assunto = (TextView) view.findViewById(R.id.diario_assunto);
            ambiente = (TextView) view.findViewById(R.id.diario_ambiente);
            hora = (TextView) view.findViewById(R.id.diario_hora);
            unidade = (TextView) view.findViewById(R.id.diario_unidade);
        }

        public void bind(final Diario item, final IDiario listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.DiarioClicado(item);
                }
            });
        }
    }

    public class DiarioheaderHolder extends RecyclerView.ViewHolder {
        public TextView data;

        public DiarioheaderHolder(View itemView) {
            super(itemView);
            data = (TextView) itemView.findViewById(R.id.diario_data_tv);
        }
    }

    public ArrayList<Diario> getDiarios() {
        return diarios;
    }

    /**
     * Example: items whose dates are A, A, B become header A, item, item, header B, item. Each
     * position comes from indexOf, and index 0 always starts with a header. Every getData call
     * also formats and caches the item's date and fills its hora.
     */
    public void addAll(List<Diario> objects) {
        ArrayList<Diario> aux = new ArrayList<Diario>(0);

        for (Diario d : objects) {
            int index = objects.indexOf(d);

            if (index == 0) {
                data_pre = objects.get(0).getData();
                aux.add(new Diario(Diario.DIARIO_TYPE.HEADER, data_pre));
                aux.add(d);
            } else {
                data_atual = objects.get(index).getData();
                if (data_atual.equals(data_pre))
                    aux.add(d);
                else {
                    data_pre = objects.get(index).getData();
                    aux.add(new Diario(Diario.DIARIO_TYPE.HEADER, data_pre));
                    aux.add(d);
                }
            }
        }

        // The overriding addAll appends all rows and headers at once, then calls
        // notifyDataSetChanged.
        diarios.addAll(aux);
    }

    public void clear() {
        // With the listener constructor, the overriding clear also notifies the view, but data_pre
        // is left as it was.
        diarios.clear();
    }
}
