/*
 * Compose form for a message to the destination given by DESTINO, either SINDICO or PORTARIA,
 * which onCreate reads from the arguments. The user picks a subject from the assuntos array in a
 * spinner and types the text, and the send button checks both before handing message and subject
 * to the host activity's OnFragmentInteractionListener. onAttach casts the activity to that
 * listener and throws ClassCastException if it does not implement it, and onDetach clears the
 * reference.
 */
package com.ixmedor.condoprosupervisao.Mensagem;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixmedor.condoprosupervisao.Condominio.Condominio;
import com.ixmedor.condoprosupervisao.Ferramentas.CustomToast;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EnviarMensagemOutrosFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EnviarMensagemOutrosFragment extends Fragment {

    /**
     * Null if the fragment was created without arguments; the send button then validates the input
     * but calls neither listener method.
     */
    private DESTINO destino;
    /**
     * Argument key with the literal DESTINO; newInstance reads it from the fresh instance and
     * onCreate from this one, so both use the same key.
     */
    public String DESTINO_STR = "DESTINO";
    private OnFragmentInteractionListener mListener;
    private Condominio condominio;
    /**
     * Written only by the spinner listeners and set to an empty string by onNothingSelected.
     */
    private String assunto;
    private String conteudo;
    /**
     * customToast and imm are created in onCreate from the activity, so they exist before
     * onCreateView wires the listeners that use them.
     */
    private CustomToast customToast;
    private InputMethodManager imm;


    public EnviarMensagemOutrosFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param destino Informa o destino da mensagem.
     * @return A new instance of fragment EnviarMensagemOutrosFragment.
     */
    public static EnviarMensagemOutrosFragment newInstance(DESTINO destino) {
        EnviarMensagemOutrosFragment fragment = new EnviarMensagemOutrosFragment();
        Bundle args = new Bundle();
        // Enum values are Serializable, so the choice is kept in the arguments Bundle when the
        // fragment is recreated.
        args.putSerializable(fragment.DESTINO_STR, destino);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            destino = (DESTINO) getArguments().getSerializable(DESTINO_STR);
        }

        condominio = Preferencias.getCondominio();
        customToast = new CustomToast(getActivity());
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
       View v = inflater.inflate(R.layout.fragment_enviar_mensagem_outros, container, false);



        Spinner assunto_sp = v.findViewById(R.id.assunto_sp);
        // The same assuntos array backs the spinner and the send check, which treats entry 0 as a
        // placeholder rather than a real subject.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),R.array.assuntos,
                R.layout.selectbox_textview);
        assunto_sp.setAdapter(adapter);
        assunto_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                assunto = parent.getItemAtPosition(position).toString();
                // Choosing a subject closes any keyboard left open from the text field.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clearing assunto makes the send check fail until another item is selected.
                assunto = "";

                customToast.ToastCancel("Selecione um assunto.");
            }
        });

        final EditText enviar_et = v.findViewById(R.id.enviar_et);
        enviar_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is consumed; other actions return false so their default
                // handling still applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        Button enviar_bt = v.findViewById(R.id.enviar_bt);
        enviar_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // The text is read at tap time and is not tracked while typing.
                conteudo = enviar_et.getText().toString();

                // Rejects empty text, an empty subject or the first assuntos entry; for example,
                // with entry 0 still selected the toast appears and no listener method is called.
                if (conteudo.isEmpty() || assunto.isEmpty() || assunto.equals(getActivity().getResources().getStringArray(R.array.assuntos)[0])) {

                    customToast.ToastCancel("Preencha todos os campos.");
                } else {
                    // At most one branch runs, since destino holds a single value.
                    if (destino == DESTINO.SINDICO)
                        mListener.OnEnviarSindicoClick(conteudo,assunto);

                    if (destino == DESTINO.PORTARIA)
                        mListener.OnEnviarPortariaClick(conteudo,assunto);

                }

            }
        });

        return v;
    }

    /**
     * Uses the Activity overload, so the listener comes only from the host activity and never from
     * a parent fragment such as EnviarMensagemFragment.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        mListener = null;
    }

    /**
     * Chosen by EnviarMensagemFragment's sindico and portaria buttons and stored in the arguments.
     */
    public enum DESTINO {
        SINDICO,
        PORTARIA
    }

    /**
     * Both methods receive the typed text first and the subject second.
     */
    public interface OnFragmentInteractionListener {
        void OnEnviarSindicoClick(String mensagem, String assunto);
        void OnEnviarPortariaClick(String mensagem, String assunto);
    }
}
