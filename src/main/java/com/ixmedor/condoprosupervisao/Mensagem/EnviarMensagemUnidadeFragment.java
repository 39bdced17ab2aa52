/*
 * Compose form for a message to one unit, with the unit picked from autocomplete suggestions
 * backed by the AutoCompleteAdapter from the arguments, a subject from the assuntos spinner and
 * free text. The suggestion click listener and a text watcher share the unidade field, so the send
 * check can tell whether a suggestion is currently selected. When all fields pass, the button
 * hands text, subject and the unit's getunidadeFormatada value to the host activity's
 * OnFragmentInteractionListener. onAttach binds that listener from the activity and onDetach
 * clears it.
 */
package com.ixmedor.condoprosupervisao.Mensagem;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.ixmedor.condoprosupervisao.Ferramentas.ClearableAutoCompleteTextView;
import com.ixmedor.condoprosupervisao.Ferramentas.CustomToast;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Unidade.AutoCompleteAdapter;
import com.ixmedor.condoprosupervisao.Unidade.Unidade;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EnviarMensagemUnidadeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EnviarMensagemUnidadeFragment extends Fragment {


    /**
     * Set only while attached to an activity that implements the nested interface.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Null when EnviarMensagemFragment's load failed or the arguments lack the unidadeadapter key.
     */
    private AutoCompleteAdapter adapter;
    /**
     * The send check requires this to be non-null before calling the listener.
     */
    private Unidade unidade;
    private String conteudo;
    private CustomToast customToast;
    /**
     * Written only by the spinner listeners and set to an empty string by onNothingSelected.
     */
    private String assunto;
    private InputMethodManager imm;
    private Spinner assunto_sp;


    public EnviarMensagemUnidadeFragment() {

    }

    public static EnviarMensagemUnidadeFragment newInstance(AutoCompleteAdapter adapter) {
        EnviarMensagemUnidadeFragment fragment = new EnviarMensagemUnidadeFragment();
        Bundle args = new Bundle();
        // putSerializable takes a Serializable, so AutoCompleteAdapter must implement Serializable
        // for this line to compile.
        args.putSerializable("unidadeadapter",adapter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            // A missing key yields null, and the autocomplete field then gets no adapter.
            adapter = (AutoCompleteAdapter) getArguments().getSerializable("unidadeadapter");
        }

        customToast = new CustomToast(getActivity());
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_enviar_mensagem_unidade, container, false);
        final EditText enviar_et = v.findViewById(R.id.enviar_et);
        enviar_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action closes the keyboard and is consumed; other actions fall
                // through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        ClearableAutoCompleteTextView unidade_actv = v.findViewById(R.id.unidade_actv);
        // Suggestions and their filtering come entirely from the adapter received in the
        // arguments.
        unidade_actv.setAdapter(adapter);
        unidade_actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // unidade is set only by picking a suggestion. Typing a matching text without
                // picking leaves it null, and later edits to the text clear it.
                unidade = (Unidade) parent.getItemAtPosition(position);
                // Hides the keyboard once a suggestion has been picked.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
        // Only onTextChanged does any work; the other two callbacks are empty.
        unidade_actv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Picking a suggestion replaces the text before onItemClick sets unidade again.
                unidade = null;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        assunto_sp = v.findViewById(R.id.assunto_sp);
        // The same assuntos array is read again in the send check, where entry 0 is refused as a
        // subject.
        ArrayAdapter<CharSequence> assunto_adapter = ArrayAdapter.createFromResource(getActivity(),R.array.assuntos,
                R.layout.selectbox_textview);
        assunto_sp.setAdapter(assunto_adapter);
        assunto_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                assunto = parent.getItemAtPosition(position).toString();

                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Empties the subject, so sending is refused until a new item is selected.
                assunto = "";
                customToast.ToastCancel("Selecione um assunto.");
            }
        });

        Button enviar_msg_bt = v.findViewById(R.id.enviar_msg_bt);
        enviar_msg_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time and nothing is cached while typing.
                conteudo = enviar_et.getText().toString();

                // Any one of four conditions refuses sending: empty text, empty subject, the first
                // assuntos entry, or no picked unit. For example, a filled text and a real subject
                // with unidade null still show the toast. Only when all four pass is the listener
                // called with the unit's formatted string.
                if (conteudo.isEmpty() || assunto.isEmpty() || assunto.equals(getActivity().getResources().getStringArray(R.array.assuntos)[0])|| unidade == null) {
                    customToast.ToastCancel("Preencha todos os campos.");
                } else
                    mListener.OnEnviarUnidadeClick(conteudo,assunto,unidade.getunidadeFormatada());

            }
        });



        return v;
    }

    /**
     * The listener comes from the host activity only, so an activity offering both destination
     * kinds must implement both fragments' nested interfaces.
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
     * Receives text, subject and the unit's formatted string rather than the Unidade object.
     */
    public interface OnFragmentInteractionListener {
        void OnEnviarUnidadeClick(String mensagem, String assunto, String unidade);
    }
}
