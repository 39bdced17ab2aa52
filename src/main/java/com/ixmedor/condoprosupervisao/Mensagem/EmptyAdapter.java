/*
 * Fills a RecyclerView with exactly one placeholder row from the empty_view layout. There is no
 * data behind it, so binding does nothing and the holder only wraps the inflated view.
 */
package com.ixmedor.condoprosupervisao.Mensagem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.R;

/**
 * Adapter que exibe uma única view vazia.
 */
public class EmptyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent,false);
        return new EmptyHolder(v);
    }

    /**
     * Nothing to bind, because the placeholder layout is static.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 1;
    }

    public static class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(@NonNull View itemView) {
            super(itemView);

        }
    }
}
