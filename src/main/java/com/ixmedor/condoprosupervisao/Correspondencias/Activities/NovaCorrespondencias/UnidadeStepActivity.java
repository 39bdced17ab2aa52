/*
 * Lists the stored units sorted by bloco, tipo and unidade, and narrows the list as the user types
 * in the search field. Tapping a unit does one of two things, depending on the action extra read
 * in onCreate. For the new-correspondence action, it starts the next step with a fresh
 * Correspondencia as JSON. Otherwise it returns the unit's formatted text to the calling activity
 * as a result.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Activities.NovaCorrespondencias;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Correspondencias.Adapters.RecyclerViewAdapters.UnidadeAdapter;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.Correspondencia;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Unidade.Unidade;
import com.google.gson.Gson;

import java.util.List;

public class UnidadeStepActivity extends AppCompatActivity implements UnidadeAdapter.IUnidadeClick {

    Toolbar toolbar;
    RecyclerView recyclerUnidade;
    TextView searchTextView;
    UnidadeAdapter unidadeAdapter;
    String action = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unidade_step);
        // The action must be read before initView, because initView compares it to choose the
        // toolbar title.
        action = getIntent().getStringExtra(getString(R.string.action));
        initView();
        // The order argument sorts the units by bloco, then tipo, then unidade, so the list starts
        // in that order before any filtering.
        List<Unidade> unidades = Unidade.listAll(Unidade.class,"bloco,tipo,unidade");
        unidadeAdapter = new UnidadeAdapter(unidades, this);
        recyclerUnidade.setAdapter(unidadeAdapter);
        // Nested scrolling is turned off so the list's scrolling is not handed to an enclosing
        // scrolling parent.
        recyclerUnidade.setNestedScrollingEnabled(false);

        searchTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The filter is re-run with the whole current text after every edit. Clearing the
                // field passes an empty string to the adapter's filter.
                unidadeAdapter.getFilter().filter(s.toString());
            }
        });

    }


    private void initView(){
        toolbar = findViewById(R.id.toolbar);
        recyclerUnidade = findViewById(R.id.recycler_unidade);
        searchTextView =findViewById(R.id.search_unidade);
        setSupportActionBar(toolbar);
        if(action.equals(getString(R.string.nova_correspondencia_action))) {
            getSupportActionBar().setTitle(getString(R.string.nova_correspondencia));
        }else{
            getSupportActionBar().setTitle(getString(R.string.selecione_unidade));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerUnidade.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onClick(Unidade unidade) {
        // The same action comparison as in initView decides the branch, so the title and the click
        // behaviour always agree.
        if(action.equals(getString(R.string.nova_correspondencia_action))) {
            Correspondencia correspondencia = new Correspondencia();
            // Only the unit is set on the new Correspondencia. The later steps receive it as JSON
            // under the correspondencia key and fill in the rest. This activity is not finished,
            // so Back returns to the unit list.
            correspondencia.setUnidade(unidade.getunidadeFormatada());
            Gson gson = new Gson();
            String json = gson.toJson(correspondencia);
            Intent intent = new Intent(UnidadeStepActivity.this, OrigemStepActivity.class);
            intent.putExtra(getString(R.string.correspondencia), json);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }else{
            String uni = unidade.getunidadeFormatada();
            Intent intent = new Intent();
            // The result is returned under the literal key "unidade" with RESULT_OK, and the
            // activity finishes. A caller sees it only if it started this activity for a result.
            intent.putExtra("unidade", uni);
            setResult(Activity.RESULT_OK, intent);
            finish();

        }
    }

}
