/*
 * Shows the mail origins fetched from the server as one step of the new-correspondence flow and
 * passes the chosen origin on to the type step. onCreate sets up the views and starts a request on
 * a new thread. JsonRequest then calls back requestCompleted or requestError on this activity,
 * which fills the RecyclerView, shows the empty message, or shows the error with a reload button.
 * The Correspondencia draft arrives as a Gson JSON string extra under the correspondencia key and
 * leaves the same way, with its origin fields filled in.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Activities.NovaCorrespondencias;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Correspondencias.Adapters.RecyclerViewAdapters.OrigemAdapter;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.Correspondencia;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest.OrigemRetorno;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.Origem;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest;
import com.google.gson.Gson;

import java.util.Map;

/**
 * Serves both as the click listener for OrigemAdapter rows and as the response listener for
 * JsonRequest, so the list and the request both report back here.
 */
public class OrigemStepActivity extends AppCompatActivity implements OrigemAdapter.IOrigemClick, JsonRequest.PostCommentResponseListener {

    Toolbar toolbar;
    RecyclerView recyclerView;
    OrigemAdapter adapter;
    ProgressBar progressBar;
    Button btnRecarregar;
    TextView txtNenhumaOrigem;

    /**
     * One Gson instance parses the server response and also round-trips the Correspondencia extra
     * in both directions.
     */
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_origem_step);

        initViews();

        // initViews must run first, because the request callbacks use progressBar, the list and
        // the buttons that it looks up.
        makeRequest();
    }

    private void makeRequest() {
        // The spinner is shown before each request and hidden again in both callbacks; the reload
        // button also calls this method, so the spinner reappears on every retry.
        progressBar.setVisibility(View.VISIBLE);

        Map<String, String> header = new ArrayMap<>();
        // The session token from Preferencias is read anew on each call and sent in a header named
        // by the R.string.token resource.
        header.put(getString(R.string.token), Preferencias.getToken());

        String url = "https://api.example/api/Correspondencia/Cadastro/Origem";

        // The request is started from a new thread rather than the calling thread. This activity
        // is passed as the listener, so the reply comes back through requestCompleted or
        // requestError.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonRequest.jsonObjectRequest(OrigemStepActivity.this, 0, url, null,
                        header, OrigemStepActivity.this);
            }
        }).start();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler_origem);
        progressBar = findViewById(R.id.progress);
        btnRecarregar = findViewById(R.id.btnRecarregar);
        txtNenhumaOrigem = findViewById(R.id.txtNenhumaOrigem);

        progressBar.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(this, R.color.azul_claro), PorterDuff.Mode.SRC_IN);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.nova_correspondencia));
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        btnRecarregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden while the retry runs, and requestError shows it again if
                // the retry also fails.
                btnRecarregar.setVisibility(View.GONE);
                makeRequest();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed already finishes the activity and applies the reverse slide; the call that
        // follows sets the same animation pair again.
        onBackPressed();

        overridePendingTransition(R.anim.right_out, R.anim.left_in);

        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // right_out/left_in is the mirror of the right_in/left_out pair used when moving forward,
        // so going back slides the other way.
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
    }

    @Override
    public void onClick(Origem origem) {
        // The draft is decoded from this activity's intent on every tap, so each choice starts
        // from the data the previous step sent, not from an earlier tap.
        Correspondencia correspondencia = gson.fromJson(
                getIntent().getStringExtra(getString(R.string.correspondencia)),
                Correspondencia.class);


        // Both the origin value and its description are copied onto the draft.
        correspondencia.setOrigem(origem.getValor());
        correspondencia.setOrigemDesc(origem.getDescricao());

        String json = gson.toJson(correspondencia);

        // The updated draft is serialized again and handed to TipoStepActivity under the same
        // extra key, which continues the chain.
        Intent intent = new Intent(OrigemStepActivity.this, TipoStepActivity.class);
        intent.putExtra(getString(R.string.correspondencia), json);

        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void requestCompleted(String response, String tag) {

        OrigemRetorno retorno = gson.fromJson(response, OrigemRetorno.class);

        // A non-empty list hides the empty or error message and the reload button. With zero
        // items, only the nenhuma_origem message is shown, and the reload button keeps whatever
        // visibility it had.
        if (retorno.getRetorno().size() > 0) {
            txtNenhumaOrigem.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            btnRecarregar.setVisibility(View.GONE);

             // A new adapter is built on each successful load, so a reload replaces the rows
             // instead of appending to them.
             adapter = new OrigemAdapter(retorno.getRetorno(), this);
            recyclerView.setAdapter(adapter);

        } else {
            txtNenhumaOrigem.setText(getString(R.string.nenhuma_origem));
            txtNenhumaOrigem.setVisibility(View.VISIBLE);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void requestError(String error, String tag) {
        // The error text reuses the empty-message TextView, and the reload button lets the user
        // call makeRequest again.
        btnRecarregar.setVisibility(View.VISIBLE);
        txtNenhumaOrigem.setVisibility(View.VISIBLE);
        txtNenhumaOrigem.setText(error);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }
}
