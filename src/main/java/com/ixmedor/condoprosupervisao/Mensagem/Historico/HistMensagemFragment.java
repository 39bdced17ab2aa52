/*
 * Builds a vertical RecyclerView whose HistoricoRecyclerAdapter gets the message list from the
 * arguments and both listeners from the host. The order matters: onAttach takes the listeners,
 * onCreate reads the list and the start row, and onCreateView builds the adapter with all of them.
 * The screen reaches the adapter through getAdapter to report new pages. onDetach drops the
 * listeners.
 */
package com.ixmedor.condoprosupervisao.Mensagem.Historico;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Mensagem.Mensagem;
import com.ixmedor.condoprosupervisao.R;

import java.util.ArrayList;

/**
 * The "Histórico" tab: the messages the screen has loaded, shown by a HistoricoRecyclerAdapter
 * over the same list. The host must implement OnFragmentInteractionListener and
 * HistoricoRecyclerAdapter.HistoricoListener.
 */
public class HistMensagemFragment extends Fragment {

    private static final String MENSAGENS = "mensagens";
    private static final String INDICE = "indice";

    private ArrayList<Mensagem> mensagens;
    /**
     * -1 means no scroll. It also stays -1 when the fragment has no arguments.
     */
    private int indice = -1;
    private HistoricoRecyclerAdapter adapter;
    private OnFragmentInteractionListener mListener;
    private HistoricoRecyclerAdapter.HistoricoListener historicoListener;

    public HistMensagemFragment() {
    }

    /**
     * indexFrag is the row to scroll to, -1 for none. The list stays shared with the caller, so
     * pages it appends show after AddMensagens.
     */
    public static HistMensagemFragment newInstance(ArrayList<Mensagem> mensagens, int indexFrag) {
        HistMensagemFragment fragment = new HistMensagemFragment();
        Bundle args = new Bundle();
        args.putSerializable(MENSAGENS, mensagens);
        args.putInt(INDICE, indexFrag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // This is an unchecked cast; it holds because newInstance stores an
            // ArrayList<Mensagem> under this key.
            mensagens = (ArrayList<Mensagem>) getArguments().getSerializable(MENSAGENS);
            indice = getArguments().getInt(INDICE, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // A new adapter is built on every onCreateView, so after the view is recreated, getAdapter
        // returns the latest one.
        adapter = new HistoricoRecyclerAdapter(mensagens, historicoListener, mListener);
        recyclerView.setAdapter(adapter);
        // The upper bound leaves out the extra "load more" row at index mensagens.size(). With 10
        // messages, 0 to 9 scroll and 10 is ignored.
        if (indice >= 0 && indice < mensagens.size())
            recyclerView.scrollToPosition(indice);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts sit in one try, so a host missing either interface fails at attach with a
        // message that names both.
        try {
            mListener = (OnFragmentInteractionListener) context;
            historicoListener = (HistoricoRecyclerAdapter.HistoricoListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener and HistoricoListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the host it left.
        mListener = null;
        historicoListener = null;
    }

    /** Null until the view is created. */
    public HistoricoRecyclerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Implemented by the host, which receives the tapped row's adapter position.
     */
    public interface OnFragmentInteractionListener {
        void OnClickMensagem(int posicao);
    }
}
