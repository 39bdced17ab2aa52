/*
 * Shows a list of patrimônios, fetched 50 at a time from a remote service, and opens
 * NovaAnomaliaDadosActivity with the tapped item passed as JSON. onCreate sends the first request,
 * the scroll listener asks for the next page, and search() restarts from the first page with a
 * name filter. Every request goes through GenericService.request on a new thread, and the answer
 * comes back in requestCompleted or requestError. The shared fields inicio, offset, termo and
 * scroll record the current window and whether the answer should replace the list or be added to
 * it. Items in a row with the same parent get a blank parent, so each group's header shows only
 * once.
 */
package com.ixmedor.condoprosupervisao.Anomalias;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Anomalias.Adapter.NovaAnomaliaPatrimonioAdapter;
import com.ixmedor.condoprosupervisao.Anomalias.Model.ListaPatrimonio;
import com.ixmedor.condoprosupervisao.Anomalias.Model.PatrimonioModel;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Inspecoes.Helpers.Deserialize;
import com.ixmedor.condoprosupervisao.Inspecoes.Interface.ClickRecyclerView_Interface;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.GenericService;
import com.google.gson.Gson;

import java.util.Map;

public class NovaAnomalia extends AppCompatActivity implements ClickRecyclerView_Interface, GenericService.PostCommentResponseListener {

    /**
     * One header map serves every request. The Token is put here in onCreate and again in
     * search(), while page requests reuse whatever token was last stored.
     */
    Map<String, String> header = new ArrayMap<String, String>();
    ProgressBar progressBar;
    Toolbar toolbar;
    NovaAnomalia activity;

    Menu mMenu;
    SearchView searchView;

    LinearLayoutManager layoutManager;

    /**
     * mDataset holds the page as it was parsed, and mList holds the regrouped copies handed to the
     * adapter.
     */
    ListaPatrimonio mList, mDataset;
    RecyclerView recyclerView;
    public NovaAnomaliaPatrimonioAdapter mAdapter;
    RelativeLayout rootView;

    /**
     * These two bound the window sent as Inicial and Final, and offset is kept at inicio + 50. The
     * first page is 0 to 50 and the second is 50 to 100.
     */
    int inicio = 0, offset = inicio + 50;
    /**
     * termo is the name filter sent as NomePatrimonio. anterior is the parent name of the last
     * item handled, used to tell when a new group begins.
     */
    String termo = "", anterior;
    /**
     * When true, the next response is added to the current adapter. When false, a new adapter
     * replaces the list.
     */
    boolean scroll = false;
    /**
     * Passed unchanged as the request method in every GenericService.request call.
     */
    final int METHOD = 1;

    public NovaAnomalia(){
        anterior = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nova_anomalia);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Nova Anomalia");
        getSupportActionBar().setSubtitle("Escolha o patrimônio");
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.progressBar);
        rootView = findViewById(R.id.rootView);

        recyclerView = findViewById(R.id.recycler_patrimonios_anomalia);
        progressBar = findViewById(R.id.progressBar);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // The token must be in the header before the first request below is sent.
        header.put("Token", Preferencias.getToken());

        final Map<String, String> params = new ArrayMap<>();
        params.put("Inicial", String.valueOf(inicio));
        params.put("Final", String.valueOf(offset));
        params.put("NomePatrimonio", termo);

        progressBar.setVisibility(View.VISIBLE);

        // The request runs off the main thread. requestCompleted and requestError hide the
        // progress bar through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {


                GenericService.request(NovaAnomalia.this, METHOD, Constantes.PATRIMONIOS, NovaAnomalia.this, params, header);

            }
        }).start();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With the first 50 items loaded, offset is 50, so the next page loads once
                // position 49 is fully visible (49 + 1 == 50). If a page brings fewer than 50
                // items, that position never appears and no more pages are asked for.
                int lastItem = layoutManager.findLastCompletelyVisibleItemPosition();
                // Reached the end of the current page: load the next 50 items
                if (offset == (lastItem+1)) {
                    // A page request marks the next response as an append. search() clears this
                    // so its results replace the list instead.
                    scroll = true;
                    progressBar.setVisibility(View.VISIBLE);
                    final Map<String, String> paramOnScroll = new ArrayMap<>();
                    // inicio moves forward before the parameters are built, so the second request
                    // asks for 50 to 100.
                    inicio += 50;
                    paramOnScroll.put("Inicial", String.valueOf(inicio));
                    offset = inicio + 50;
                    paramOnScroll.put("Final", String.valueOf(offset));
                    paramOnScroll.put("NomePatrimonio", termo);
                    progressBar.setVisibility(View.VISIBLE);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {


                            GenericService.request(NovaAnomalia.this, METHOD, Constantes.PATRIMONIOS, NovaAnomalia.this, paramOnScroll, header);

                        }
                    }).start();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.search_item, menu);
        mMenu = menu;

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting and typing both start a fresh search from the first page, so each
                // keystroke sends a request. Returning false keeps the SearchView's default
                // handling.
                search(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                search(newText);

                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search clears the filter and reloads the first page with no filter.
                search("");
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow acts the same as Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onCustomClick(Object object) {

        // The adapter hands the clicked item here, so the cast expects a PatrimonioModel.
        PatrimonioModel pat = (PatrimonioModel) object;
        Gson gson = new Gson();

        // The item travels as JSON under the key "patrimonio" for the next screen to read.
        startActivity(new Intent(this, NovaAnomaliaDadosActivity.class).putExtra("patrimonio", gson.toJson(pat)));
    }

    /**
     * Resets the window to 0 to 50 and clears scroll, so the answer rebuilds the adapter instead
     * of adding to it.
     */
    public void search(String t) {
        progressBar.setVisibility(View.VISIBLE);
        scroll = false;
        this.termo = t;
        inicio = 0;
        offset = inicio + 50;

        header.put("Token", Preferencias.getToken());

        final Map<String, String> params = new ArrayMap<>();
        params.put("Inicial", String.valueOf(inicio));
        params.put("Final", String.valueOf(offset));
        params.put("NomePatrimonio", termo);

        progressBar.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {


                GenericService.request(NovaAnomalia.this, METHOD, Constantes.PATRIMONIOS, NovaAnomalia.this, params, header);

            }
        }).start();
    }

    @Override
    public void requestCompleted(String response, String code) {
        mDataset = new Deserialize().deserialize(response, ListaPatrimonio.class);
        mList = new ListaPatrimonio();

        if (scroll) {
            // Find the last group header already shown so the next page continues the grouping
            for (int i = mAdapter.getmDataset().size(); i >= 1; i--) {
                if (!mAdapter.getmDataset().get(i-1).getPatrimonioPai().equals("")) {
                    anterior = mAdapter.getmDataset().get(i-1).getPatrimonioPai();
                    break;
                }
            }

        } else {
            // A fresh list starts with no previous group, so the first item shows its parent
            // unless that parent is empty.
            anterior = "";
        }

        for (PatrimonioModel pat : mDataset.resultados) {
            // Builds a new model from the copied fields, so blanking the parent below leaves the
            // parsed data unchanged.
            PatrimonioModel result = new PatrimonioModel();
            result.setPatrimonio(pat.getPatrimonio());
            result.setImagem(pat.getImagem());
            result.setLocalizacao(pat.getLocalizacao());
            result.setControle(pat.getControle());

            // The check ignores case. Parents "A", "a", "B" become "A", "", "B", and anterior
            // moves to each new group name.
            if (!pat.getPatrimonioPai().toLowerCase().equals(anterior.toLowerCase())) {
                result.setPatrimonioPai(pat.getPatrimonioPai());
                anterior = pat.getPatrimonioPai();
            } else {
                result.setPatrimonioPai("");
            }

            mList.resultados.add(result);

        }

        // A search or first load swaps in a new adapter, while a page load adds each item to the
        // existing adapter.
        if (!scroll) {
            mAdapter = new NovaAnomaliaPatrimonioAdapter(mList.resultados, NovaAnomalia.this, this);
            recyclerView.setAdapter(mAdapter);
        } else {
            for (PatrimonioModel pat : mList.resultados) {
                mAdapter.addItem(pat);
                mAdapter.notifyDataSetChanged();
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void requestError(String code) {
        // A null code shows a general error message; any other code is shown as the toast text.
        if (code == null) {
            Toast.makeText(this, "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, code, Toast.LENGTH_SHORT).show();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }
}
