/*
 * Lists the correspondence types fetched from the server and passes the chosen type, with its
 * description, on to BarcodeStepActivity. onCreate builds the views and starts the request on a
 * new thread, and JsonRequest reports back through requestCompleted or requestError. A type can be
 * chosen by tapping a row (onTipoClick). It can also be chosen by typing text for a row, which
 * reveals the continue button, and then tapping that button; continueClick forwards the Tipo
 * remembered by onTipoInputText. Either way, nextStep decodes the draft from the intent, fills in
 * the type and sends it on as JSON.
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

import com.ixmedor.condoprosupervisao.Correspondencias.Adapters.RecyclerViewAdapters.TipoAdapter;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.Correspondencia;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest.TipoRetorno;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.Tipo;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest;
import com.google.gson.Gson;

import java.util.Map;

public class TipoStepActivity extends AppCompatActivity implements JsonRequest.PostCommentResponseListener, TipoAdapter.ITipoClick {

    ProgressBar progress;
    Toolbar toolbar;
    RecyclerView recyclerView;
    TipoAdapter adapter;
    TextView txtNenhumTipo;
    Button btnContinuar;
    Button btnRecarregar;

    Gson gson = new Gson();
    /**
     * Holds the last Tipo whose text input was non-empty. It starts as a new Tipo, so
     * continueClick always has an object to pass on.
     */
    Tipo tipoInput = new Tipo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipo_step);

        initViews();

        // initViews runs first, so the callbacks find the views they update.
        makeRequest();
    }

    private void makeRequest() {
        final Map<String, String> header = new ArrayMap<>();
        // The token header is rebuilt on each call, so a retry sends the token currently stored in
        // Preferencias.
        header.put(getString(R.string.token), Preferencias.getToken());

        new Thread(new Runnable() {
            @Override
            public void run() {
                // This activity is the listener, so the reply returns through requestCompleted or
                // requestError.
                JsonRequest.jsonObjectRequest(
                        TipoStepActivity.this, 0,
                        "https://api.example/api/Correspondencia/Cadastro/Tipo",
                        null, header, TipoStepActivity.this);
            }
        }).start();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler_tipo);
        progress = findViewById(R.id.progress);
        btnContinuar = findViewById(R.id.bt_continuar);
        btnRecarregar = findViewById(R.id.btnRecarregar);
        txtNenhumTipo = findViewById(R.id.txtNenhumTipo);

        progress.getIndeterminateDrawable()
                .setColorFilter(
                        ContextCompat.getColor(this, R.color.azul_claro),
                        PorterDuff.Mode.SRC_IN);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.nova_correspondencia));
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        btnRecarregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden while the retry runs and is shown again only by
                // requestError.
                btnRecarregar.setVisibility(View.GONE);
                makeRequest();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();

        overridePendingTransition(R.anim.right_out, R.anim.left_in);

        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
    }

    @Override
    public void requestCompleted(String response, String tag) {
        TipoRetorno retorno = gson.fromJson(response, TipoRetorno.class);

        // With zero items the list is left as it was, and the nenhum_tipo message is shown
        // instead.
        if (retorno.getRetorno().size() > 0) {
            txtNenhumTipo.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            btnRecarregar.setVisibility(View.GONE);

            // A fresh adapter on each load replaces earlier rows. Passing this lets the rows
            // report taps and typed text back to onTipoClick and onTipoInputText.
            adapter = new TipoAdapter(retorno.getRetorno(), this);
            recyclerView.setAdapter(adapter);

        } else {
            txtNenhumTipo.setText(getString(R.string.nenhum_tipo));
            txtNenhumTipo.setVisibility(View.VISIBLE);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void requestError(String error, String tag) {
        btnRecarregar.setVisibility(View.VISIBLE);

        // The error is written into the same TextView that holds the empty-list message.
        txtNenhumTipo.setText(error);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onTipoClick(Tipo tipo) {
        nextStep(tipo);
    }

    public void nextStep(Tipo selectedItem) {
        // The draft is decoded from this activity's intent on each call, so choosing again after
        // going back starts from the data the previous step sent.
        Correspondencia correspondencia = gson.fromJson(
                getIntent().getStringExtra(getString(R.string.correspondencia)),
                Correspondencia.class);


        // The type value is always taken from getValor; only the description depends on the check
        // below.
        correspondencia.setTipo(selectedItem.getValor());
        // The lowercased description is searched for the R.string.outro text, so that resource
        // must itself be lowercase for a match. On a match, the text typed by the user
        // (getTipoOutro) is stored as the description instead of the list label.
        if (!selectedItem.getDescricao()
                .toLowerCase()
                .contains(getString(R.string.outro)))
            correspondencia.setTipoDesc(selectedItem.getDescricao());
        else
            correspondencia.setTipoDesc(selectedItem.getTipoOutro());

        String json = gson.toJson(correspondencia);

        Intent intent = new Intent(TipoStepActivity.this, BarcodeStepActivity.class);
        intent.putExtra(getString(R.string.correspondencia), json);

        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void onTipoInputText(Tipo tipo, String text) {
        // Any non-empty text shows the continue button and remembers this Tipo. Clearing the field
        // hides the button, but tipoInput keeps the last Tipo and its text.
        if (!text.equals("")) {
            btnContinuar.setVisibility(View.VISIBLE);
            tipoInput = tipo;
            // tipoInput and tipo are the same object here, so setting the text also updates the
            // value that continueClick passes on.
            tipo.setTipoOutro(text);
        } else {
            btnContinuar.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards the last Tipo that had typed text through the same nextStep path as a row tap.
     */
    public void continueClick(View view) {
        nextStep(tipoInput);
    }
}
