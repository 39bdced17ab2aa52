/*
 * Second step of registering a consumption-meter asset. It takes the chosen reference's control
 * code, name and family from the launching Intent and prefills the description with the name.
 * finalizarCadastro posts a JSON body with the stored token to /patrimonio/cadastra on a new
 * thread. The answer comes back through requestCompleted or requestError. A body containing "true"
 * opens FinalPatrimonioActivity; any other body shows a failure toast.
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

import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.GenericService;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NovoDescricaoActivity extends AppCompatActivity implements GenericService.PostCommentResponseListener {

    Toolbar mToolbar;
    ProgressBar progressBar;

    /**
     * Set only from the Intent extras in getExtraActivity; they stay null when the Intent has no
     * extras.
     */
    String controleRef, nomeRef, nomeGrupo;
    TextInputEditText etDescricao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novo_patrimonio_consumo);
        init();
        configurarToolbar();
        getExtraActivity();
    }

    private void init() {
        mToolbar = findViewById(R.id.toolbarDescricao);
        progressBar = findViewById(R.id.progressDescricao);
        etDescricao = findViewById(R.id.TextInputEditTextDescricao);
    }

    private void configurarToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.NovoPatrimonio);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
    }

    public void getExtraActivity() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Keys match the putExtra names used by NovoReferenciaActivity.click.
            controleRef = (String) bundle.get("controleRef");
            nomeRef = (String) bundle.getString("nomeRef");
            nomeGrupo = bundle.getString("nomeGrupo");

            // The title is only a starting value; the user may edit it before submitting.
            etDescricao.setText(nomeRef);
        }
    }

    public void finalizarCadastro(View view) {
        String requestPath = "/patrimonio/cadastra";
        montarRequisicao(requestPath);
    }

    private void montarRequisicao(String requestPath) {
        try {

            JSONObject jsonObjectPost = new JSONObject();

            // Read at submit time, so any edits made after the prefill are what gets sent.
            String nomeDescricao = etDescricao.getText().toString();

            // Same fixed value that NovoReferenciaActivity sends as the id query parameter when it
            // lists references.
            jsonObjectPost.put("tipo", "E288D0CA32C8FFF3F88AEA4704E8A44D");
            jsonObjectPost.put("referencia", controleRef);
            jsonObjectPost.put("descricao", nomeDescricao);
            // grupo is always sent as "0"; the family chosen in the previous step goes in familia
            // instead.
            jsonObjectPost.put("grupo", "0");
            jsonObjectPost.put("familia", nomeGrupo);
            jsonObjectPost.put("medidorConsumo", true);


            // POST
            int method = 1;

            requisicaoPost(method, jsonObjectPost, requestPath);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requisicaoPost(int method, JSONObject jsonObjectPost, String requestPath) {

        // Shown before the thread starts; each callback path hides it again.
        showProgress();
        Map<String, String> parametrosLogin = new ArrayMap<>();

        parametrosLogin.put("Token", Preferencias.getToken());

        // requestJsonObject runs on its own thread rather than the main thread; the results arrive
        // later through the listener methods.
        new Thread(() -> {
            GenericService.requestJsonObject(this, method, requestPath, this, jsonObjectPost,
                    parametrosLogin);
        }).start();
    }

    @Override
    public void requestCompleted(String json, String request) {
        Log.i("REFERENCIA", "json: " + json + ", request: " + request);

        // Only responses whose request string contains "cadastra" are acted on; any other response
        // just hides the progress bar.
        if (request.contains("cadastra")) {
            // Success is a substring test, so any body containing "true", for example a bare true,
            // counts as registered.
            if (json.contains("true")) {
                startActivity(new Intent(NovoDescricaoActivity.this, FinalPatrimonioActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);

            } else {
                Toast.makeText(NovoDescricaoActivity.this,
                        "Falha ao cadastrar patrimônio, tente novamente", Toast.LENGTH_LONG).show();
            }
        }
        dismissProgress();

    }

    @Override
    public void requestError(String json) {

        Log.i("ERRO", "Error: " + json);

        // A null body gets a generic message; otherwise the raw error text is shown to the user.
        if (json == null) {
            Toast.makeText(NovoDescricaoActivity.this, "Ocorreu um erro!",
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(NovoDescricaoActivity.this, json,
                    Toast.LENGTH_SHORT).show();
        }
        dismissProgress();

    }

    /**
     * Both progress helpers post through runOnUiThread, so they can be called from the worker
     * thread as well as the main one.
     */
    public void showProgress() {
        runOnUiThread(() -> {
            progressBar.setVisibility(View.VISIBLE);
        });
    }

    public void dismissProgress() {
        runOnUiThread(() -> {
            progressBar.setVisibility(View.INVISIBLE);
        });
    }

    /**
     * Up behaves like back, finishing this screen with the reverse slide.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // right_out and left_in reverse the right_in and left_out pair used when moving forward.
        super.onBackPressed();
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
    }
}
