/*
 * Shows a summary of the assembled correspondence and submits it to the registration endpoint.
 * onCreate parses the record from the intent extra and fills each text view, showing placeholder
 * strings where the label, document or notes are empty. nextStep converts the record to a
 * JSONObject and POSTs it on a new thread. The counter save blocks repeat taps until
 * requestCompleted or requestError resets it to 0 and restores the button color. A response
 * flagged as cadastrada opens the finish screen with a success message; otherwise a toast reports
 * the failure and the user may try again.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Activities.NovaCorrespondencias;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.ixmedor.condoprosupervisao.Correspondencias.Activities.FinishStepActivity;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.Correspondencia;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest.RetornoNovaCorrespondenica;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmarStepActivity extends AppCompatActivity implements JsonRequest.PostCommentResponseListener {
    TextView txtUnidade, txtOrigem, txtTipo, txtEtiqueta, txtDocumento,
            txtRemetente, txtDestinatario, txtData, txtHora, txtObserv;
    Button btnContinua;
    ProgressBar progress;
    Toolbar toolbar;

    Gson gson = new Gson();
    Correspondencia correspondencia;
    /**
     * Request body built in nextStep; it stays null if the conversion from Gson output fails.
     */
    JSONObject jsonObject = null;
    /**
     * Tap counter: 0 means idle. The first tap raises it to 1 and submits; later taps raise it to
     * 2, 3 and so on and return at once, until a callback sets it back to 0.
     */
    int save = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmar_step);
        initView();
        String correspondenciaFrag = getIntent().getStringExtra(getString(R.string.correspondencia));
        correspondencia = gson.fromJson(correspondenciaFrag, Correspondencia.class);
        txtUnidade.setText(correspondencia.getUnidade());
        txtOrigem.setText(correspondencia.getOrigemDesc());
        txtTipo.setText(correspondencia.getTipoDesc());
        txtRemetente.setText(correspondencia.getRemetente());
        txtDestinatario.setText(correspondencia.getDestinatario());
        txtData.setText(correspondencia.getData());
        txtHora.setText(correspondencia.getHora());
        // Placeholders only change what is displayed; the record keeps its empty strings and is
        // sent with them.
        if (correspondencia.getEtiqueta().equals("")) {
            txtEtiqueta.setText(getString(R.string.nao_informado));
        } else {
            txtEtiqueta.setText(correspondencia.getEtiqueta());
        }
        if (correspondencia.getDocumento().equals("")) {
            txtDocumento.setText(getString(R.string.nao_informado));
        } else {
            txtDocumento.setText(correspondencia.getDocumento());
        }
        if (correspondencia.getObservacoes().equals("")) {

            txtObserv.setText(getString(R.string.sem_obs));
        } else {
            txtObserv.setText(correspondencia.getObservacoes());
        }
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        progress = findViewById(2131296768);

        txtUnidade = findViewById(R.id.txtUnidade);
        txtOrigem = findViewById(R.id.txtOrigem);
        txtTipo = findViewById(R.id.txtTipo);
        txtEtiqueta = findViewById(R.id.txtEtiqueta);
        txtDocumento = findViewById(R.id.txtDocumentos);
        txtRemetente = findViewById(R.id.txtRemetente);
        txtDestinatario = findViewById(R.id.txtDestinatario);
        txtData = findViewById(R.id.txtData);
        txtHora = findViewById(R.id.txtHora);
        txtObserv = findViewById(R.id.txtObservacoes);
        btnContinua = findViewById(R.id.bt_continuar);

        // Tints the indeterminate spinner with the azul_claro color, matching the other steps.
        progress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.azul_claro), PorterDuff.Mode.SRC_IN);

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
        // Ignore repeated taps while a submission is in progress
        save = save + 1;
        if (save > 1) {

            return;
        } else {
            progress.setVisibility(View.VISIBLE);
            // The busy color marks the button as inactive; the #009966 color set on every reset
            // restores its idle look.
            btnContinua.setBackgroundColor(Color.parseColor("#78787855"));
            final Map<String, String> header = new ArrayMap<>();
            header.put(getString(R.string.token), Preferencias.getToken());

            String json = gson.toJson(correspondencia);
            try {
                // Gson output is reparsed into an org.json object because JsonRequest takes the
                // body as a JSONObject.
                jsonObject = new JSONObject(json);



            } catch (JSONException e) {
                // On a conversion error the counter and button color are reset so another tap is
                // accepted.
                save = 0;
                btnContinua.setBackgroundColor(Color.parseColor("#009966"));
                e.printStackTrace();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {


                    JsonRequest.jsonObjectRequest(ConfirmarStepActivity.this, Request.Method.POST, "https://apicorrespondencia.example/api/Correspondencia/Cadastro/Nova", jsonObject, header, ConfirmarStepActivity.this);


                }
            }).start();

        }


    }

    @Override
    public void requestCompleted(String response, String tag) {
        RetornoNovaCorrespondenica retornoNovaCorrespondenica = gson.fromJson(response, RetornoNovaCorrespondenica.class);
        // Only the cadastrada flag inside retorno decides success; any other response shows the
        // failure toast.
        if (retornoNovaCorrespondenica.getRetorno().isCadastrada()) {

            Intent intent = new Intent(this, FinishStepActivity.class);
            intent.putExtra(getString(R.string.mensagem_param), getString(R.string.correspondencia_cadastrada));
            // FLAG_ACTIVITY_CLEAR_TOP means that if a FinishStepActivity is already on the back
            // stack, the activities above it are removed instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else {
            Toast.makeText(this, getString(R.string.correspondencia_nao_cadastrada), Toast.LENGTH_SHORT).show();
        }
        // Runs for both outcomes on the UI thread, reopening the button for another submission.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                save = 0;
                btnContinua.setBackgroundColor(Color.parseColor("#009966"));
                progress.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void requestError(String error, String tag) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                save = 0;
                btnContinua.setBackgroundColor(Color.parseColor("#009966"));
                progress.setVisibility(View.INVISIBLE);
            }
        });
    }


}
