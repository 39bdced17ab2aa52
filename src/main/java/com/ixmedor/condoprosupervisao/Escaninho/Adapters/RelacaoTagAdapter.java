/*
 * Lists Patrimonio records as cards showing unit, IP, channel and tag, colours the tag action by
 * whether that unit's tag is stored as written, and supports text search. It keeps two lists:
 * mDataset holds every record and mFilter holds what is on screen. getItemCount, binding and every
 * click use mFilter. deleteItem and addItem keep the two lists in step, and getFilter swaps
 * mFilter for a matching subset or back to mDataset. Each of the four card actions passes the
 * shown Patrimonio and its position to IRelacaoTagClick.
 */
package com.ixmedor.condoprosupervisao.Escaninho.Adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Database.CadastroTagData;
import com.ixmedor.condoprosupervisao.Escaninho.Model.Patrimonio;
import com.ixmedor.condoprosupervisao.R;

import java.util.ArrayList;
import java.util.List;

public class RelacaoTagAdapter extends RecyclerView.Adapter<RelacaoTagAdapter.RelacaoTagViewHolder> implements Filterable {
    /**
     * Full, unfiltered list, and the one every filter pass searches.
     */
    List<Patrimonio> mDataset;
    /**
     * What the RecyclerView shows. Positions given to callbacks and to notify calls index into
     * this list.
     */
    List<Patrimonio> mFilter;
    /**
     * Receives the four card actions, and is never called by the adapter on its own.
     */
    IRelacaoTagClick ITagClick;
    Context context;
    public RelacaoTagAdapter(List<Patrimonio> list, IRelacaoTagClick click, Context context) {
        mDataset = list;
        ITagClick = click;
        this.context = context;
        // Until a non-empty query runs, mFilter is the same list object as mDataset, so adds and
        // removes also change the full list. After filtering they change both lists.
        mFilter = mDataset;
    }

    public void deleteItem(int position) {
        // The position counts within the shown list. When a filter is active, the same object is
        // also taken out of the full list; List.remove(Object) drops the first element equal to
        // it.
        Patrimonio removido = mFilter.remove(position);
        if (mFilter != mDataset) mDataset.remove(removido);
        notifyItemRemoved(position);
    }

    public void addItem(Patrimonio patrimonio) {
        mFilter.add(patrimonio);
        if (mFilter != mDataset) mDataset.add(patrimonio);
        // After the add, the new item is last in the shown list, so with 5 rows the size becomes 6
        // and the insert is reported at index 5.
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Rebinds every row, which reads the tag status from the database again for each one.
     */
    public void refreshItem() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RelacaoTagViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_relacao_escaninho, parent, false);
        return new RelacaoTagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RelacaoTagViewHolder holder, int position) {
        // The unit is the serial of the first identifier of the first child, so every record needs
        // at least one child with at least one identifier before it can be bound.
        String unidade = mFilter.get(position).getFilho().get(0).getIdentificadores().get(0).getSerial();
        holder.txtUnidade.setText(String.format("Bloco/Unidade: %s", unidade));
        // The IP comes from the record's own configuration serial, and the channel from its first
        // child's configuration serial.
        holder.txtIP.setText(String.format("IP: %s", mFilter.get(position).getConfiguracoes().getSerial()));
        holder.txtCanal.setText(String.format("Canal: %s", mFilter.get(position).getFilho().get(0).getConfiguracoes().getSerial()));
        holder.txtTag.setText(String.format("Tag: %s", mFilter.get(position).getFilho().get(0).getIdentificadores().get(0).getSerial()));
        // Tag status comes from the first CadastroTagData whose Unidade equals the unit serial. It
        // is stored as text, and only the exact string "true" counts as written.
        String status = CadastroTagData.find(CadastroTagData.class, "Unidade = ?", unidade).get(0).getTagGravada();
        if(status.equals("true")) {
            // Index 0 of getCompoundDrawables is the left drawable, so the layout must give the
            // tag action a left icon. The icon and text get the same colour: the action colour
            // when the tag is written, grey otherwise.
            DrawableCompat.setTint(holder.txtActionTag.getCompoundDrawables()[0], ContextCompat.getColor(context, R.color.escaninho_action_color));
            holder.txtActionTag.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.escaninho_action_color)));
        }
        else {
            DrawableCompat.setTint(holder.txtActionTag.getCompoundDrawables()[0], ContextCompat.getColor(context, R.color.cinza));
            holder.txtActionTag.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.cinza)));
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so a filtered view reports only the matching rows.
        return mFilter.size();
    }

    public class RelacaoTagViewHolder extends RecyclerView.ViewHolder {
        TextView txtUnidade, txtIP, txtCanal, txtTag, txtEditar, txtDuplicar;
        TextView txtActionTag;
        ImageView txtTrash;
        public RelacaoTagViewHolder(@NonNull View itemView) {
            super(itemView);
            txtUnidade = itemView.findViewById(R.id.txt_unidade);
            txtIP = itemView.findViewById(R.id.txt_IP);
            txtCanal = itemView.findViewById(R.id.txt_canal);
            txtTag = itemView.findViewById(R.id.txt_tag);
            txtTrash = itemView.findViewById(R.id.action_delete);
            txtEditar = itemView.findViewById(R.id.action_editar);
            txtDuplicar = itemView.findViewById(R.id.action_duplicate);
            txtActionTag = itemView.findViewById(R.id.action_tag);
            
            txtTrash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition is the row's position as currently drawn, which is also
                    // its index in mFilter. The other three actions read their item the same way.
                    ITagClick.onDeleteClick(mFilter.get(getLayoutPosition()), getLayoutPosition());
                }
            });

            txtEditar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ITagClick.onEditClick(mFilter.get(getLayoutPosition()), getLayoutPosition());
                }
            });

            txtDuplicar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ITagClick.onDuplicateClick(mFilter.get(getLayoutPosition()), getLayoutPosition());
                }
            });

            txtActionTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ITagClick.onTagClick(mFilter.get(getLayoutPosition()), getLayoutPosition());
                }
            });
        }
    }

    /**
     * Clears whichever list is on screen. With no filter active, that is the same object as
     * mDataset, so the full list empties too.
     */
    public void clearList() {
        mFilter.clear();
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on every call. performFiltering runs off the main thread and only
        // builds the result there. publishResults then sets mFilter on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The query is lowercased here, and each field is lowercased before the contains
                // check, so matching ignores case.
                String query = charSequence.toString().toLowerCase();
                List<Patrimonio> result;
                if(query.isEmpty()) {
                    // An empty query returns the full list itself, so after publishResults mFilter
                    // and mDataset are one object again.
                    result = mDataset;
                }
                else {
                    List<Patrimonio> list= new ArrayList<>();
                    for(Patrimonio patrimonio: mDataset) {
                        String unidade = patrimonio.getFilho().get(0).getIdentificadores().get(0).getSerial();
                        String ip = patrimonio.getConfiguracoes().getSerial();
                        String canal = patrimonio.getFilho().get(0).getConfiguracoes().getSerial();
                        String tag = patrimonio.getFilho().get(0).getIdentificadores().get(0).getSerial();
                        // A record matches when any of the four shown values contains the query.
                        // For example, query "1" matches a record whose channel is "12".
                        if(unidade.toLowerCase().contains(query) || ip.toLowerCase().contains(query) || canal.toLowerCase().contains(query) ||
                                tag.toLowerCase().contains(query)) {
                            list.add(patrimonio);
                        }
                    }
                    result = list;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // This runs on the main thread. If the result is a new list, deleteItem and
                // addItem from here on update both lists.
                mFilter = (List<Patrimonio>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Click callbacks for the delete, edit, duplicate and tag actions. obj is the Patrimonio in
     * the shown list at that position.
     */
    public interface IRelacaoTagClick {
        void onDeleteClick(Object obj, int position);
        void onEditClick(Object obj, int position);
        void onDuplicateClick(Object obj, int position);
        void onTagClick(Object obj, int position);
    }
}
