/*
 * First step of registering a new asset. On creation it sends a GET for the references of a fixed
 * asset type, then deserializes the reply with Gson into ModelDeserializeReferencia groups.
 * AdapterNovoReferencia shows those groups in a RecyclerView. Tapping an item calls click, which
 * looks up the family of the chosen reference. It then opens NovoDescricaoActivity with
 * controleRef, nomeRef and nomeGrupo as extras. The GET runs on a new thread, and the results come
 * back through requestCompleted or requestError.
 */
package com.ixmedor.condoprosupervisao.Consumo.Activity.NovoPatrimonio;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Consumo.Adapter.AdapterNovoReferencia;
import com.ixmedor.condoprosupervisao.Consumo.Helper.ReferenciaClick;
import com.ixmedor.condoprosupervisao.Consumo.Helper.ReferenciaData;
import com.ixmedor.condoprosupervisao.Consumo.Model.ModelDeserializeReferencia;
import com.ixmedor.condoprosupervisao.Consumo.Model.ModelNovoReferencia;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.GenericService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NovoReferenciaActivity extends AppCompatActivity implements GenericService.PostCommentResponseListener, ReferenciaClick {

    Toolbar mToolbar;

    RecyclerView mRecyclerView;
    AdapterNovoReferencia mAdapter;
    RecyclerView.LayoutManager layoutManager;
    ProgressBar progressBar;

    /**
     * Starts empty so click has something to scan before any reply; each successful reply replaces
     * it entirely.
     */
    List<ModelDeserializeReferencia> mDadosReferencia = new ArrayList<>();
    // GET
    private int METHOD_GET = 0;

    String controleRef, nomeGrupo, nomeRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novo_referencia_consumo);
        init();
        configurarToolbar();
        // The id value is the same one NovoDescricaoActivity sends as tipo when it registers the
        // asset.
        String requestPath = "/patrimonio/tipos/referencias?id=E288D0CA32C8FFF3F88AEA4704E8A44D";
        montarRequisicao(requestPath);
    }

    private void init() {
        mToolbar = findViewById(R.id.toolbarReferencia);
        mRecyclerView = findViewById(R.id.recycler_novo_consumo);
        progressBar = findViewById(R.id.progressConsumo);

        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that its own size does not depend on the adapter's contents.
        mRecyclerView.setHasFixedSize(true);
    }

    private void configurarToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.NovoPatrimonio);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void click(Object object, int position) {
        // Items handed to click must be ModelNovoReferencia, or this cast throws.
        ModelNovoReferencia novoReferenciaConsumo = (ModelNovoReferencia) object;

        controleRef = novoReferenciaConsumo.getmControle();
        nomeRef = novoReferenciaConsumo.getmTitulo();

        // Scans every patrimonio of every group for a description equal to the tapped title; if
        // several groups match, the last one wins, and if none match, nomeGrupo keeps its value
        // from an earlier tap (null on the first).
        for (int i = 0; i < mDadosReferencia.size(); i++) {
            for (int j = 0; j < mDadosReferencia.get(i).getPatrimonios().size(); j++) {
                if (((ModelDeserializeReferencia.Patrimonio) mDadosReferencia.get(i).getPatrimonios().get(j))
                        .getDescricao().equals(nomeRef)) {
                    nomeGrupo = mDadosReferencia.get(i).getFamilia();
                    // An empty family name becomes "SEM FAMÍLIA"; getFamilia must not be null
                    // here, since equals is called on it.
                    if (nomeGrupo.equals("")) {
                        nomeGrupo = "SEM FAMÍLIA";
                    }
                }
            }
        }
        // These keys must match what NovoDescricaoActivity.getExtraActivity reads.
        startActivity(new Intent(this, NovoDescricaoActivity.class)
                .putExtra("controleRef", controleRef)
                .putExtra("nomeRef", nomeRef)
                .putExtra("nomeGrupo", nomeGrupo));
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }


    private void montarRequisicao(String requestPath) {

        showProgress();
        Map<String, String> parametrosLogin = new ArrayMap<>();

        parametrosLogin.put("Token", Preferencias.getToken());

        // Sends METHOD_GET (0) with a null body on its own thread; the reply arrives through
        // requestCompleted or requestError.
        new Thread(() -> {
            GenericService.request(this, METHOD_GET, requestPath, this, null,
                    parametrosLogin);
        }).start();

    }

    @Override
    public void requestCompleted(String json, String request) {
        Log.i("REFERENCIA", "json: " + json + ", request: " + request);

        // The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
        // build ModelDeserializeReferencia objects and which a Class object cannot carry.
        Type type = new TypeToken<ArrayList<ModelDeserializeReferencia>>() {
        }.getType();
        // This replaces the list that click later searches for the tapped reference's family.
        mDadosReferencia = new Gson().fromJson(json, type);

        // A new adapter is built on every reply from ReferenciaData.getData, with this activity as
        // the click listener; setAdapter then draws the items.
        mAdapter = new AdapterNovoReferencia(ReferenciaData.getData(mDadosReferencia), this);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.setAdapter(mAdapter);
        dismissProgress();
    }

    @Override
    public void requestError(String json) {
        Log.i("ERRO", "Error: " + json);
        // The progress bar is hidden first, so it is gone whichever message is shown.
        dismissProgress();
        if (json == null) {
            Toast.makeText(NovoReferenciaActivity.this, "Ocorreu um erro!",
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(NovoReferenciaActivity.this, json,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void dismissProgress() {
        runOnUiThread(() -> {
            progressBar.setVisibility(View.INVISIBLE);
        });
    }

    public void showProgress() {
        runOnUiThread(() -> {
            progressBar.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Up does the same as back, finishing the screen without a custom animation.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
