/*
 * Keeps the address passed to newInstance in the arguments, reads it back in onCreate and shows it
 * inside the failure text. Its only action sends that same address to the host activity through
 * OnFragmentInteractionListener, which onAttach captures and onDetach clears.
 */
package com.ixmedor.condoprosupervisao.Servicos.Lembrar_Senha;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixmedor.condoprosupervisao.R;

/**
 * The failure screen of the password reminder: no e-mail went to the address. Its retry button
 * hands the address back to the activity, which reopens the form with it.
 * Use the {@link LembrarSenhaFalhou#newInstance} factory method to create an instance.
 */
public class LembrarSenhaFalhou extends Fragment {
    /**
     * Key under which the address is stored in the arguments bundle.
     */
    private static final String EMAIL = "EMAIL";

    private String email;

    private OnFragmentInteractionListener mListener;

    public LembrarSenhaFalhou() {
        // Required empty public constructor
    }

    public static LembrarSenhaFalhou newInstance(String email) {
        LembrarSenhaFalhou fragment = new LembrarSenhaFalhou();
        Bundle args = new Bundle();
        args.putString(EMAIL, email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when the empty constructor is used on its own, the address stays
        // null.
        if (getArguments() != null) {
            email = getArguments().getString(EMAIL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lembrar_senha_falhou, container, false);
        TextView falha = view.findViewById(R.id.falha_tv);
        // The address is the single argument formatted into the lembrar_senha_falhou text.
        falha.setText(String.format(getString(R.string.lembrar_senha_falhou), email));
        view.findViewById(R.id.tentar_novamente_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.OnTentarNovamente(email);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is rewrapped so that the exception names the host that lacks the interface.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach keeps the fragment from holding on to a finished
        // activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void OnTentarNovamente(String email);
    }
}
