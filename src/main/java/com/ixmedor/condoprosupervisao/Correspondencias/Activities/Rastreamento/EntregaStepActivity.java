/*
 * Collects the deliverer and receiver names for a batch of correspondence and records the delivery
 * (baixa) of each control code passed in from the previous screen. nextStep checks both required
 * fields, then walks the control list. Online, each Baixa is serialized to JSON and sent from its
 * own thread, and requestCompleted/requestError receive the replies. Offline, each is saved
 * through BaixaDao and its local correspondence is deleted. The loop index i, qtdRetorno and
 * todasEntregues are shared between nextStep and requestCompleted to decide when every reply has
 * been counted, after which goToNext opens AssinaturaStepActivity with the same list.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Activities.Rastreamento;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.ixmedor.condoprosupervisao.Correspondencias.Database.BaixaDao;
import com.ixmedor.condoprosupervisao.Correspondencias.Database.CorrespondenciaDao;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.Baixa;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest.ListEntregas;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest.RetornoBaixa;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EntregaStepActivity extends AppCompatActivity implements JsonRequest.PostCommentResponseListener{

    Toolbar toolbar;
    ProgressBar progress;

    AppCompatEditText editEntregador;
    AppCompatEditText editReceptor;
    AppCompatEditText editObservacoes;
    TextInputLayout textLayoutEntregador;
    TextInputLayout textLayoutReceptor;
    /**
     * Rebuilt in onCreate from the "controle" extra; nextStep and goToNext read its control list.
     */
    ListEntregas entregas;
    /**
     * Set once a successful reply arrives after the send loop has ended; together with qtdRetorno
     * it gates the move to the signature step.
     */
    boolean todasEntregues = false;
    /**
     * Number of successful replies counted by requestCompleted; it is reset to zero at the start
     * of each nextStep and again when goToNext is reached from a reply.
     */
    int qtdRetorno = 0;
    /**
     * A field, not a loop local, so requestCompleted can compare against it; when the send loop in
     * nextStep ends it equals the list size, e.g. 3 for three control codes.
     */
    int i = 0;

    Gson gson = new Gson();
    /**
     * Holds the JSON of the Baixa built in the current loop iteration; the next iteration
     * overwrites it, which is why nextStep copies it to a local before starting each thread.
     */
    JSONObject jsonObject = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrega_step);
        initView();
        //Buscar dados na activity anterior
        Intent intent = getIntent();
        // The delivery list arrives as a JSON string under the "controle" key and Gson rebuilds it
        // into ListEntregas.
        entregas = gson.fromJson(intent.getStringExtra("controle"), ListEntregas.class);
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        progress = findViewById(R.id.progress);

        editEntregador = findViewById(R.id.editEntregador);
        editReceptor = findViewById(R.id.editReceptor);
        editObservacoes = findViewById(R.id.editObs);
        textLayoutEntregador = findViewById(R.id.textInputEntregador);
        textLayoutReceptor = findViewById(R.id.textInputReceptor);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.novo_rastreamento));
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The deliverer field starts with the logged-in user's name, so it passes validation
        // unless the user clears it.
        editEntregador.setText(Preferencias.getUsuario().getNome());

        editEntregador.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-validates on every edit, so the error under the field appears or clears as
                // the user types.
                validaEntregador(s.toString());
            }
        });

        editReceptor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validaReceptor(s.toString());
            }
        });

    }

    //Validar campo obrigatório do Entregador
    public boolean validaEntregador(String editText){
        // Only the exact empty string fails; a value made of spaces passes. The error text is set
        // on the TextInputLayout, and setting null clears it.
        if(editText.equals("")){
            textLayoutEntregador.setError(getString(R.string.valid_entregador));
            return false;
        }else{
            textLayoutEntregador.setError(null);
            return true;
        }
    }

    //Validar campo obrigatório do Receptor
    public boolean validaReceptor(String texto){
        if(texto.equals("")){
            textLayoutReceptor.setError(getString(R.string.valid_receptor));
            return false;
        }else{
            textLayoutReceptor.setError(null);
            return true;
        }
    }

    //Botao Voltar ToolBar
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
        return super.onSupportNavigateUp();
    }

    //Botao Voltar mobile
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
    }

    //Validar campos inteiros
    boolean validarCampos(String entregador, String receptor){
        // The && short-circuits: if the deliverer is empty the receiver is not checked, so only
        // the deliverer's error shows until it is filled.
        return validaEntregador(entregador) && validaReceptor(receptor);
    }

    //Proximo Passo
    public void nextStep(View v){
        String entregador = editEntregador.getText().toString();
        String receptor = editReceptor.getText().toString();
        if(validarCampos(entregador, receptor)){
            // Both counters start from zero for the batch sent by this tap.
            qtdRetorno = 0;
            todasEntregues = false;
            // i is the shared field, so after the loop it is left at the list size, the value
            // requestCompleted compares against.
            for(i= 0; i < entregas.getControles().size(); i++) {
                progress.setVisibility(View.VISIBLE);
                String obs = editObservacoes.getText().toString();
                String controle = entregas.getControles().get(i);
                Baixa baixa = new Baixa(controle, obs, entregador, receptor);
                // Connectivity is checked once per control code, so within one batch some codes
                // may be sent and others stored locally.
                if(Conexao.checkInternetConnection(this)) {
                    Map<String, String> headers = new ArrayMap<>();
                    headers.put("Token", Preferencias.getToken());
                    String s = gson.toJson(baixa);
                    try {
                        // The Gson output is parsed again into org.json's JSONObject, the body
                        // type JsonRequest takes.
                        jsonObject = new JSONObject(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Cada requisicao envia o corpo da sua propria baixa
                    JSONObject body = jsonObject;
                    // A new thread is started for each control code; replies come back through
                    // this activity's listener methods, possibly in a different order from the
                    // sends.
                    new Thread(() -> {
                        JsonRequest.jsonObjectRequest(
                                this,
                                1,
                                "https://apicorrespondencia.example/api/Correspondencia/Baixa",
                                body,
                                headers,
                                this
                        );
                    }).start();
                }else{
                    // Offline, the delivery is stored locally and the matching local
                    // correspondence is deleted by its control code.
                    BaixaDao.save(baixa);
                    //EXCLUIR CORRESPONDENCIA LOCAL JA ENTREGUE
                    CorrespondenciaDao.delete(baixa.getControle());
                    progress.setVisibility(View.INVISIBLE);
                    // Offline, the screen advances once the last control code (index size - 1) has
                    // been stored; for two codes that is when i == 1.
                    if(i == entregas.getControles().size() - 1) {
                        goToNext();
                    }
                }
            }
        }
    }

    //RETORNO BAIXA COM SUCESSO
    @Override
    public void requestCompleted(String s, String type) {
        RetornoBaixa retornoBaixa = gson.fromJson(s, RetornoBaixa.class);
        // A reply whose retorno is null is ignored apart from hiding the progress bar.
        if(retornoBaixa.getRetorno() != null) {
            if (retornoBaixa.getRetorno().isBaixa()) {
                // A success is counted only when i equals the list size, which holds once the send
                // loop has finished; e.g. with 3 codes, replies arriving after the loop raise
                // qtdRetorno to 1, 2, 3.
                if(i == entregas.getControles().size()){
                    todasEntregues = true;
                    qtdRetorno++;
                }
                // When the count reaches i (the list size) every reply has been counted, so the
                // counters are reset and the signature step opens once.
                if(todasEntregues && qtdRetorno == i) {
                    i = 0;
                    qtdRetorno = 0;
                    goToNext();
                }
            }else{
                // A rejected baixa shows a message and is not counted, so qtdRetorno can no longer
                // reach the list size for this batch.
                Toast.makeText(this, "Não foi possível registrar a entrega.", Toast.LENGTH_SHORT).show();
            }
        }
        // The progress bar is hidden through runOnUiThread whatever the reply contained.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void goToNext() {
        // The whole list is passed on as JSON under the key from R.string.controle, and the
        // "atividade" extra this screen received is forwarded unchanged.
        String json = gson.toJson(entregas);
        Intent intent = new Intent(EntregaStepActivity.this, AssinaturaStepActivity.class);
        intent.putExtra(getString(R.string.controle), json);
        intent.putExtra("atividade", getIntent().getStringExtra("atividade"));
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    //ERROR BAIXA
    @Override
    public void requestError(String s, String type) {
        // The request's error text is shown as-is; no counter changes, so a failed code keeps the
        // batch from advancing.
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
        runOnUiThread(new Runnable() {
            public void run() {
                progress.setVisibility(View.INVISIBLE);
            }
        });
    }
}
