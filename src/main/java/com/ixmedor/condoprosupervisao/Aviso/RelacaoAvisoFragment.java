/*
 * Shows a vertical list of notices in a RecyclerView. A list passed to newInstance is stored as a
 * serializable argument, read back in onCreate and given to a new adapter in onCreateView. Further
 * rows are appended through AddAvisos. The host must implement IAviso, or attaching throws.
 */
package com.ixmedor.condoprosupervisao.Aviso;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Interfaces.IAviso;
import com.ixmedor.condoprosupervisao.R;

import java.util.ArrayList;
import java.util.List;

    public class RelacaoAvisoFragment extends Fragment {

    public static final String TAG = "Relação";
    /**
     * Bundle key for the notice list; it has the same text as TAG.
     */
    private static final String NOME = "Relação";

    private IAviso mListener;

    private ArrayList<Aviso> avisos;

    private AvisoRelacaoAdapter adapter;
    private RecyclerView recyclerView;

    public RelacaoAvisoFragment() {
        // Required empty public constructor
    }

    public static RelacaoAvisoFragment newInstance(ArrayList<Aviso> lista) {
        RelacaoAvisoFragment fragment = new RelacaoAvisoFragment();
        Bundle args = new Bundle();
        args.putSerializable(NOME, lista);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Sets no arguments, so avisos stays null and the list starts empty.
     */
    public static RelacaoAvisoFragment newInstance() {
        return new RelacaoAvisoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Unchecked cast of the ArrayList that newInstance stored under NOME.
            avisos = (ArrayList<Aviso>) getArguments().getSerializable(NOME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler, container, false);

        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // Starts with the list from the arguments, if any; more rows arrive through AddAvisos.
        adapter = new AvisoRelacaoAdapter();
        if (avisos != null) {
            adapter.AddAvisos(avisos);
        }
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IAviso) {
            mListener = (IAviso) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IAviso");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Requires that onCreateView has already run, since the adapter is created there.
     */
    public void AddAvisos(List<Aviso> lista){
        adapter.AddAvisos(lista);
    }

    public AvisoRelacaoAdapter getAdapter(){
        return adapter;
    }

    public RecyclerView getRecyclerView(){
        return recyclerView;
    }

    @Override
    public String toString() {
        return TAG;
    }
}
