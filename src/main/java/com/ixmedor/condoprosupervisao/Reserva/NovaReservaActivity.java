/*
 * Screen where the user first picks a unit from an autocomplete over every stored Unidade, then
 * taps a resource in the list to open NovaDataReservaAcitivity with both as extras. The resource
 * list is attached only after a unit is picked. unidade_selecionada gates the resource tap, so a
 * reservation starts only while the typed text still belongs to a picked suggestion.
 */
package com.ixmedor.condoprosupervisao.Reserva;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.ixmedor.condoprosupervisao.Condominio.Condominio;
import com.ixmedor.condoprosupervisao.Ferramentas.ClearableAutoCompleteTextView;
import com.ixmedor.condoprosupervisao.Ferramentas.CustomToast;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Patrimonio.Patrimonio;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Unidade.AutoCompleteAdapter;
import com.ixmedor.condoprosupervisao.Unidade.Unidade;

public class NovaReservaActivity extends ListActivity {
    private Unidade unidade;
    /**
     * True only between a suggestion pick and the next text edit.
     */
    private boolean unidade_selecionada = false;
    private CustomToast customToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nova_reserva);

        customToast = new CustomToast(NovaReservaActivity.this);

        // Hidden at start; the resource list is set up only after a unit is chosen.
        getListView().setVisibility(View.GONE);

        final ClearableAutoCompleteTextView unidade_actv = (ClearableAutoCompleteTextView) findViewById(R.id.unidade_actv);
        unidade_actv.hideClearButton();
        unidade_actv.setAdapter(new AutoCompleteAdapter(this, android.R.layout.simple_dropdown_item_1line, Unidade.listAll(Unidade.class)));

        unidade_actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // toggleSoftInput switches the keyboard state, which closes the keyboard left open
                // by typing.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, 0);

                unidade_selecionada = true;

                unidade = (Unidade) parent.getItemAtPosition(position);

                // Once the list is on screen, a new pick only replaces unidade, and the adapter
                // and its listener are not rebuilt.
                if (getListView().isShown()) return;

                try {
                    TextView escolha_recurso = (TextView) findViewById(R.id.escolha_recurso);
                    ImageView escolha_unidade_img = (ImageView) findViewById(R.id.escolha_unidade_img);

                    escolha_unidade_img.setVisibility(View.GONE);
                    escolha_recurso.setVisibility(View.VISIBLE);

                    // Resources are kept in a static field and loaded from Preferencias only when
                    // that field is still null.
                    if (Condominio.patrimonios == null)
                        Condominio.patrimonios = Preferencias.getPatrimonios();

                    setListAdapter(new PatrimonioAdapter(NovaReservaActivity.this, R.layout.activity_nova_reserva, Condominio.patrimonios));

                    getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Patrimonio patrimonio = (Patrimonio) parent.getItemAtPosition(position);

                            // The flag is read at tap time, so a unit that was picked and then
                            // edited is rejected with a toast.
                            if(unidade_selecionada)
                                startActivity(new Intent(NovaReservaActivity.this, NovaDataReservaAcitivity.class).putExtra(Patrimonio.TAG, patrimonio).putExtra(Unidade.TAG, unidade));
                            else
                                customToast.ToastCancel(getString(R.string.selecione_unidade));
                        }
                    });
                } catch (Exception e) {
                    // Any exception while building the list shows a connection toast and leaves
                    // the screen.
                    customToast.ToastCancel("Falha na conexão. Tente novamente em instantes.");
                    onBackPressed();
                }

                // The clear button appears only after a pick, since it was hidden during setup.
                unidade_actv.showClearButton();
            }
        });
        unidade_actv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Picking a suggestion replaces the text before onItemClick sets it again.
                unidade_selecionada = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void Fechar(View v) {
        ActivityCompat.finishAffinity(this);
    }
}
