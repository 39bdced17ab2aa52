/*
 * Records the notes for the correspondence and stamps it with the date and time returned by a
 * server clock endpoint, then passes it to the confirmation step. nextStep stores the notes, shows
 * progress and starts the GET on a new thread. The flag aguardandoHora stays true until a callback
 * clears it, so taps in the meantime are ignored. requestCompleted trims the server timestamp,
 * splits it into date and time strings and forwards the record as JSON.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Activities.NovaCorrespondencias;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.Correspondencia;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest.RetornoHora;
import com.ixmedor.condoprosupervisao.Ferramentas.DateHelper;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest;
import com.google.gson.Gson;

import java.util.Calendar;

public class DataHoraStepActivity extends AppCompatActivity implements JsonRequest.PostCommentResponseListener {
    AppCompatEditText editObs;
    Toolbar toolbar;
    Calendar calendar = Calendar.getInstance();
    ProgressBar progressBar;
    Gson gson = new Gson();
    Correspondencia correspondencia;
    /**
     * True while the clock request is outstanding; set by nextStep and cleared on the UI thread by
     * either callback.
     */
    boolean aguardandoHora = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_hora_step);
        initViews();
        String correspondenciaFrag = getIntent().getStringExtra(getString(R.string.correspondencia));
        correspondencia = gson.fromJson(correspondenciaFrag, Correspondencia.class);


    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        editObs = findViewById(R.id.editObs);
        progressBar = findViewById(R.id.progressDataHoraValida);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.azul_claro), PorterDuff.Mode.SRC_IN);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.nova_correspondencia));
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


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


    public void nextStep(View view) {

        if (aguardandoHora) {
            return;
        }
        aguardandoHora = true;
        String obs = editObs.getText().toString();
        // The notes are stored before the request, so they are in the record whatever the server
        // returns.
        correspondencia.setObservacoes(obs);
        progressBar.setVisibility(View.VISIBLE);
        // Date and time are taken from the server, not from the device
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // No headers are passed for this call, unlike the correspondence API calls that
                // carry the token.
                JsonRequest.jsonObjectRequest(DataHoraStepActivity.this, Request.Method.GET, "https://servicoacesso.example/Aplicativo/Hora", null, null, DataHoraStepActivity.this);
            }
        });
        thread.start();


    }

    @Override
    public void requestCompleted(String response, String tag) {

        RetornoHora retornoHora = gson.fromJson(response, RetornoHora.class);
        String data = retornoHora.getRetorno();
        // Drop the fractional seconds
        String[] partes = data.split("\\.");
        data = partes[0];
        retornoHora.setRetorno(data);
        // Both conversions parse the same trimmed value with the pattern yyyy-MM-dd'T'HH:mm:ss;
        // the date becomes dd/MM/yyyy and the time HH:mm:ss.
        data = DateHelper.convertDataWithFormats(retornoHora.getRetorno(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy");
        String hora = DateHelper.convertDataWithFormats(retornoHora.getRetorno(), "yyyy-MM-dd'T'HH:mm:ss", "HH:mm:ss");
        correspondencia.setData(data);
        correspondencia.setHora(hora);

        String json = gson.toJson(correspondencia);

        Intent intent = new Intent(this, ConfirmarStepActivity.class);
        intent.putExtra(getString(R.string.correspondencia), json);
        // The confirmation screen is started before the flag is cleared, so a tap during the
        // transition is still ignored.
        startActivity(intent);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
                aguardandoHora = false;

            }
        });

    }

    @Override
    public void requestError(String error, String tag) {
        // On failure the record keeps the new notes but no date or time, and the user can tap
        // again.
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
                aguardandoHora = false;

            }
        });
    }
}
