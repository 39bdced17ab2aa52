/*
 * Lists Tipo items using two row layouts: ordinary types use row_tipo and report a tap, while any
 * type whose description contains "outr", in any case, uses row_tipo_outro with a text field.
 * getItemViewType decides the layout for each position, onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder casts the holder by that same type. For the free-text row, every
 * edit is sent to ITipoClick together with that row's Tipo and the full current text.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Adapters.RecyclerViewAdapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Correspondencias.Model.Tipo;
import com.ixmedor.condoprosupervisao.R;

import java.util.List;

public class TipoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on both when creating holders and
     * when binding them.
     */
    static final int LAYOUT_COMUM = 1;
    static final int LAYOUT_OUTRO = 2;

    List<Tipo> mDataset;
    ITipoClick iTipoClick;

    public TipoAdapter(List<Tipo> mDataset, ITipoClick iTipoClick) {
        this.mDataset = mDataset;
        this.iTipoClick = iTipoClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType produces only LAYOUT_COMUM or LAYOUT_OUTRO, so one of the two cases
        // below fills this variable.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case LAYOUT_COMUM:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tipo, parent, false);
                viewHolder = new TipoViewHolder(view);
                break;
            case LAYOUT_OUTRO:
                View viewOutro = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tipo_outro, parent, false);
                viewHolder = new TipoViewHolderOutro(viewOutro);

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is read again here so that the cast matches the holder that was created for the
        // same position.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case LAYOUT_COMUM:
                ((TipoViewHolder) holder).txtTipo.setText(mDataset.get(position).getDescricao());
                break;
            // The label is always the fixed text "Outros", whatever description is stored.
            case LAYOUT_OUTRO:
                ((TipoViewHolderOutro) holder).txtTipo.setText("Outros");
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        Tipo tipo = mDataset.get(position);

        // Lowercasing makes the check case-insensitive: "Outros" and "OUTRA" both give
        // LAYOUT_OUTRO, while "Carta" gives LAYOUT_COMUM.
        if (tipo.getDescricao().toLowerCase().contains("outr")) {
            return LAYOUT_OUTRO;
        }

        return LAYOUT_COMUM;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    class TipoViewHolder extends RecyclerView.ViewHolder {

        TextView txtTipo;

        public TipoViewHolder(View itemView) {
            super(itemView);
            txtTipo = itemView.findViewById(R.id.txtTipo);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iTipoClick.onTipoClick(mDataset.get(getLayoutPosition()));
                }
            });

        }


    }

    class TipoViewHolderOutro extends RecyclerView.ViewHolder {

        TextView txtTipo;
        EditText editOutro;

        public TipoViewHolderOutro(View itemView) {
            super(itemView);

            txtTipo = itemView.findViewById(R.id.txtTipo);
            editOutro = itemView.findViewById(R.id.edit_outro_tipo);

            // afterTextChanged runs after every change, so the listener gets one call per edit,
            // each carrying the full text; typing "ab" sends "a" and then "ab".
            editOutro.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    iTipoClick.onTipoInputText(mDataset.get(getLayoutPosition()), s.toString());
                }
            });


        }
    }

    public interface ITipoClick {
        void onTipoClick(Tipo tipo);

        void onTipoInputText(Tipo tipo, String text);
    }

}
