package com.ixmedor.condoprosupervisao.Servicos.Lembrar_Senha;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ixmedor.condoprosupervisao.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LembrarSenha#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LembrarSenha extends Fragment {
    /**
     * Bundle key for the e-mail that prefills the field.
     */
    private static final String EMAIL = "EMAIL";

    private String email;

    private OnFragmentInteractionListener mListener;

    private EditText email_et;
    private Button email_bt;
    public LembrarSenha() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param email e-mail shown initially in the field.
     * @return A new instance of fragment LembrarSenha.
     */
    public static LembrarSenha newInstance(String email) {
        LembrarSenha fragment = new LembrarSenha();
        Bundle args = new Bundle();
        args.putString(EMAIL, email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            email = getArguments().getString(EMAIL);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lembrar_senha, container, false);
        email_et = view.findViewById(R.id.email_et);
        email_et.setText(email);
        // The watcher is added after setText, so the prefilled e-mail does not fire it and the
        // button keeps its layout state until the user edits the text. email_bt is assigned
        // further down, which works because no edit can happen before the view is returned.
        email_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A valid address enables the button in white; anything else disables it in gray.
                if (isValidEmail(charSequence)) {
                    email_bt.setEnabled(true);
                    email_bt.setTextColor(Color.WHITE);
                }else {
                    email_bt.setEnabled(false);
                    email_bt.setTextColor(Color.GRAY);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        email_bt = view.findViewById(R.id.enviar_email_bt);
        email_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the field's current text, not the e-mail received as an argument.
                String email = email_et.getText().toString();
                // mListener is set in onAttach and cleared in onDetach.
                mListener.OnAvancarClick(email);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An activity that does not implement the listener fails here when attaching, not at
            // the first click.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public static boolean isValidEmail(CharSequence target) {
        // Null or empty text is rejected before the Patterns.EMAIL_ADDRESS match is tried.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to receive the e-mail entered by the user.
     */
    public interface OnFragmentInteractionListener {
        void OnAvancarClick(String email);
    }
}
