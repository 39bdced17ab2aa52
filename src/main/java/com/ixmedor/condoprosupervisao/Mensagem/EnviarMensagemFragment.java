/*
 * Shows three CheckedTextView toggles for choosing where a message goes, and swaps the matching
 * compose fragment into the enviar_destino_ll container through the child fragment manager. The
 * sindico and portaria toggles show the condominio's getSindico or getNome value in dest_tv and
 * load EnviarMensagemOutrosFragment with the matching DESTINO. The unit toggle loads
 * EnviarMensagemUnidadeFragment with the unit autocomplete adapter, which is built in onCreateView
 * before any toggle exists. Each toggle handler checks its own button and unchecks the other two,
 * so exactly one shows as checked afterwards.
 */
package com.ixmedor.condoprosupervisao.Mensagem;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixmedor.condoprosupervisao.Condominio.Condominio;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Unidade.AutoCompleteAdapter;
import com.ixmedor.condoprosupervisao.Unidade.Unidade;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;

/**
 * Escolhe o tipo de destino que a mensagem deverá ser enviada.
 */
public class EnviarMensagemFragment extends Fragment{

    /**
     * The checked button gets branco text and the unchecked ones get azul_claro.
     */
    private CheckedTextView  unidade_bt;
    private CheckedTextView sindico_bt;
    private CheckedTextView portaria_bt;

    /**
     * Set true when the unit loading task posts its result, and false when waiting on it throws.
     */
    private boolean carregado = false;
    /**
     * Read once in onCreate from Preferencias; the sindico and portaria handlers call methods on
     * it, so it must be non-null by then.
     */
    private Condominio condominio;
    /**
     * Child manager, so the destination fragments live inside this fragment's own
     * enviar_destino_ll container.
     */
    private FragmentManager fm;
    /**
     * esc_dest and esc_img are the prompt shown before a destination is chosen; every toggle
     * handler hides both.
     */
    private TextView esc_dest;
    private ImageView esc_img;
    /**
     * Shows the recipient name for sindico and portaria, and is hidden for the unit choice, where
     * the recipient is picked inside the child fragment.
     */
    private TextView dest_tv;

    /**
     * Latest unit compose fragment, replaced on each MostrarUnidadeFragment call; it is null until
     * the unit toggle is first used.
     */
    private EnviarMensagemUnidadeFragment enviarMensagemUnidadeFragment;
    /**
     * Built once per onCreateView and handed to every new unit fragment; it is null if loading
     * failed.
     */
    private AutoCompleteAdapter adapter;

    public static EnviarMensagemFragment newInstance() {
        return new EnviarMensagemFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getChildFragmentManager();
        condominio = Preferencias.getCondominio();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs before inflation and waits for the unit list, so adapter is already set when any
        // toggle can be tapped.
        adapter = CarregarUnidades();

        View v = inflater.inflate(R.layout.fragment_enviar_mensagem, container, false);

        esc_dest = v.findViewById(R.id.escolha_destino_tv);
        dest_tv = v.findViewById(R.id.destino_tv);
        esc_img = v.findViewById(R.id.escolha_destino_img);

        unidade_bt = v.findViewById(R.id.unidade_bt);
        // Clearing the transformation method makes the label show as written, without a caps
        // transform from the style.
        unidade_bt.setTransformationMethod(null);
        unidade_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MostrarUnidadeFragment();
            }
        });

        sindico_bt = v.findViewById(R.id.sindico_bt);
        sindico_bt.setTransformationMethod(null);
        sindico_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                esc_dest.setVisibility(View.GONE);
                esc_img.setVisibility(View.GONE);
                dest_tv.setVisibility(View.VISIBLE);
                // Lowercases the name and then uppercases only its first character, so "ABC DEF"
                // shows as "Abc def".
                dest_tv.setText(StringUtils.capitalize(condominio.getSindico().toLowerCase()));
                sindico_bt.setTextColor(getActivity().getResources().getColor(R.color.branco));
                sindico_bt.setChecked(true);

                unidade_bt.setChecked(false);
                unidade_bt.setTextColor(getActivity().getResources().getColor(R.color.azul_claro));
                portaria_bt.setChecked(false);
                portaria_bt.setTextColor(getActivity().getResources().getColor(R.color.azul_claro));

                // A new instance is created on every tap, so replace discards whatever was typed
                // in the previous compose fragment.
                EnviarMensagemOutrosFragment enviarMensagemOutrosFragment =
                        EnviarMensagemOutrosFragment.newInstance(EnviarMensagemOutrosFragment.DESTINO.SINDICO);

                fm.beginTransaction().replace(R.id.enviar_destino_ll, enviarMensagemOutrosFragment).commit();
            }
        });


        portaria_bt = v.findViewById(R.id.portaria_bt);
        portaria_bt.setTransformationMethod(null);
        portaria_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                esc_dest.setVisibility(View.GONE);
                esc_img.setVisibility(View.GONE);
                dest_tv.setVisibility(View.VISIBLE);
                // Portaria shows the condominio name, capitalized the same way as the sindico
                // name.
                dest_tv.setText(StringUtils.capitalize(condominio.getNome().toLowerCase()));
                sindico_bt.setTextColor(getActivity().getResources().getColor(R.color.azul_claro));
                sindico_bt.setChecked(false);
                unidade_bt.setChecked(false);
                unidade_bt.setTextColor(getActivity().getResources().getColor(R.color.azul_claro));
                portaria_bt.setChecked(true);
                portaria_bt.setTextColor(getActivity().getResources().getColor(R.color.branco));

                EnviarMensagemOutrosFragment enviarMensagemOutrosFragment =
                        EnviarMensagemOutrosFragment.newInstance(EnviarMensagemOutrosFragment.DESTINO.PORTARIA);

                fm.beginTransaction().replace(R.id.enviar_destino_ll, enviarMensagemOutrosFragment ).commit();
            }
        });


        return v;
    }



    /**
     * Builds the unit autocomplete adapter on a background thread and then waits with get for the
     * result. The calling thread does not continue until the adapter exists or the wait fails.
     */
    private AutoCompleteAdapter CarregarUnidades () {
        AutoCompleteAdapter adapter;


        try {
            adapter = new AsyncTask<Void, Boolean, AutoCompleteAdapter>(){
                // Runs on the main thread after doInBackground; because get holds that thread,
                // carregado turns true only after CarregarUnidades has returned.
                @Override
                protected void onPostExecute(AutoCompleteAdapter adapter) {
                    carregado = true;
                    super.onPostExecute(adapter);
                }

                @Override
                protected AutoCompleteAdapter doInBackground(Void... voids) {
                    List<Unidade> listaUnidadesF = Unidade.listAll(Unidade.class);
                    // getActivity is read on the worker thread and is non-null here, because the
                    // caller is still waiting inside onCreateView.
                    return new AutoCompleteAdapter(getActivity(),android.R.layout.simple_dropdown_item_1line, listaUnidadesF);
                }
            }.execute().get();



        } catch (InterruptedException | ExecutionException e) {
            // On interruption or a failed task the result is null, and that null later reaches the
            // unit fragment as its adapter.
            e.printStackTrace();
            carregado = false;
            adapter = null;
        }


        return adapter;
    }

    /**
     * Returns the last unit fragment shown, or null if the unit toggle has not been used on this
     * instance.
     */
    public Fragment getEnviarUnidadeFragment (){
        return enviarMensagemUnidadeFragment;
    }

    /**
     * Re-shows only the prompt image; the prompt text and dest_tv keep their current visibility.
     */
    public void MostrarIMGEscolhaDestino() {
        esc_img.setVisibility(View.VISIBLE);
    }


    /**
     * Also called by the unit button's listener. It hides dest_tv as well as the prompt, because
     * the recipient is chosen inside the child fragment.
     */
    public void MostrarUnidadeFragment() {
        esc_dest.setVisibility(View.GONE);
        esc_img.setVisibility(View.GONE);
        dest_tv.setVisibility(View.GONE);
        sindico_bt.setTextColor(getActivity().getResources().getColor(R.color.azul_claro));
        sindico_bt.setChecked(false);
        unidade_bt.setChecked(true);
        unidade_bt.setTextColor(getActivity().getResources().getColor(R.color.branco));
        portaria_bt.setChecked(false);
        portaria_bt.setTextColor(getActivity().getResources().getColor(R.color.azul_claro));

        // The adapter goes through the fragment arguments, so a null adapter from a failed load
        // arrives in the child as null.
        enviarMensagemUnidadeFragment= EnviarMensagemUnidadeFragment.newInstance(adapter);
        fm.beginTransaction().replace(R.id.enviar_destino_ll,
                enviarMensagemUnidadeFragment).commit();
    }
}
