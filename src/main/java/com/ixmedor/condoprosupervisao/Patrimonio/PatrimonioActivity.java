/*
 * Each list is loaded through Carregar, which keeps the request as a Runnable. ServicoPatrimonio
 * answers through the IPatrimonio callbacks, and Mostrar fills the single ArrayAdapter with the
 * result. Two flags track the mode: pedindoGrupos for the request in flight, and mostrandoGrupos
 * for the list on screen, which is copied over only when an answer arrives. Back from any list
 * other than the groups returns to the groups.
 */
package com.ixmedor.condoprosupervisao.Patrimonio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixmedor.condoprosupervisao.Ferramentas.CustomToast;
import com.ixmedor.condoprosupervisao.Ferramentas.Loading;
import com.ixmedor.condoprosupervisao.Interfaces.IPatrimonioClick;
import com.ixmedor.condoprosupervisao.Patrimonio.Cadastro.NovoPatrimonioActivity;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.ServicoPatrimonio;

import java.util.ArrayList;

/**
 * The condominium's assets: first their groups, then the assets of a group, the assets linked to
 * one asset, or the assets a search finds. An asset opens its details (PreviewPatrimonioActivity);
 * "Novo" opens NovoPatrimonioActivity. A change made there (RESULT_OK) reloads the list shown.
 */
public class PatrimonioActivity extends Activity implements ServicoPatrimonio.IPatrimonio, IPatrimonioClick {
    /**
     * Request codes for the two child screens; a RESULT_OK from either reloads the current list.
     */
    private static final int PREVIEW = 1;
    private static final int NOVO = 2;

    private ServicoPatrimonio servicoPatrimonio;
    private CustomToast toast;
    private Loading loading;
    private TextView titulo;
    private EditText busca;
    private ArrayAdapter<Patrimonio> adapter;
    /**
     * pedindoGrupos is set when a request is sent and copied into mostrandoGrupos only in Mostrar.
     * While a request is pending, rows and taps still follow the list on screen.
     */
    private boolean mostrandoGrupos, pedindoGrupos;
    /** The request of the list shown, sent again to reload it. */
    private Runnable recarregar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patrimonio);

        toast = new CustomToast(this);
        loading = new Loading(this, Loading.TIPO_BG.MEIO_TRANSPARENTE);
        servicoPatrimonio = new ServicoPatrimonio(this);
        titulo = (TextView) findViewById(R.id.patrimonio_titulo);
        busca = (EditText) findViewById(R.id.patrimonio_busca);
        busca.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Buscar runs on every editor action, but only IME_ACTION_SEARCH is reported as
                // handled to the keyboard.
                Buscar(v);
                return actionId == EditorInfo.IME_ACTION_SEARCH;
            }
        });

        adapter = new PatrimonioAdapter();
        ListView lista = (ListView) findViewById(R.id.patrimonio_lista);
        // Shown while the adapter is empty, for example after RetornoVazio.
        lista.setEmptyView(findViewById(R.id.txt_no_data));
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // final so that the Runnable can read this asset's group when it runs.
                final Patrimonio p = adapter.getItem(position);
                // Decides by the list shown (mostrandoGrupos), not by the one requested.
                if (mostrandoGrupos)
                    Carregar(p.getGrupo(), false, new Runnable() {
                        @Override
                        public void run() { servicoPatrimonio.ObtemPatrimoniosPorGrupo(p.getGrupo()); }
                    });
                else
                    EditarPatrimonio(p);
            }
        });

        // This also sets recarregar, so it is never null by the time onActivityResult runs it.
        MostrarGrupos();
    }

    private void MostrarGrupos() {
        Carregar(getString(R.string.patrimonio_grupos), true, new Runnable() {
            @Override
            public void run() { servicoPatrimonio.ObtemListaGrupos(); }
        });
    }

    /** Shows the title and sends the list's request, kept for reloads. */
    private void Carregar(String texto, boolean grupos, Runnable pedido) {
        titulo.setText(texto);
        pedindoGrupos = grupos;
        recarregar = pedido;
        // Shown before the request; Mostrar, ErroNoServico and PatrimoniosProntos hide it again.
        loading.showLoading();
        pedido.run();
    }

    private void Mostrar(ArrayList<Patrimonio> patrimonios) {
        loading.hideLoading();
        // Example: on the groups, a tap on a group sets pedindoGrupos to false, but
        // mostrandoGrupos stays true until the group's assets arrive.
        mostrandoGrupos = pedindoGrupos;
        adapter.clear();
        adapter.addAll(patrimonios);
    }

    /** android:onClick of the search button: an empty text goes back to the groups. */
    public void Buscar(View v) {
        // Trimmed, so text of only spaces counts as empty and goes back to the groups.
        final String texto = busca.getText().toString().trim();
        if (texto.isEmpty())
            MostrarGrupos();
        else
            Carregar(getString(R.string.patrimonio_busca_titulo, texto), false, new Runnable() {
                @Override
                public void run() { servicoPatrimonio.BuscarPatrimonios(texto); }
            });
    }

    /** android:onClick of the new-asset button. */
    public void NovoPatrimonio(View v) {
        // The result comes back to onActivityResult under NOVO.
        startActivityForResult(new Intent(this, NovoPatrimonioActivity.class), NOVO);
    }

    @Override
    public void EditarPatrimonio(Patrimonio patrimonio) {
        // Only the id goes along, as an int extra under Patrimonio.TAG.
        startActivityForResult(new Intent(this, PreviewPatrimonioActivity.class)
                .putExtra(Patrimonio.TAG, patrimonio.getControle()), PREVIEW);
    }

    @Override
    public void MostrarFilhos(final Patrimonio patrimonio) {
        // Called from a row's "Vinculados" link. The Runnable keeps the asset, so a reload asks
        // for the same asset's linked list.
        Carregar(getString(R.string.patrimonio_filhos_titulo, patrimonio.getDescricao()), false, new Runnable() {
            @Override
            public void run() { servicoPatrimonio.ObtemListaPatrimonios(patrimonio.getControle()); }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever list was requested last: the groups, one group, a search or linked
        // assets. Other request codes are ignored.
        if (resultCode == RESULT_OK && (requestCode == PREVIEW || requestCode == NOVO)) {
            loading.showLoading();
            recarregar.run();
        }
    }

    @Override
    public void onBackPressed() {
        // Only the groups list closes the screen; any other list loads the groups instead.
        if (mostrandoGrupos)
            super.onBackPressed();
        else
            MostrarGrupos();
    }

    @Override
    public void ListaGruposAtualizada(ArrayList<Patrimonio> patrimonios) {
        Mostrar(patrimonios);
    }

    @Override
    public void ListaPatrimoniosAtualizada(ArrayList<Patrimonio> patrimonios) {
        Mostrar(patrimonios);
    }

    @Override
    public void ResultadoBuscaPatrimonio(ArrayList<Patrimonio> patrimonios) {
        Mostrar(patrimonios);
    }

    @Override
    public void PatrimoniosProntos() {
        // Only hides the loading indicator; the list stays as it is.
        loading.hideLoading();
    }

    @Override
    public void RetornoVazio(String mensagem) {
        // Also goes through Mostrar, so the mode flag follows the empty answer and the empty view
        // shows.
        Mostrar(new ArrayList<Patrimonio>());
        toast.ToastCancel(mensagem);
    }

    @Override
    public void ErroNoServico(VolleyError volleyError) {
        // The list and mostrandoGrupos stay as they were. recarregar still holds the failed
        // request, so a later RESULT_OK sends it again.
        loading.hideLoading();
        toast.ToastCancel(volleyError.getMessage());
    }

    /** A group row shows the group's name; an asset row its photo, name and a "Vinculados" link. */
    private class PatrimonioAdapter extends ArrayAdapter<Patrimonio> {
        PatrimonioAdapter() {
            // The base adapter writes each item's toString into patrimonio_descricao; getView
            // replaces that text.
            super(PatrimonioActivity.this, R.layout.row_patrimonio_lista, R.id.patrimonio_descricao);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base adapter inflates the row or reuses convertView.
            View row = super.getView(position, convertView, parent);
            final Patrimonio p = getItem(position);
            SimpleDraweeView foto = (SimpleDraweeView) row.findViewById(R.id.patrimonio_foto);
            TextView filhos = (TextView) row.findViewById(R.id.patrimonio_filhos);
            ((TextView) row.findViewById(R.id.patrimonio_descricao)).setText(mostrandoGrupos ? p.getGrupo() : p.getDescricao());
            // Set both ways on every call, because a recycled row may come from the other mode.
            foto.setVisibility(mostrandoGrupos ? View.GONE : View.VISIBLE);
            filhos.setVisibility(mostrandoGrupos ? View.GONE : View.VISIBLE);
            // The photo is loaded only for asset rows; group rows hide it.
            if (!mostrandoGrupos)
                foto.setImageURI(p.getFotoUrl());
            // Set again on each bind, so a recycled row's link opens the asset it now shows.
            filhos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { MostrarFilhos(p); }
            });
            return row;
        }
    }
}
