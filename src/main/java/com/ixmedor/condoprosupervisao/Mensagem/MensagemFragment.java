/*
 * Shows a list of messages received in its arguments, using EmptyAdapter when the list is empty,
 * with a button that opens MensagemActivity on the history tab. Row taps from MensagemAlertAdapter
 * go through MensagemClick to the host activity, which must implement
 * OnFragmentInteractionListener. It extends the platform android.app.Fragment.
 */
package com.ixmedor.condoprosupervisao.Mensagem;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.R;

import java.util.ArrayList;

public class MensagemFragment extends Fragment implements MensagemAlertAdapter.IMensagemPush{

    public static String TAG = "MensagemFragment";

    private ArrayList<Mensagem> mensagens;
    private RecyclerView recyclerView;
    private Button footer_bt;
    private Button header_bt;
    /**
     * Host activity set in onAttach and cleared in onDetach. A row tap while detached would hit
     * null.
     */
    private OnFragmentInteractionListener mListener;

    public MensagemFragment() {
    }

    /**
     * The list is stored as Serializable under the key TAG, so it is restored along with the
     * fragment's arguments.
     */
    public static MensagemFragment newInstance(ArrayList<Mensagem> mensagens1) {
        MensagemFragment fragment = new MensagemFragment();
        Bundle args = new Bundle();
        args.putSerializable(TAG,mensagens1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mensagens is set only from the arguments, so the fragment must be created through
        // newInstance; onCreateView calls isEmpty on it without a null check.
        if (getArguments() != null) {
           mensagens = (ArrayList<Mensagem>) getArguments().getSerializable(TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mensagem, container, false);

        recyclerView = view.findViewById(R.id.msg_alert_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        if(mensagens.isEmpty()) recyclerView.setAdapter(new EmptyAdapter());
        else recyclerView.setAdapter(new MensagemAlertAdapter(mensagens, this));

        footer_bt = view.findViewById(R.id.msg_hist_bt);
        footer_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing HISTORICO makes MensagemActivity open the history tab during onCreate.
                getActivity().startActivity(new Intent(getActivity(), MensagemActivity.class).putExtra(MensagemActivity.MSG_OPTION_STR, MensagemActivity.MSG_OPTION.HISTORICO));
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement OnFragmentInteractionListener makes this cast throw a
        // ClassCastException.
        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void MensagemClick(int id, int posicao){
        // Passes the adapter's control number and row position straight to the host activity.
        mListener.OnMensagemClick(id, posicao);
    }

    public interface OnFragmentInteractionListener
    {
        void OnMensagemClick(int id, int posicao);
    }
}
