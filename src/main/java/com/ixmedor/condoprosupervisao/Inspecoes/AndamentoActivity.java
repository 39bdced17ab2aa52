/*
 * Shows one inspection passed as JSON in the "inspecao" extra, loads its progress history, and
 * lets the user record the activity as done or not done. Each request runs GenericService.request
 * on a new thread with this activity as listener. requestCompleted chooses its branch by the last
 * segment of the URL, and all three requests share the Token header filled in onCreate. A "not
 * done" report that succeeds is added at the top of the shown history; a "done" report that
 * succeeds returns to InspecoesActivity on its pending list and closes this screen.
 */
package com.ixmedor.condoprosupervisao.Inspecoes;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Inspecoes.Adapter.AndamentosAdapter;
import com.ixmedor.condoprosupervisao.Inspecoes.Helpers.Deserialize;
import com.ixmedor.condoprosupervisao.Inspecoes.Model.Andamentos;
import com.ixmedor.condoprosupervisao.Inspecoes.Model.Inspecao;
import com.ixmedor.condoprosupervisao.Inspecoes.Model.ListaAndamentos;
import com.ixmedor.condoprosupervisao.Inspecoes.Model.RetornoAtividade;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.GenericService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class AndamentoActivity extends AppCompatActivity implements GenericService.PostCommentResponseListener {
    final int METHOD = 1;
    /**
     * requestCompleted matches replies by the part after "Atividade/", so renaming any of these
     * paths also means changing the matching string there.
     */
    final String URL_MENSAGENS = "Atividade/ObtemProvidenciasMensagem";
    final String URL_REALIZADA = "Atividade/AtividadeRealizada";
    final String URL_NAO_REALIZADA = "Atividade/AtividadeNaoRealizada";

    AndamentosAdapter adapter;
    LinearLayoutManager layoutManager;
    Toolbar toolbar;
    RecyclerView recyclerView;
    TextView descricaoTxt;
    EditText editAndamento;
    ProgressBar progress;
    /**
     * Copy of the report text taken when the "not done" request is sent. The success branch uses
     * it to build the local history entry, because the field may have been edited by the time the
     * reply arrives.
     */
    String descricao;

    Inspecao inspecao;
    /**
     * Filled once in onCreate, so the token read then is reused for every later request from this
     * screen.
     */
    final Map<String, String> header = new ArrayMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_andamento_inspecao);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        toolbar = findViewById(R.id.toolbar);
        descricaoTxt = findViewById(R.id.txt_descricao);
        editAndamento = findViewById(R.id.edit_andamento);
        progress = findViewById(R.id.progress);
        this.recyclerView = findViewById(R.id.recycler_andamento);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Andamento");

        String ins = getIntent().getStringExtra("inspecao");
        // The Inspecao rebuilt here supplies the subtitle, the description and the ControleOC
        // parameter of every request.
        inspecao = new Deserialize().deserialize(ins, Inspecao.class);
        getSupportActionBar().setSubtitle("OC " + inspecao.getOcorrencia()+ " - " +inspecao.getPatrimonio());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        descricaoTxt.setText(inspecao.getOcorrenciaDescricao());

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        header.put("Token", Preferencias.getToken());
        final Map<String, String> param = new ArrayMap<>();
        param.put("ControleOC", String.valueOf(inspecao.getOcorrencia()));
        param.put("Inicial", String.valueOf(0));
        param.put("Final", String.valueOf(0));
        // The request starts off the main thread; its result returns through requestCompleted or
        // requestError.
        new Thread() {
            @Override
            public void run() {
                GenericService.request(getBaseContext(), METHOD, URL_MENSAGENS, AndamentoActivity.this, param, header);
            }
        }.start();
    }

    /**
     * Shows the progress bar before sending. Unlike naoRealizarAtividade, it does not require
     * report text, so an empty field sends an empty Andamento.
     */
    public void realizarAtividade(View view){
        progress.setVisibility(View.VISIBLE);
        final Map<String, String> params = new ArrayMap<>();
        params.put("ControleOC", String.valueOf(inspecao.getOcorrencia()));
        params.put("Andamento", String.valueOf(editAndamento.getText()));

        new Thread() {
            @Override
            public void run() {
                GenericService.request(getBaseContext(), METHOD, URL_REALIZADA, AndamentoActivity.this, params, header);
            }
        }.start();
    }

    public void naoRealizarAtividade(View view){
        // A "not done" report needs text; with an empty field only the toast appears and nothing
        // is sent.
        if (String.valueOf(editAndamento.getText()).equals("")){
            Toast.makeText(this, "Preencha o campo de relato para continuar.", Toast.LENGTH_SHORT).show();
        } else {
            final Map<String, String> params = new ArrayMap<>();
            params.put("ControleOC", String.valueOf(inspecao.getOcorrencia()));
            params.put("Andamento", String.valueOf(editAndamento.getText()));

            descricao = String.valueOf(editAndamento.getText());

            new Thread() {
                @Override
                public void run() {
                    GenericService.request(getBaseContext(), METHOD, URL_NAO_REALIZADA, AndamentoActivity.this, params, header);
                }
            }.start();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Back navigation closes this screen the same way the system back button does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void requestCompleted(String response, String path) {
        Deserialize deserialize = new Deserialize();
        if (path.equals("ObtemProvidenciasMensagem")) {
            ListaAndamentos listaAndamentos = deserialize.deserialize(response, ListaAndamentos.class);
            // The adapter exists only after the history reply arrives. Until then it is null, and
            // the guard below skips the local insert.
            adapter = new AndamentosAdapter(listaAndamentos.resultados);
            recyclerView.setAdapter(adapter);
        }
        if (path.equals("AtividadeNaoRealizada")){
            RetornoAtividade retornoAtividade = deserialize.deserialize(response, RetornoAtividade.class);
            if (retornoAtividade.resultado){
                Toast.makeText(this, "Ocorrência atualizada com sucesso!", Toast.LENGTH_SHORT).show();
                Andamentos andamentos = new Andamentos();
                andamentos.setOc(inspecao.getOcorrencia());
                // The local entry uses the current user's name and today's date formatted as
                // day/month/year, so it shows at once without reloading the history.
                andamentos.setResponsavel(Preferencias.getUsuario().getNome());
                andamentos.setDescricao(descricao);
                andamentos.setData(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
                if (adapter != null) {
                    // Inserts at the top, so the newest report appears first.
                    adapter.addItem(andamentos, 0);
                }
                // Clearing the field only on success keeps the user's text when the update fails.
                editAndamento.setText("");
            } else {
                Toast.makeText(this, "Não foi possível atualizar a ocorrência!", Toast.LENGTH_SHORT).show();
            }
        }
        if (path.equals("AtividadeRealizada")){
            RetornoAtividade retornoAtividade = deserialize.deserialize(response, RetornoAtividade.class);
            if (retornoAtividade.resultado){
                Toast.makeText(this, "Ocorrência finalizada com sucesso!", Toast.LENGTH_SHORT).show();
                // CLEAR_TOP removes any activities above an InspecoesActivity already in the back
                // stack, so the user returns to it showing the "pendentes" list instead of
                // stacking a new copy.
                startActivity(new Intent(this, InspecoesActivity.class)
                        .putExtra("action", "pendentes")
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            } else {
                Toast.makeText(this, "Não foi possível atualizar a ocorrência!", Toast.LENGTH_SHORT).show();
            }
        }

        // Runs every time, whichever branch matched; runOnUiThread lets this work whichever thread
        // delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void requestError(String value) {
        // A null error shows a generic message; any other value is shown to the user as given.
        if (value == null){
            Toast.makeText(this, "Ocorreu um erro!",Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, value,Toast.LENGTH_SHORT).show();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.INVISIBLE);
            }
        });
    }
}
