/*
 * Fragment that shows a vertical RecyclerView backed by DiarioRecyclerAdapter. Tapping an entry
 * opens ReservaActivity with the entry's control code under the extra "PushNotificacao". The
 * adapter starts empty, and callers fill it through getAdapter, which needs onCreateView to have
 * set recyclerView first.
 */
package com.ixmedor.condoprosupervisao.Diario;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Reserva.ReservaActivity;

public class DiarioRecycler extends Fragment {

    private RecyclerView recyclerView;

    public static DiarioRecycler newInstance() {
        DiarioRecycler diarioFragment = new DiarioRecycler();

        Bundle args = new Bundle();
        // The arguments bundle is empty; onCreate reads it but uses nothing from it.
        diarioFragment.setArguments(args);

        return diarioFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Uses the listener constructor, whose backing list refreshes the view on addAll and
        // clear.
        recyclerView.setAdapter(new DiarioRecyclerAdapter(new DiarioRecyclerAdapter.IDiario() {
            @Override
            public void DiarioClicado(Diario diario) {
                // Runs on a row tap, which needs the fragment attached so getActivity is not null.
                getActivity().startActivity(new Intent(getActivity(), ReservaActivity.class)
                        .putExtra("PushNotificacao", diario.getControle()));
            }
        }));
        return view;
    }

    public DiarioRecyclerAdapter getAdapter() {
        // Throws NullPointerException if called before onCreateView, because recyclerView is still
        // null.
        return (DiarioRecyclerAdapter) recyclerView.getAdapter();
    }

}
