/*
 * Gets the list of Diario items through the arguments and shows it with NotificacaoAdapter on
 * row_notificacao. A tapped item's getControle is reported to the host through
 * OnNotificacaoInteractionListener. The listener is taken in onAttach and cleared in onDetach, so
 * taps are only reported while attached.
 */
package com.ixmedor.condoprosupervisao.Notificacao;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixmedor.condoprosupervisao.Diario.Diario;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.ToolBar.NotificacaoAdapter;

import java.util.ArrayList;

/**
 * The toolbar's panel of pending reservations, on the framework Fragment like MensagemFragment.
 * A tap on one hands its controle to the host activity.
 */
public class NotificacaoFragment extends Fragment {

    /**
     * Used as the Bundle key for the list. It is not final, so assigning it elsewhere changes the
     * key for both newInstance and onCreate.
     */
    public static String TAG = "NotificacaoFragment";

    private ArrayList<Diario> notificacoes;
    private OnNotificacaoInteractionListener mListener;

    public NotificacaoFragment() {
    }

    public static NotificacaoFragment newInstance(ArrayList<Diario> notificacoes) {
        NotificacaoFragment fragment = new NotificacaoFragment();
        Bundle args = new Bundle();
        args.putSerializable(TAG, notificacoes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // This is an unchecked cast; the list stays null when the fragment has no arguments.
            notificacoes = (ArrayList<Diario>) getArguments().getSerializable(TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notificacao, container, false);
        ListView lista = view.findViewById(R.id.notificacao_lv);
        lista.setAdapter(new NotificacaoAdapter(getActivity(), R.layout.row_notificacao, notificacoes));
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int posicao, long id) {
                // posicao indexes the same list given to the adapter, since the ListView has no
                // header rows.
                mListener.OnNotificacaoClick(notificacoes.get(posicao).getControle());
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails here with a ClassCastException when
        // it attaches.
        mListener = (OnNotificacaoInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnNotificacaoInteractionListener {
        void OnNotificacaoClick(String controle);
    }
}
